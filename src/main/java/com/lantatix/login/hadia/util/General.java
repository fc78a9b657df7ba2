/*
 * Small helpers shared by screens: one permission request covering camera, storage and microphone,
 * turning a media position into minutes and seconds, sending a form's request with toast feedback,
 * and filling a spinner with strings.
 */
package com.lantatix.login.hadia.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lantatix.login.hadia.R;
import com.lantatix.login.hadia.WriteActivity;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class General {
    /** Prefix that turns an absolute local path into a URI Glide loads. */
    public static final String LOCALURL = "file://";

    /**
     * The result comes back to the activity under WriteActivity's CAMERA_PERMISSION_CODE, so any
     * screen calling this must handle that code.
     */
    public static void askRequiredPermission(Activity activity) {
        // As in WriteActivity: all three together if any is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, WriteActivity.CAMERA_PERMISSION_CODE);
    }

    /** Milliseconds (a MediaPlayer position) as "mm:ss". */
    public static String secondToCountDown(int millis) {
        // Integer division drops the leftover milliseconds; e.g. 125900 ms gives 125 s, shown as
        // 02:05, and minutes are not capped, so 3725000 ms shows 62:05.
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Sends a form's save or delete; on success toasts done and closes the form. */
    public static void send(Activity activity, Call<ResponseBody> call, String done) {
        // Retrofit delivers both callbacks on the Android main thread, which is what lets them
        // show toasts and finish the activity.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx status counts; any other status keeps the form open with a generic
                // toast.
                if (response.isSuccessful()) {
                    Toast.makeText(activity.getApplicationContext(), done, Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No usable response arrived, so the form stays open for another try.
                Toast.makeText(activity.getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rows use the app's spinner_item layout and the drop-down uses the platform's standard one;
     * names keep the given order, and the spinner starts on the first.
     */
    public static void setAdapter(Activity activity, Spinner spinner, List<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
