package com.dorvilix.repost.common.constants;

import android.os.Environment;

public class Constants {
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplesoft/repost/";

    // placeholders: the real values belong to the publisher's accounts
    public static final String IN_APP_PUBLIC_KEY = "IN_APP_PUBLIC_KEY";
    public static final String GCM_SENDER_ID = "GCM_SENDER_ID";
}
