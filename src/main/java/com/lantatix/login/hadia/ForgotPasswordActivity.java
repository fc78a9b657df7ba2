/*
 * Lets the user ask the server to send password reset instructions by e-mail. Tapping submit
 * checks that the field is filled, shows a progress bar and sends the address. A successful reply
 * shows a notice and closes the screen. An error reply or a network failure hides the progress bar
 * and shows a failure message.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {


    ProgressBar forgotPasswordProgress;
    Button button;
    RestService restService;
    TextView input;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);


        restService = new ApiServiceGenerator(this).createService(RestService.class);
        forgotPasswordProgress = findViewById(R.id.forgot_password_progress);

        input = findViewById(R.id.forgot_password_email);
        button = findViewById(R.id.forgot_password_submit_button);


        // Captured so the callback below can close the activity, since inside the anonymous
        // Callback "this" refers to the callback.
        AppCompatActivity activity = this;

        button.setOnClickListener(v -> {

            // Only an empty field is rejected; the text is not checked for e-mail format.
            if (input.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter E-mail ID", Toast.LENGTH_SHORT).show();
                return;
            }
            forgotPasswordProgress.setVisibility(View.VISIBLE);
            Call<ResponseBody> call = restService.forgotPassword(input.getText().toString());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Both callbacks hide the progress bar, so it does not stay visible after any
                    // reply or failure.
                    forgotPasswordProgress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "Check Your Mail for instructions", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        // The screen stays open on failure so the user can try again.
                        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    forgotPasswordProgress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                }
            });


        });


    }




}
