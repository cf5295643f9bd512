package com.dorvilix.repost.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 토스트: one at a time, a new one cancels the one before.
 */
public class ToastUtils {

	private static Toast sToast;

	public static void ToastShow(Context context, String message) {
		ToastCancel();
		sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		sToast.show();
	}

	public static void ToastShow(Context context, int resId) {
		ToastShow(context, context.getString(resId));
	}

	public static void ToastCancel() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
