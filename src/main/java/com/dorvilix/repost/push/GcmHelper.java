/*
 * Registers with GCM on a background thread, then on the main thread stores the id and reports it
 * to the backend with the stored account id. Nothing is retried: a failed registration is logged
 * and dropped, and the backend call's result is only logged.
 */
package com.dorvilix.repost.push;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvilix.repost.api.model.client.Common;
import com.dorvilix.repost.common.constants.Constants;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.utils.BLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * GCM 등록: the registration id is stored under "gcm" of preferences "account" and sent to the server.
 */
public class GcmHelper {

	private static final String TAG = GcmHelper.class.getSimpleName();

	private final Context mContext;

	public GcmHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void init() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(mContext).register(Constants.GCM_SENDER_ID);
				} catch (IOException e) {
					BLog.e(TAG, "register failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String gcmId) {
				// A null id means registration failed, so neither the preference nor the server
				// changes.
				if (gcmId != null) {
					AppContext.getAppPref("account").edit().putString("gcm", gcmId).commit();
					sendGcmId(gcmId);
				}
			}
		}.execute();
	}

	private void sendGcmId(String gcmId) {
		// The account id is read at send time and may be null before sign-in.
		AppContext.getRepostService().setGcmId(AppContext.getAppPrefIdOfAccount(), gcmId, new Callback<Common>() {
			@Override
			public void success(Common common, Response response) {
				BLog.d(TAG, "setGcmId : " + common.getResultCode());
			}

			@Override
			public void failure(RetrofitError error) {
				BLog.e(TAG, "setGcmId/failure : " + error);
			}
		});
	}
}
