package com.dorvilix.repost.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 미디어 스캔: makes a saved file known to the media store.
 */
public class MediaScanningUtils {

	public MediaScanningUtils(Context context, File file) {
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[] { file.getAbsolutePath() }, null, null);
	}
}
