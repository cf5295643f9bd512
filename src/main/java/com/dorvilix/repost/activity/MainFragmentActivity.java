/*
 * Runs the app's main screen: a three-page ViewPager (you, popular, search) with a bottom tab bar
 * kept in step with it, a sliding menu, and an interstitial ad for accounts whose "watermark" and
 * "fullpkg" preferences are both "N". onCreate builds the three fragments once and hands them to
 * the adapter, and it loads the ad; onResume decides whether to show it. Tab taps and page swipes
 * both go through ChangeIcon, which reads the same page constants the adapter uses for positions.
 * A double back press within two seconds closes the activity.
 */
package com.dorvilix.repost.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.common.base.BaseSlidingFragmentActivity;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.FontConfigurationManager;
import com.dorvilix.repost.common.utils.ToastUtils;
import com.dorvilix.repost.fragment.MainPopularFragment;
import com.dorvilix.repost.fragment.MainSearchFragment;
import com.dorvilix.repost.fragment.MainYouFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MainFragmentActivity extends BaseSlidingFragmentActivity
		implements View.OnClickListener {

	/**
	 * Log tag passed to every BLog call here, including those from the ad listener and the
	 * adapter.
	 */
	private final String TAG = MainFragmentActivity.class.getSimpleName();

	private MyPagerAdapter mAdapter;
	private ViewPager mViewPager;

	private MainPopularFragment mFragmentPopular;
	private MainSearchFragment mFragmentSearch;
	private MainYouFragment mFragmentYou;

	/**
	 * Stays null unless onCreate saw both preferences as "N", so onResume checks for null before
	 * using it.
	 */
	private InterstitialAd interstitial;

	private LinearLayout mBottomPopularButton;
	private LinearLayout mBottomSearchButton;
	private LinearLayout mBottomYouButton;

	private ImageView mBottomPopularIcon;
	private ImageView mBottomSearchIcon;
	private ImageView mBottomYouIcon;

	private TextView mBottomPopularText;
	private TextView mBottomSearchText;
	private TextView mBottomYouText;

	/**
	 * The adapter, the tab highlight and the sliding-menu touch mode all read these page numbers,
	 * so changing one changes the tab order everywhere.
	 */
	private final int POPULARPAGE = 1;
	private final int SEARCHPAGE = 2;
	private final int YOUPAGE = 0;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * exit toast.
	 */
	private long backKeyPressedTime = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// A missing preference counts as "N", so accounts with no stored value get ads.
		if (AppContext.getAppPref("account").getString("watermark", "N").equals("N") &&
				AppContext.getAppPref("account").getString("fullpkg", "N").equals("N") && interstitial != null) {
			BLog.d(TAG, "isAdLoad : " + interstitial.isLoaded());
			if (interstitial.isLoaded()) {
				BLog.d(TAG, "isadShow : " + AppContext.isAdTimer(AppContext.getAppPref("adtimer").getInt("limit", 4)));
				// The ad timer preference supplies the limit passed to isAdTimer, with 4 used when
				// none is stored; the show time is saved right after showing so the next check can
				// measure from it.
				if (AppContext.isAdTimer(AppContext.getAppPref("adtimer").getInt("limit", 4))) {
					interstitial.show();
					AppContext.getAppPref("adtimer").edit()
							.putLong("time", System.currentTimeMillis()).commit();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics counts time only while the
		// activity is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Tracker t = ((BaseApplication) getApplication()).getTracker(
				BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName("MainFragmentActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		// The same two-preference check as onResume; if either is not "N", no ad object is ever
		// created.
		if (AppContext.getAppPref("account").getString("watermark", "N").equals("N") &&
				AppContext.getAppPref("account").getString("fullpkg", "N").equals("N")) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					BLog.e(TAG, "onAdFailedToLoad : " + errorCode);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					BLog.e(TAG, "onAdOpened");
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					BLog.e(TAG, "onAdLoaded");
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					BLog.e(TAG, "onAdLeftApplication");
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					BLog.e(TAG, "onAdClosed");

					// A fresh request is made as soon as an ad closes, so a loaded ad can be ready
					// by a later onResume.
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}

		setCustomActionBar();

		mFragmentPopular = new MainPopularFragment();
		mFragmentSearch = new MainSearchFragment();
		mFragmentYou = new MainYouFragment();

		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

		mBottomPopularButton = (LinearLayout) findViewById(R.id.main_popular_button);
		mBottomSearchButton = (LinearLayout) findViewById(R.id.main_search_button);
		mBottomYouButton = (LinearLayout) findViewById(R.id.main_you_button);

		mBottomPopularIcon = (ImageView) findViewById(R.id.main_popular_icon);
		mBottomSearchIcon = (ImageView) findViewById(R.id.main_search_icon);
		mBottomYouIcon = (ImageView) findViewById(R.id.main_you_icon);

		mBottomPopularText = (TextView) findViewById(R.id.main_popular_text);
		mBottomSearchText = (TextView) findViewById(R.id.main_search_text);
		mBottomYouText = (TextView) findViewById(R.id.main_you_text);

		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// A limit of 3 covers all three pages, so no page is dropped as the user swipes between
		// them.
		mViewPager.setOffscreenPageLimit(3);

		mBottomPopularButton.setOnClickListener(this);
		mBottomSearchButton.setOnClickListener(this);
		mBottomYouButton.setOnClickListener(this);

		// The pager starts at position 0, which is YOUPAGE, so that tab is highlighted first.
		ChangeIcon(YOUPAGE);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				ChangeIcon(position);
				// The sliding menu opens by swiping anywhere only on the you page; on the other
				// pages this swipe is turned off so it does not clash with paging.
				if (position == YOUPAGE) {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Called last, after every view in the layout has been looked up, and given the window's
		// root view.
		FontConfigurationManager.getCustomView(this, getWindow()
				.getDecorView());
	}

	@Override
	public void onClick(View v) {
		// The highlight is set here directly as well as by the page listener, so the tab bar shows
		// the tapped page.
		switch (v.getId()) {
		case R.id.main_you_button: // 기록
			mViewPager.setCurrentItem(YOUPAGE);
			ChangeIcon(YOUPAGE);
			break;
		case R.id.main_popular_button: // 인기 급상승
			mViewPager.setCurrentItem(POPULARPAGE);
			ChangeIcon(POPULARPAGE);
			break;
		case R.id.main_search_button: // 검색
			mViewPager.setCurrentItem(SEARCHPAGE);
			ChangeIcon(SEARCHPAGE);
			break;
		}

	}

	private void setCustomActionBar() {

		getSupportActionBar();
	}

	/**
	 * Clears all three tabs first, then highlights the one for pos. A pos outside 0 to 2 leaves
	 * every tab unhighlighted.
	 */
	private void ChangeIcon(int pos) {
		initIcon();
		switch (pos) {
		case YOUPAGE:
			mBottomYouIcon.setBackgroundResource(R.drawable.main_you_icon_p);
			mBottomYouText.setTextColor(getResources().getColor(
					R.color.main_bottom_text_p));
			break;
		case POPULARPAGE:
			mBottomPopularIcon
					.setBackgroundResource(R.drawable.main_popular_icon_p);
			mBottomPopularText.setTextColor(getResources().getColor(
					R.color.main_bottom_text_p));
			break;
		case SEARCHPAGE:
			mBottomSearchIcon
					.setBackgroundResource(R.drawable.main_search_icon_p);
			mBottomSearchText.setTextColor(getResources().getColor(
					R.color.main_bottom_text_p));
			break;
		}
	}

	private void initIcon() {
		mBottomPopularIcon
				.setBackgroundResource(R.drawable.main_popular_icon_n);
		mBottomSearchIcon
				.setBackgroundResource(R.drawable.main_search_icon_n);
		mBottomYouIcon.setBackgroundResource(R.drawable.main_you_icon_n);

		mBottomPopularText.setTextColor(getResources().getColor(
				R.color.main_bottom_text_n));
		mBottomSearchText.setTextColor(getResources().getColor(
				R.color.main_bottom_text_n));
		mBottomYouText.setTextColor(getResources().getColor(
				R.color.main_bottom_text_n));
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The array is filled when the adapter is built in onCreate, and its length of 3 sets the
		 * page count.
		 */
		private final String[] TITLES = { getString(R.string.main_fragment1),
				getString(R.string.main_fragment2),
				getString(R.string.main_fragment3) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			BLog.i(TAG, "getItem " + position);
			Fragment fragment = null;
			// Positions map through the same constants as the tabs, so position 0 gives the you
			// fragment. The same instances are returned each time, and any other position gives
			// null, which getCount keeps from being asked for.
			switch (position) {
			case YOUPAGE:
				fragment = mFragmentYou;
				break;
			case POPULARPAGE:
				fragment = mFragmentPopular;
				break;
			case SEARCHPAGE:
				fragment = mFragmentSearch;
				break;
			}

			return fragment;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean _returnValue = true;

		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// Back presses go to the fragment back stack first; the exit logic below runs only
			// when that stack is empty.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// An open sliding menu is closed by the first back press instead of counting
				// toward exit.
				if (getSlidingMenu().isMenuShowing()) {
					toggle();
				} else if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
					backKeyPressedTime = System.currentTimeMillis();
					ToastUtils.ToastShow(this,
							getResources().getString(R.string.earn_exit));
				} else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
					ToastUtils.ToastCancel();
					finish();
				}
			} else {
				onBackPressed();
			}
		} else {
			_returnValue = super.onKeyDown(keyCode, event);
		}

		// Every back key event returns true here, so only other keys reach the default handling.
		return _returnValue;
	}
}
