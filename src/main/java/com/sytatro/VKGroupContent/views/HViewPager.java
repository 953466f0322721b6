package com.sytatro.VKGroupContent.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for PhotoView pages: a zoomed PhotoView can leave the pager with a pointer index it
 * no longer knows, and the IllegalArgumentException this raises is dropped instead of crashing.
 */
public class HViewPager extends ViewPager {

	public HViewPager(Context context) {
		super(context);
	}

	public HViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// A zoomed PhotoView can leave the pager with a pointer index it no longer knows,
			// which makes the pager throw.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Not intercepting leaves the gesture with the child.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// The event counts as not handled.
			return false;
		}
	}
}
