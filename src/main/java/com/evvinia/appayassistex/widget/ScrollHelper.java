/*
 * Uses savedPaddingBottom both as saved state and as a shown flag. scrollToFocused and restore
 * each set targetY and post this. run then scrolls smoothly there, after the padding change has
 * been laid out.
 */
package com.evvinia.appayassistex.widget;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

/**
 * 密码键盘弹出时滚动界面，使获得焦点的输入框显示在键盘上方；键盘收起时恢复原状。
 * 弹出期间内容底部多留一个ScrollView高度的空白，保证输入框总能滚到可见区域顶部。
 */
public final class ScrollHelper implements Runnable {

	private final ScrollView scrollView;

	// 键盘弹出前的滚动位置及内容的底部边距，-1表示键盘未弹出
	private int savedScrollY;
	private int savedPaddingBottom = -1;

	// 下一次布局后要滚到的位置
	private int targetY;

	public ScrollHelper(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public final void scrollToFocused() {
		View focused = scrollView.findFocus();
		View content = scrollView.getChildAt(0);
		if (focused == null || content == null)
			return;
		// Only the first call while the keyboard is up saves scroll and padding, so moving focus
		// keeps the originals. Padding 16 with a height of 800 becomes 816.
		if (savedPaddingBottom < 0) {
			savedScrollY = scrollView.getScrollY();
			savedPaddingBottom = content.getPaddingBottom();
			content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
					content.getPaddingRight(), savedPaddingBottom + scrollView.getHeight());
		}
		Rect rect = new Rect();
		focused.getDrawingRect(rect);
		// Maps the field's rect into scroll-view coordinates; its top becomes the target, placing
		// the field at the top.
		scrollView.offsetDescendantRectToMyCoords(focused, rect);
		targetY = rect.top;
		// 新的边距在下一次布局后才计入可滚动范围
		scrollView.post(this);
	}

	public final void restore() {
		View content = scrollView.getChildAt(0);
		// Without an earlier scrollToFocused, restore does nothing.
		if (savedPaddingBottom < 0 || content == null)
			return;
		content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
				content.getPaddingRight(), savedPaddingBottom);
		// Cleared so the next keyboard show saves state again.
		savedPaddingBottom = -1;
		targetY = savedScrollY;
		scrollView.post(this);
	}

	@Override
	public final void run() {
		scrollView.smoothScrollTo(0, targetY);
	}
}
