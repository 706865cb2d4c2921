/*
 * Dismisses the loading dialog once the worker's action is done, always doing the UI work on the
 * main thread.
 */
package com.evvinia.appayassistex.widget;

import android.os.Looper;

/**
 * Posted on the worker looper after the action of showWhileExecuting; it then posts itself to the
 * main thread, where it stops the animation and dismisses the dialog.
 */
final class ExecutionFinishedTask implements Runnable {

	final LoadingDialog dialog;

	ExecutionFinishedTask(LoadingDialog loadingDialog) {
		this.dialog = loadingDialog;
	}

	@Override
	public final void run() {
		// Off the main looper it reposts itself; the second run, on the main looper, goes on.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			dialog.handler.post(this);
			return;
		}
		// Does nothing if the dialog has already closed.
		if (dialog.isShowing()) {
			dialog.stopAnimation();
			dialog.dismiss();
		}
	}
}
