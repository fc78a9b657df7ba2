/*
 * Form for posting a job. The user types a title and description, optionally opens an inline
 * DatePicker panel to choose an expiry date, and saves. Pressing the panel's OK button formats the
 * date as yyyy-MM-dd into dateString. saveJob later reads that field with the two text views,
 * builds a Job and sends it through RestService.addJob, showing the progress bar until the
 * response arrives and finishing the host activity on success.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Job;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobFragment extends Fragment {
    Button saveButton;
    ImageView datePickButton;
    TextView title;
    TextView description;
    LinearLayout datePickerWrapper;
    Button dateOkButton;
    DatePicker datePicker;
    TextView pickedDate;
    String dateString;
    ProgressBar progressBar;
    RestService restService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_job, container, false);

        saveButton = view.findViewById(R.id.job_save_button);
        datePickButton = view.findViewById(R.id.job_expire_button);
        title = view.findViewById(R.id.job_title);
        description = view.findViewById(R.id.job_description);
        datePickerWrapper = view.findViewById(R.id.job_post_datepicker_wrapper);
        dateOkButton = view.findViewById(R.id.job_date_done_button);
        datePicker = view.findViewById(R.id.job_datepicker);
        pickedDate = view.findViewById(R.id.picked_value);
        progressBar = view.findViewById(R.id.job_loading);

        // Built once per view creation and reused by every saveJob call from this view.
        restService = new ApiServiceGenerator(getActivity()).createService(RestService.class);

        saveButton.setOnClickListener( v -> {
            // Only title and description are required; the expiry date can still be null if the
            // date panel was never confirmed.
            if (title.getText().toString().isEmpty() || description.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "Fill Job title and description", Toast.LENGTH_SHORT).show();
                return;
            }
            saveJob();
        });

        datePickButton.setOnClickListener(v -> datePickerWrapper.setVisibility(View.VISIBLE));
        dateOkButton.setOnClickListener(v -> {
            datePickerWrapper.setVisibility(View.GONE);
            // DatePicker months are zero-based, so one is added, and both month and day are
            // left-padded to two digits. For example, month index 2 and day 5 become "03" and
            // "05", giving a string ending in "-03-05".
            String month = String.valueOf(datePicker.getMonth() + 1);
            month = datePicker.getMonth() + 1 < 10 ? "0" + month : month;
            String day = String.valueOf(datePicker.getDayOfMonth());
            day = datePicker.getDayOfMonth() < 10 ? "0" + day : day;
            dateString = String.valueOf(datePicker.getYear()) + "-" + month + "-" + day;
            pickedDate.setText(dateString);
        });
        return view;
    }

    private void saveJob() {
        Job job = new Job();

        job.setTitle(title.getText().toString());
        job.setNarration(description.getText().toString());
        // dateString holds the last confirmed pick, or null when no pick was confirmed.
        job.setExpiryDate(dateString);

        Call<ResponseBody> call = restService.addJob(job);
        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Job saved", Toast.LENGTH_SHORT).show();
                    // Finishing the host activity closes the form once the server accepts the job.
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure only the spinner is hidden; no message is shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
