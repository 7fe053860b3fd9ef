/*
 * Stand-in for the SlidingMenu library, which no package registry serves. It keeps only the members
 * that this app calls: the behind (menu) view lies under the content, showing the menu slides the
 * content aside until only the behind offset of it stays in view, and showing the content slides it
 * back. A swipe from the left edge also opens the menu, and a tap on the content beside an open menu
 * closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final int SLIDE_MILLIS = 250;
	private static final int EDGE_DP = 24;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX = -1;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The library draws its shadow drawable this wide; this stub only sets an elevation.
	 */
	public void setShadowWidthRes(int resId) {
		above.setElevation(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		// the menu is only as wide as the part that the slid content leaves free
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void showMenu() {
		menuShowing = true;
		// the menu's own view may have been hidden while the content was shown
		for (int i = 0; i < behind.getChildCount(); i++) {
			behind.getChildAt(i).setVisibility(View.VISIBLE);
		}
		behind.setVisibility(View.VISIBLE);
		behind.setAlpha(1 - fadeDegree);
		behind.animate().alpha(1).setDuration(SLIDE_MILLIS);
		above.animate().translationX(getWidth() - behindOffset).setDuration(SLIDE_MILLIS);
	}

	public void showContent() {
		menuShowing = false;
		behind.animate().alpha(1 - fadeDegree).setDuration(SLIDE_MILLIS);
		above.animate().translationX(0).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					behind.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float edge = EDGE_DP * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			if (menuShowing && downX >= getWidth() - behindOffset) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!menuShowing && downX >= 0 && downX <= edge && ev.getX() - downX > slop) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && !menuShowing) {
			showMenu();
		} else if (action == MotionEvent.ACTION_UP && menuShowing && downX >= getWidth() - behindOffset) {
			showContent();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			downX = -1;
		}
		return true;
	}
}
