package com.telvolia.yslpublicapp.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Advert banner pager. While the user drags it, the parent (a list or scroll view) is kept from
 * taking over the gesture.
 */
public class AdvViewPager extends ViewPager {

	public AdvViewPager(Context context) {
		super(context);
	}

	public AdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		requestParentIntercept(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		requestParentIntercept(ev);
		return super.onTouchEvent(ev);
	}

	private void requestParentIntercept(MotionEvent ev) {
		if (getParent() == null)
			return;
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}
}
