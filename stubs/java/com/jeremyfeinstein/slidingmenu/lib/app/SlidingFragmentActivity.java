// Stand-in for the SlidingMenu library's SlidingFragmentActivity on ActionBarSherlock's SherlockFragmentActivity.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * setBehindContentView puts the SlidingMenu into the window at once, the menu as its behind view and an
 * empty frame as its above view; setContentView then fills that frame. Without a behind view,
 * setContentView works as usual.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private FrameLayout mAbove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
		if (mAbove == null) {
			mAbove = new FrameLayout(this);
			mSlidingMenu.setContent(mAbove);
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		if (mAbove == null) {
			super.setContentView(layoutResID);
		} else {
			mAbove.removeAllViews();
			getLayoutInflater().inflate(layoutResID, mAbove, true);
		}
	}
}
