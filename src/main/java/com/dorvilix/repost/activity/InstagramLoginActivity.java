/*
 * Runs account login in a WebView: it loads the backend login page and shows the view only while
 * instagram.com pages are open. When the backend callback URL finishes loading, the code in it is
 * exchanged through getAuthInfo. A successful User goes into mUser, and getUserData saves the
 * account to the "account" preferences, starts push registration and finishes with result 1.
 * Failure paths finish with result 2. The viewSource bridge is a second route, where JSON found in
 * page HTML is parsed into mUser.
 */
package com.dorvilix.repost.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvilix.repost.R;
import com.dorvilix.repost.api.constants.ResultConstants;
import com.dorvilix.repost.api.model.client.User;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.core.BaseApplication;
import com.dorvilix.repost.common.utils.BLog;
import com.dorvilix.repost.push.GcmHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InstagramLoginActivity extends Activity {

	private final String TAG = InstagramLoginActivity.class.getSimpleName();
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Set by either route before getUserData runs, because getUserData reads it without a null
	 * check.
	 */
	private User mUser = null;

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.activity_instagram_login);

		// Google Analytics
		Tracker t = ((BaseApplication) getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName(InstagramLoginActivity.class.getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());

		mWebView = (WebView) findViewById(R.id.likeinsta_login_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.likeinsta_login_progress);

		mProgressBar.setVisibility(View.VISIBLE);

		// When offline no page loads, the progress bar keeps spinning and no result is set.
		if (AppContext.isOnConnection()) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Stops the WebView from storing form input and passwords typed into the login pages.
			mWebView.getSettings().setSaveFormData(false);
			mWebView.getSettings().setSavePassword(false);
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setBuiltInZoomControls(false);
			// before 4.2 every public method of the bridge, reflection included, is open to the page
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.addJavascriptInterface(new getWebViewSource(), "HTMLOUT");
			}
			mWebView.loadUrl("https://repost-api.example:8888/api/auth/login");
			// Hidden until a page from the login site finishes loading, so the backend's redirect
			// pages are not shown.
			mWebView.setVisibility(View.GONE);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					BLog.d(TAG, "shouldOverrideUrlLoading url : " + url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					BLog.d(TAG, "url : " + url);

					// Pages on instagram.com are shown, and every other page stays hidden behind
					// the progress bar.
					if (url.contains("instagram.com/")) {
						view.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.VISIBLE);
					}


					if (url.startsWith("http://repost-api.example:8888/api/auth/callback") || url.startsWith("https://repost-api.example:8888/api/auth/callback")) {
						BLog.d(TAG, "INSTAGRAM_LOGIN_CALLBACK_URL");
						// A callback without "code" finishes without setResult, so the caller gets
						// the default RESULT_CANCELED.
						if (url.contains("code")) {
							// the auth code is the last query parameter of the callback url
							String code = url.substring(url.lastIndexOf("=") + 1);
							BLog.d(TAG, "code received");
							// For ".../callback?code=abc" the value sent is "abc".
							AppContext.getRepostService().getAuthInfo(code, new Callback<User>() {

								@Override
								public void success(User user, Response response) {
									BLog.d(TAG, "AuthInfo/user : " + user);
									BLog.d(TAG, "AuthInfo/response : " + response);
									// The result code is checked here and again inside
									// getUserData.
									if (ResultConstants.RESULT_CODE_SUCCESS.equals(user.getResultCode())) {
										mUser = user;
										getUserData();
									} else {
										// Result 2 reports failure to the caller, and 1 reports
										// success.
										setResult(2);
										finish();
									}
								}

								@Override
								public void failure(RetrofitError error) {
									BLog.d(TAG, "AuthInfo/failure : " + error);
									setResult(2);
									finish();
								}
							});
						} else {
							finish();
						}
					}


				}
			});
			// Focusing on touch lets text fields in the page receive input; returning false leaves
			// the touch to the WebView.
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
					}
					return false;
				}
			});

		}
	}

	/**
	 * Each field is committed in a separate edit, so the preferences are written one key at a
	 * time.
	 */
	private void getUserData() {
		if (ResultConstants.RESULT_CODE_SUCCESS.equals(mUser.getResultCode())) {
			setResult(1);
			AppContext.getAppPref("account").edit().putString("id", mUser.getId()).commit();
			AppContext.getAppPref("account").edit().putString("username", mUser.getUsername()).commit();
			AppContext.getAppPref("account").edit().putString("profilePicture", mUser.getProfileurl()).commit();
			AppContext.getAppPref("account").edit().putString("token", mUser.getInstagram_access_token()).commit();
			AppContext.getAppPref("account").edit().putString("notification", "" + mUser.getNotificationyn()).commit();
			AppContext.getAppPref("account").edit().putString("fullpkg", mUser.getFullpkg_purchase_yn()).commit();
			AppContext.getAppPref("account").edit().putString("caption", mUser.getRemove_caption_purchase_yn()).commit();
			AppContext.getAppPref("account").edit().putString("author", mUser.getRemove_author_purchase_yn()).commit();
			AppContext.getAppPref("account").edit().putString("watermark", mUser.getRemove_watermark_purchase_yn()).commit();
			// GCM 동록한다.
			new GcmHelper(InstagramLoginActivity.this).init();
			finish();
		} else {
			setResult(2);
			finish();
		}


	}

	public class getWebViewSource {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void viewSource(final String html) {
			// Bridge methods run on a WebView background thread, so the work is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// only a page of the backend itself may hand over the account
					String url = mWebView.getUrl();
					if (url == null || !(url.startsWith("http://repost-api.example:8888/api/") || url.startsWith("https://repost-api.example:8888/api/"))) {
						return;
					}
					BLog.d(TAG, "html received");
					if (html != null) {
						// Takes the text from the first "{" to the last "}";
						// "<pre>{"id":"1"}</pre>" yields {"id":"1"}.
						if (html.contains("{") && html.lastIndexOf("}") > 0) {
							String json = html.substring(html.indexOf("{"), html.lastIndexOf("}") + 1);
							mUser = new Gson().fromJson(json, User.class);
							getUserData();
						} else {
							setResult(2);
							finish();
						}
					} else {
						setResult(2);
						finish();
					}
				}
			});
		}
	}
}
