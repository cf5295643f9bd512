/*
 * Static holder filled by init, which must run before any other method, since all of them read
 * mContext or mRepostService; BaseApplication calls it in onCreate. The account getters read
 * preferences named account and give null for a key that was never stored, such as before sign-in.
 */
package com.dorvilix.repost.common.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvilix.repost.common.api.biz.RepostService;
import com.dorvilix.repost.common.api.core.ServiceHandler;

import java.util.Locale;

/**
 * Application-wide access to the context, the preferences, the stored account and the backend.
 */
public class AppContext {
    private static Context mContext;
    private static RepostService mRepostService;

    public static void init(Context context) {
        mContext = context;
        // One service proxy is made here and reused by every getRepostService call until init runs
        // again.
        mRepostService = ServiceHandler.getHandler(RepostService.class);
    }

    public static int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isOnConnection() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static SharedPreferences getAppPref(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getAppPrefIdOfAccount() {
        return getAppPref("account").getString("id", null);
    }

    public static String getAppPrefTokenOfAccount() {
        return getAppPref("account").getString("token", null);
    }

    public static String getAppPrefNameOfAccount() {
        return getAppPref("account").getString("username", null);
    }

    public static String getAppPrefProfileOfAccount() {
        return getAppPref("account").getString("profilePicture", null);
    }

    public static PackageInfo getAppPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app queries its own package name, so the lookup is not expected to fail; the
            // checked exception becomes unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static RepostService getRepostService() {
        return mRepostService;
    }

    /**
     * True once limit minutes have passed since the ad time stored under "adtimer"/"time".
     */
    public static boolean isAdTimer(int limit) {
        // With no time stored, the default 0 makes this true. The 1000L turns the product long:
        // limit 30 gives 1,800,000 ms, so 30 minutes after the stored time it becomes true.
        return System.currentTimeMillis() - getAppPref("adtimer").getLong("time", 0) >= limit * 60 * 1000L;
    }

    public static String localeInfo() {
        return Locale.getDefault().getLanguage();
    }
}
