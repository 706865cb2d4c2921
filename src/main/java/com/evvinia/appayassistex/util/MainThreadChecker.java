/*
 * Tells whether a thread's id equals mainThreadId, a public static field that stays 0 until it is
 * assigned.
 */
package com.evvinia.appayassistex.util;

/* 验证当前线程是否位于主线程的工具类 */
public final class MainThreadChecker {
	
	/* 主线程ID */
	public static long mainThreadId;
	
	/* 验证指定线程是否为主线程 */
	public static boolean isMainThread(final Thread thread) {
	
		return thread.getId() == mainThreadId;
	}
	
}
