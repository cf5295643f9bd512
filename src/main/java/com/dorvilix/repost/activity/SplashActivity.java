/*
 * Shows the splash screen and decides whether, and where, the app moves on. onCreate sizes the
 * logo and sends an analytics screen view. When a connection is available, it also fires two
 * asynchronous service calls: one refreshes the stored account preferences, and the other checks
 * the app version and the purchase list. Two flags gate the move: a background timer sets
 * mSplashPass after 1.5 seconds, and the version callback sets mVersionPass when no blocking
 * update notice applies. Each of these then calls the synchronized AppStart, which proceeds only
 * once both flags are true; a failed or unsuccessful version reply closes the splash instead.
 */
package com.dorvilix.repost.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.AppInfo;
import com.dorvilix.repost.api.model.client.User;
import com.dorvilix.repost.common.component.dialog.DefaultDialog;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.common.utils.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity {

	/**
	 * Log tag passed to every BLog call in this activity.
	 */
	private final String TAG 					= SplashActivity.class.getSimpleName();
	/**
	 * Set only by the version callback, on the paths that let the app continue; AppStart resets it
	 * once both gates have opened.
	 */
	private boolean mVersionPass 				= false;
	/**
	 * Set by the timer thread after its 1500 ms sleep; together with mVersionPass it gates
	 * AppStart.
	 */
	private boolean mSplashPass 				= false;
	private ImageView mSplashIcon;
	/**
	 * Refers to the dialog built for the latest update notice, so its buttons can be wired after
	 * it is shown.
	 */
	private DefaultDialog UpdateDialog 			= null;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the span in which this
		// activity is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		mSplashIcon = (ImageView)findViewById(R.id.splash_image);
		ViewGroup.LayoutParams params = mSplashIcon.getLayoutParams();
		// The logo is 60% of the screen width, and its height is that width times 0.363. On a
		// 1080-pixel-wide screen that gives 648 by (int)235.224 = 235 pixels.
		params.width = (int)(AppContext.getScreenWidth() * 0.6f);
		params.height = (int)((AppContext.getScreenWidth() * 0.6f) * 0.363f);
		mSplashIcon.setLayoutParams(params);
		
		// get a Tracker
		Tracker t = ((BaseApplication) getApplication()).getTracker(
				BaseApplication.TrackerName.APP_TRACKER);

		// set screen name
		t.setScreenName("SplashActivity");

		// send a screen view
		t.send(new HitBuilders.AppViewBuilder().build());

		// Both service calls are made only when a connection is reported; their callbacks arrive
		// later, while the timer thread below is already running.
		if (AppContext.isOnConnection()) {
			// 계정 정보 갱신
			if (StringUtils.isNotEmptyString(AppContext.getAppPrefIdOfAccount())) {
				// The account refresh runs only for a stored account id, and its result does not
				// gate AppStart; on failure the existing preferences are left as they were.
				AppContext.getRepostService().getMyInfo(AppContext.getAppPrefIdOfAccount(),
						new Callback<User>() {
							@Override
							public void success(User userData, Response response) {
								// Each value below is written and committed with its own edit.
								if (ResultConstants.RESULT_CODE_SUCCESS.equals(userData.getResultCode())) {
									AppContext.getAppPref("account").edit()
											.putString("username", userData.getUsername()).commit();
									AppContext.getAppPref("account").edit()
											.putString("profilePicture", userData.getProfileurl()).commit();
									AppContext.getAppPref("account").edit()
											.putString("token", userData.getInstagram_access_token()).commit();
									AppContext.getAppPref("account").edit()
											.putString("notification", userData.getNotificationyn() + "").commit();
									AppContext.getAppPref("account").edit()
											.putString("gcm", userData.getGcm_registration_id()).commit();
									AppContext.getAppPref("account").edit()
											.putString("fullpkg", userData.getFullpkg_purchase_yn()).commit();
									AppContext.getAppPref("account").edit()
											.putString("caption", userData.getRemove_caption_purchase_yn()).commit();
									AppContext.getAppPref("account").edit()
											.putString("author", userData.getRemove_author_purchase_yn()).commit();
									AppContext.getAppPref("account").edit()
											.putString("watermark", userData.getRemove_watermark_purchase_yn()).commit();
								}
							}
	
							@Override
							public void failure(RetrofitError retrofitError) {
							}
						});
			}

			// 버전 체크 및 구매 정보
			AppContext.getRepostService().getVersion(AppContext.getAppPackageInfo().versionName,
					new Callback<AppInfo>() {
						@Override
						public void success(AppInfo appinfo, Response response) {
							BLog.d(TAG, "appinfo : " + appinfo);
							// A null body, a non-success result code or a network failure each
							// finish the splash without opening another screen.
							if (appinfo != null) {
								BLog.d(TAG, "appinfo : " + appinfo.getResultCode());
								BLog.d(TAG, "appinfo : " + appinfo.getUpdateFlag());
								if (ResultConstants.RESULT_CODE_SUCCESS.equals(appinfo.getResultCode())) {
									// The ad duplicate time from the reply is saved under
									// adtimer/limit before the update flag is examined.
									AppContext.getAppPref("adtimer").edit()
											.putInt("limit", appinfo.getAdDupTime()).commit();
									// The shared purchase list is refilled in place, and left
									// untouched when either the reply list or the shared list is
									// null.
									if(appinfo.getPurchases() != null && RepostActivity.InAppPurchaseList != null) {
										RepostActivity.InAppPurchaseList.clear();
										RepostActivity.InAppPurchaseList.addAll(appinfo.getPurchases());
									}
									// The update flag picks the path: F shows a one-button store
									// prompt, R shows a one-button notice that closes the app, and
									// Y may show an optional prompt. Any other value lets the app
									// continue at once.
									if ("F".equals(appinfo.getUpdateFlag())) {
										UpdateDialog = new DefaultDialog(
												SplashActivity.this,
												getResources().getString(R.string.update_force_message),
												getResources().getString(R.string.update_force_ok), null
										);
										if(!UpdateDialog.isShowing()) {
											UpdateDialog.show();
										}
										UpdateDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												try {
													// Opens the store page for this package; if no app
													// handles the market URI, the error is logged and
													// the splash still finishes.
													SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.getAppPackageInfo().packageName)));
												} catch (ActivityNotFoundException e) {
													BLog.e(TAG, e); // no store app
												}
												SplashActivity.this.finish();
											}
										});
									} else if ("R".equals(appinfo.getUpdateFlag())) {
										UpdateDialog = new DefaultDialog(
												SplashActivity.this,
												getResources().getString(R.string.examine_message),
												getResources().getString(R.string.examine_ok),
												null
										);
										if(!UpdateDialog.isShowing()) {
											UpdateDialog.show();
										}
										UpdateDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												SplashActivity.this.finish();
											}
										});
									} else if ("Y".equals(appinfo.getUpdateFlag())) {
										Date date = new Date(System.currentTimeMillis());
										// Formatting today as yyyy-MM-dd and parsing it back drops
										// the time of day, so the check below compares whole days.
										SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
										final String today = dateformat.format(date);
										try {
											// The optional prompt appears when today is later than
											// the stored skip date, or when the installed
											// versionCode differs from the stored one (default 1).
											// For example, if the prompt was skipped today under
											// the same versionCode, both tests fail and the app
											// continues.
											if (dateformat.parse(today).after(dateformat.parse(AppContext.getAppPref("update").getString(
													"time", "2015-03-09")))
													|| AppContext.getAppPackageInfo().versionCode != AppContext.getAppPref("update").getInt(
													"version", 1)) {
												UpdateDialog = new DefaultDialog(
														SplashActivity.this,
														getResources().getString(R.string.update_day_message),
														getResources().getString(R.string.update_day_ok),
														getResources().getString(R.string.update_day_cancel)
												);
												if(!UpdateDialog.isShowing()) {
													UpdateDialog.show();
												}
												// Accepting the optional update opens the store and
												// finishes, as in the forced case.
												UpdateDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														try {
															SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.getAppPackageInfo().packageName)));
														} catch (ActivityNotFoundException e) {
															BLog.e(TAG, e); // no store app
														}
														SplashActivity.this.finish();
													}
												});
												UpdateDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														// Declining records today and the current
														// versionCode, so the prompt stays hidden until a
														// later day or a different version; it then releases
														// the version gate.
														AppContext.getAppPref("update").edit()
																.putString("time", today).commit();
														AppContext.getAppPref("update").edit()
																.putInt("version", AppContext.getAppPackageInfo().versionCode).commit();
														mVersionPass = true;
														AppStart();
													}
												});
											} else {
												mVersionPass = true;
												AppStart();
											}
										} catch (ParseException e) {
											// A parse failure is only logged and leaves
											// mVersionPass false.
											BLog.e(TAG, e);
										}
									} else {
										mVersionPass = true;
										AppStart();
									}
								} else {
									SplashActivity.this.finish();
								}
							} else {
								SplashActivity.this.finish();
							}
						}
	
						@Override
						public void failure(RetrofitError retrofitError) {
							SplashActivity.this.finish();
						}
					});
		}

		// Minimum display timer: after 1500 ms it sets mSplashPass and calls AppStart from this
		// background thread; an interrupt finishes the splash instead.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					mSplashPass = true;
					AppStart();
				} catch (InterruptedException e) {
					BLog.e(TAG, e);
					SplashActivity.this.finish();
				}
			}
		}).start();
	}

	/**
	 * Whichever of the two flags is set second triggers the start. Both are reset first, so a
	 * repeated call does nothing; the timer thread and the UI thread take turns through the lock.
	 * It opens LoginActivity when no account id is stored, otherwise
	 * MainFragmentActivity, then closes the splash.
	 */
	private synchronized void AppStart() {
		if (mVersionPass && mSplashPass) {
			mVersionPass = false;
			mSplashPass = false;

			if (StringUtils.isEmptyString(AppContext.getAppPrefIdOfAccount())) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MainFragmentActivity.class));
			}
			finish();
		}
	}
}
