package com.telvolia.yslpublicapp.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener, on every scroll change, whether it is at the top, at the
 * bottom, or in between.
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();

		void onElse();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null)
			return;
		View content = getChildAt(0);
		if (content != null && content.getMeasuredHeight() <= getScrollY() + getHeight()) {
			onBorderListener.onBottom();
		} else if (getScrollY() == 0) {
			onBorderListener.onTop();
		} else {
			onBorderListener.onElse();
		}
	}
}
