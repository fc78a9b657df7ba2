/*
 * Collects a donation amount for the post in the "post_id" extra and sends it to the server. The
 * field is pre-filled from the "amount" extra when that is above zero. On a good reply it writes
 * the entered amount and the reply's total offer to the local post row, then closes. On errors the
 * screen stays open with a toast. The progress bar is shown before the request and hidden in both
 * callbacks.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.OfferDonation;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MakeDonationActivity extends AppCompatActivity {

    TextView amount;
    Button submit;
    ProgressBar progressBar;
    RestService restService;
    int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_donation);

        amount = findViewById(R.id.make_donation_amount);
        submit = findViewById(R.id.make_donation_submit);
        progressBar = findViewById(R.id.make_donation_loading);

        postId = getIntent().getIntExtra("post_id", 0);
        double current = getIntent().getDoubleExtra("amount", 0);
        // Zero or a missing extra leaves the field empty instead of showing "0.0". For example,
        // 250 is shown as "250.0".
        if (current > 0) {
            amount.setText(String.valueOf(current));
        }

        restService = new ApiServiceGenerator(this).createService(RestService.class);

        // Kept so the anonymous Callback can reach the activity, since inside that class "this" is
        // the callback.
        MakeDonationActivity self = this;
        submit.setOnClickListener(v -> {
            if (amount.getText().toString().isEmpty()) {
                Toast.makeText(self, "Fill amount", Toast.LENGTH_SHORT).show();
                return;
            }

            // Text that is not a number, such as a lone ".", is refused like an empty amount.
            Double offer;
            try {
                offer = Double.valueOf(amount.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(self, "Fill amount", Toast.LENGTH_SHORT).show();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // The request is queued and does not block the UI, so the submit button can be pressed
            // again while it is pending.
            restService.postOfferDonation(postId, offer).enqueue(new Callback<OfferDonation>() {
                @Override
                public void onResponse(Call<OfferDonation> call, Response<OfferDonation> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        // Stores the amount typed here together with the total from the server's
                        // reply, both for this post.
                        DbService.DB(self).getPostDAO().updateOffering(offer, response.body().getTotalOffer(), postId);
                        Toast.makeText(self, "Your offer saved", Toast.LENGTH_SHORT).show();
                        self.finish();
                    } else {
                        Toast.makeText(self, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<OfferDonation> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(self, "Connection failed", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
