/*
 * ListView that lays out the full height of its rows instead of fitting its parent, by measuring
 * with an AT_MOST limit too large to bind.
 */
package com.evvinia.appayassistex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 扩展ListView，高度不受限
 *
 */
public class ExtendListView extends ListView {
	public ExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 (536870911) fits the 30-bit size field of a MeasureSpec, whose top two
		// bits hold the mode.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
