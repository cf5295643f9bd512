// Stand-in for the SlidingMenu library's SlidingMenu: a ViewGroup with a menu (behind) view and a content (above) view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mBehind;
	private View mAbove;
	private boolean mMenuShowing;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private int mBehindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View v) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = v;
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		addView(mBehind, 0);
	}

	public View getMenu() {
		return mBehind;
	}

	public void setContent(View v) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = v;
		addView(mAbove);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		if (mBehind != null) {
			mBehind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	// no shadow and no fade are drawn here
	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setBehindWidthRes(int resId) {
		mBehindWidth = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float f) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// the menu's width: the one set, else the width less the offset
		int behind = mBehindWidth > 0 ? mBehindWidth : width - mBehindOffset;
		behind = Math.max(0, Math.min(behind, width));
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mBehind != null) {
			mBehind.measure(MeasureSpec.makeMeasureSpec(behind, MeasureSpec.EXACTLY), h);
		}
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (mBehind != null) {
			mBehind.layout(0, 0, mBehind.getMeasuredWidth(), height);
		}
		if (mAbove != null) {
			int shift = mMenuShowing && mBehind != null ? mBehind.getMeasuredWidth() : 0;
			mAbove.layout(shift, 0, shift + r - l, height);
		}
	}
}
