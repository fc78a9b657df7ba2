package com.lantatix.login.hadia.util;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class General {
    /** Prefix that turns an absolute local path into a URI Glide loads. */
    public static final String LOCALURL = "file://";

    public static void askRequiredPermission(Activity activity) {
        // As in WriteActivity: all three together if any is missing, code 101.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == -1 ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1 ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == -1)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 101);
    }

    /** Milliseconds (a MediaPlayer position) as "mm:ss". */
    public static String secondToCountDown(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
