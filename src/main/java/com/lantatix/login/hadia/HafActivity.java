/*
 * Lets the signed-in member enter or change an offer made of an amount and a date, then post it to
 * the server. On start it asks the server for an existing offer and, if there is one, fills both
 * fields and copies its id into the shared offer object, so a later post carries that id instead
 * of 0. The date comes from an inline DatePicker, shown by tapping the date field and confirmed
 * with a done button, which writes both the field and offer.offeredDate. Submit checks the fields,
 * parses the amount and posts the offer, closing the screen on success.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.HafOffer;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.Localstorage;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HafActivity extends AppCompatActivity {

    /**
     * One offer object filled from the server response, the picker and the amount field, then
     * posted as a whole.
     */
    HafOffer offer = new HafOffer();
    TextView amount;
    TextView date;
    Button submit;
    RestService restService;
    ProgressBar progressBar;
    ConstraintLayout datePickerWrapper;
    DatePicker datePicker;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haf);

        amount = findViewById(R.id.haf_amount);
        date = findViewById(R.id.haf_date);
        submit = findViewById(R.id.haf_submit);
        progressBar = findViewById(R.id.progressBar3);
        datePickerWrapper = findViewById(R.id.datepicker_wrapper);
        datePicker = findViewById(R.id.datepicker);
        doneButton = findViewById(R.id.doneButton);

        //disable keyboard popup on date click
        date.setFocusable(false);
        HafActivity self = this;
        // Tapping the date field shows the picker panel, which stays visible until done is
        // pressed.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.datePickerWrapper.setVisibility(View.VISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerWrapper.setVisibility(View.GONE);

                // Builds year-month-day with a zero-padded month and day; DatePicker months start
                // at 0, so month index 2 becomes "03" and day 5 becomes "05".
                String year = datePicker.getYear() + "-";
                String month = year + String.format("%02d", datePicker.getMonth() + 1) + "-";
                String day = month + String.format("%02d", datePicker.getDayOfMonth());
                date.setText(day);
                offer.offeredDate = day;
            }
        });

        restService = new ApiServiceGenerator(this).createService(RestService.class);
        // The id starts at 0 and is replaced only by a non-zero id from the server.
        offer.id = 0;
        offer.MemberId = new Localstorage(this).getInt("user_id");

        // Runs asynchronously; a submit made before its response arrives posts with id 0.
        getAlreadyOffer();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must hold text before the spinner is shown or anything is sent.
                if (date.getText().toString().isEmpty() || amount.getText().toString().isEmpty()) {

                    Toast.makeText(self, "Fill amount and date", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);

                if (amount.getText().toString().isEmpty() || date.getText().toString().isEmpty()) {

                    Toast.makeText(self,
                            "Fill Amount & Date columns",
                            Toast.LENGTH_SHORT).show();

                    return;
                }

                // Text that is not a number, such as a lone ".", is refused like an empty amount.
                try {
                    offer.offeredAmount = Double.valueOf(amount.getText().toString());
                } catch (NumberFormatException e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(self, "Fill amount and date", Toast.LENGTH_SHORT).show();
                    return;
                }

                // On an error response or a failure the screen stays open with the entered values,
                // so the user can submit again.
                restService.postHafOffer(offer).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            Toast.makeText(self, "Your offer saved", Toast.LENGTH_SHORT).show();
                            self.finish();
                        } else {
                            Toast.makeText(self, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(self, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void getAlreadyOffer() {
        restService.getHafOffer().enqueue(new Callback<HafOffer>() {
            @Override
            public void onResponse(Call<HafOffer> call, Response<HafOffer> response) {

                progressBar.setVisibility(View.GONE);

                // Retrofit leaves body() null for error responses, so this return also ends those
                // before isSuccessful is checked.
                if (response.body() == null) {
                    return;
                }

                if (response.isSuccessful()) {

                    // The amount is shown through Double.toString, so an amount of 500 appears as
                    // "500.0".
                    if (response.body().getOfferedAmount() != null) {
                        offer.offeredAmount = response.body().getOfferedAmount();
                        amount.setText(offer.getOfferedAmount().toString());
                    }

                    // The date is taken only with a non-zero amount; a null amount skips it.
                    if (response.body().getOfferedDate() != null && response.body().getOfferedAmount() != null && response.body().getOfferedAmount() != 0) {
                        offer.offeredDate = response.body().getOfferedDate();
                        date.setText(offer.getOfferedDate());
                        // The server date is read as three dash-separated parts in day-month-year
                        // order: part 2 is the year, part 1 the month minus 1 for DatePicker, and
                        // part 0 the day.
                        String[] dateSegments = response.body().getOfferedDate().split("-");
                        datePicker.updateDate(Integer.valueOf(dateSegments[2]),
                                Integer.valueOf(dateSegments[1]) - 1,
                                Integer.valueOf(dateSegments[0]));

                        // Rebuilt in year-month-day order; Integer.valueOf drops a leading zero
                        // from the month, so "03" becomes 3, while the year and day keep their
                        // text.
                        offer.offeredDate = dateSegments[2] + "-" + Integer.valueOf(dateSegments[1]) + "-" + dateSegments[0];
                    }

                    // A non-zero id marks an existing offer, and keeping it makes the next post
                    // carry that id.
                    if (response.body().getId() != 0) {
                        offer.id = response.body().getId();
                    }

                }
            }

            @Override
            public void onFailure(Call<HafOffer> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
