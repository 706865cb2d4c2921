/*
 * Converts a fixed 45dp size to pixels for the current screen density.
 */
package com.evvinia.appayassistex.util;

import android.content.Context;

/* 设备密度转换工具类 */
public final class DensityUtil {
	
	/* 根据屏幕密度返回45dp对应的像素尺寸 */
	public static int getDefaultSizePx(final Context context) {
	
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, so a density of 1.5 gives 67.5
		// + 0.5 = 68.
		return (int) (45.0f * scale + 0.5f);
	}
	
}
