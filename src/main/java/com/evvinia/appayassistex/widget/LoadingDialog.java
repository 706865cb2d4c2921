/*
 * Modal loading dialog showing either a frame animation or a progress bar, with a message and a
 * cancel button. showWhileExecuting shows it and runs one action, then an ExecutionFinishedTask,
 * on a new background thread, while runningCount keeps overlapping calls from starting another.
 * The animation follows window focus, and onStop quits the worker looper and resets the count.
 */
package com.evvinia.appayassistex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evvinia.appayassistex.HandlerProvider;
import com.evvinia.appayassistex.uygur.R;
import com.evvinia.appayassistex.uygur.UygurTextView;
import com.evvinia.appayassistex.util.DensityUtil;

public final class LoadingDialog extends Dialog {

	private ProgressBar progressBar;
	private ImageView animationView;
	private UygurTextView messageView;
	private ImageButton cancelButton;

	private AnimationDrawable animation;
	/**
	 * Package-private; back presses do nothing while it is null or the cancel button is hidden.
	 */
	Runnable cancelAction;
	Handler handler;

	private Looper looper;
	private Context context;

	private int runningCount;

	public LoadingDialog(Context context) {
		super(context, R.style.custom_anim_dialog);
		this.context = context;

		handler = HandlerProvider.getHandler();

		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(R.layout.custom_anim_dialog);
		progressBar = (ProgressBar) findViewById(R.id.custom_anim_dialog_progress);
		animationView = (ImageView) findViewById(R.id.custom_anim_dialog_iv_animation);
		// The layout's background must be an AnimationDrawable or null, or this cast throws
		// ClassCastException.
		animation = (AnimationDrawable) animationView.getBackground();
		messageView = (UygurTextView) findViewById(R.id.custom_anim_dialog_tv_message);
		cancelButton = (ImageButton) findViewById(R.id.custom_anim_dialog_btn_cancel);
		cancelButton.setOnClickListener(new CancelButtonClickListener(this));
	}

	final void stopAnimation() {
		// An animation that is not visible is left untouched.
		if ((this.animationView != null)
				&& (this.animationView.getVisibility() == View.VISIBLE)) {
			if ((animation != null) && (animation.isRunning())) {
				this.animation.stop();
			}
		}
	}

	private void startAnimation() {
		if ((this.animationView != null)
				&& (this.animationView.getVisibility() == View.VISIBLE)) {
			if ((this.animation != null) && (!this.animation.isRunning())) {
				this.animation.start();
			}
		}
	}

	public final void setLoadingDrawable(Drawable d) {
		if (isShowing()) {
			stopAnimation();
		}
		this.animationView.getLayoutParams().width = DensityUtil
				.getDefaultSizePx(context);
		this.animationView.getLayoutParams().height = DensityUtil
				.getDefaultSizePx(context);
		this.animationView.setBackgroundDrawable(d);
		// d must be an AnimationDrawable or null for this cast; the old animation was stopped
		// first so it is not left running once replaced.
		this.animation = ((AnimationDrawable) this.animationView
				.getBackground());
		if (d == null) {

			this.animationView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.VISIBLE);
		} else {

			this.animationView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			if (isShowing())
				startAnimation();
		}

	}

	public final void showWhileExecuting(Runnable action) {
		runningCount++;

		// Only the first call since the last onStop runs its action; e.g. a second call while the
		// first is pending just raises runningCount to 2 and its action is never posted.
		if (runningCount <= 1) {
			show();

			final HandlerThread handlerThread = new HandlerThread(
					"showWhileExecuting");
			handlerThread.start();

			looper = handlerThread.getLooper();
			Handler workerHandler = new Handler(looper);

			workerHandler.post(action);

			// Posted after action on the same single-threaded looper, so it runs only once action
			// has returned.
			workerHandler.post(new ExecutionFinishedTask(this));
		}
	}

	@Override
	public final void onBackPressed() {
		if (cancelButton.getVisibility() == View.VISIBLE && cancelAction != null) {
			handler.post(cancelAction);
		}
	}

	@Override
	protected final void onStop() {
		// the worker looper only exists once showWhileExecuting has run
		if (looper != null) {
			// quit drops messages not yet delivered, so if the dialog stops mid-action the queued
			// finish task never runs; resetting runningCount lets the next showWhileExecuting
			// start again.
			looper.quit();
		}
		runningCount = 0;
		super.onStop();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// The animation is started here, once the window actually has focus, rather than at show,
		// and stopped when focus is lost.
		if (hasFocus) {
			startAnimation();
		} else {
			this.stopAnimation();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
