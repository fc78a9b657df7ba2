/*
 * Entry screen that opens LoginActivity or MainFeedActivity depending on the "logged_in"
 * preference that LoginActivity writes, clearing the task so this screen is not kept on the back
 * stack. Before choosing, it reports the installed version name to the server through
 * RestService.sendDeviceInfo and ignores the reply apart from a debug log. onResume cancels all
 * notifications the app has posted.
 */
package com.lantatix.login.hadia;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantatix.login.hadia.model.AppInfo;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import okhttp3.ResponseBody;

public class MainActivity extends AppCompatActivity {
    ImageView imageView;
    ProgressBar progressBar;
    RestService restService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PackageManager manager = getPackageManager();

        //send current app version
        try {
            restService = new ApiServiceGenerator(this).createService(RestService.class);
            // A NameNotFoundException here only skips the version report; the routing below still
            // runs.
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);

            AppInfo appInfo = new AppInfo(info.versionName, 1);
            retrofit2.Call<ResponseBody> callApp = restService.sendDeviceInfo(appInfo);
            callApp.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Log.d("Tag", "success");
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        progressBar = (ProgressBar) findViewById(R.id.main_loading);
        SharedPreferences pref = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);

        // Defaults to false when the key was never written, so a first launch goes to the login
        // screen.
        Boolean loggedIn = pref.getBoolean("logged_in",false);
        progressBar.setVisibility(View.GONE);
        if(!loggedIn){
            Intent intent = new Intent(MainActivity.this,LoginActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            Intent intent = new Intent(MainActivity.this,MainFeedActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification this app has shown is cancelled each time this screen resumes.
        notificationManager.cancelAll();
        super.onResume();
    }
}
