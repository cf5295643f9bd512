// Stand-in for GCM's GoogleCloudMessaging: registration answers an id made from the package and a random UUID.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** Blocking, as the real client: refused on the main thread. */
	public synchronized String register(String... senderIds) throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException("MAIN_THREAD");
		}
		return mContext.getPackageName() + ":" + UUID.randomUUID();
	}
}
