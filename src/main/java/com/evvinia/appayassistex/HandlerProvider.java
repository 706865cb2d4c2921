/*
 * Each call builds a new Handler on the main looper, so runnables posted through it run on the UI
 * thread.
 */
package com.evvinia.appayassistex;

import android.os.Handler;
import android.os.Looper;

// 提供主线程的Handler，后台线程借它更新界面
public final class HandlerProvider {

	public static Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
