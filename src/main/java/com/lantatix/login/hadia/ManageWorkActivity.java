/*
 * Edits one work entry of the user's profile through the REST service. At start it loads the
 * country and job-category master lists into two spinners. Only after those arrive, and only in
 * edit mode, does it fetch the profile and copy the matching entry into the text fields and the
 * spinner selections. Saving copies the form into the shared work object, with ids and names taken
 * from the master lists at the spinner positions. It then sends a create or an update, depending
 * on whether an id came in. Delete is visible only in edit mode and sends the same object.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Country;
import com.lantatix.login.hadia.model.JobType;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.Work;
import com.lantatix.login.hadia.model.WorkProfileMaster;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.General;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a work entry, or edits the one whose id comes in the "id" extra.
 */
public class ManageWorkActivity extends AppCompatActivity {
    RestService restService;
    /**
     * Null means a new entry; it is boxed so that a missing extra stays null instead of 0.
     */
    Integer id;
    /**
     * Save, delete and the loader all use this object. getWork replaces it with the server's copy,
     * so later updates carry that copy's other fields.
     */
    Work work = new Work();
    /**
     * Null until the masters arrive. The spinner positions index these lists in the same order as
     * the spinner items.
     */
    List<Country> countries;
    List<JobType> jobCategories;
    EditText company, location, jobTitle, from, upto;
    Spinner country, jobCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_work);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        id = (Integer) getIntent().getSerializableExtra("id");
        work.setId(id);

        company = (EditText) findViewById(R.id.manage_work_company);
        location = (EditText) findViewById(R.id.manage_work_location);
        jobTitle = (EditText) findViewById(R.id.manage_work_job_title);
        from = (EditText) findViewById(R.id.manage_work_from);
        upto = (EditText) findViewById(R.id.manage_work_upto);
        country = (Spinner) findViewById(R.id.manage_work_country);
        jobCategory = (Spinner) findViewById(R.id.manage_work_job_category);
        Button delete = (Button) findViewById(R.id.manage_work_delete_button);
        delete.setVisibility(id == null ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(view -> General.send(this, restService.deleteWork(work), "Deleted"));

        findViewById(R.id.manage_work_save_button).setOnClickListener(view -> {
            // Location and upto may be empty. A spinner with no items reports a negative position,
            // for example before the masters load, so this check stops save from indexing the
            // lists then.
            if (company.getText().toString().isEmpty() || jobTitle.getText().toString().isEmpty()
                    || from.getText().toString().isEmpty() || country.getSelectedItemPosition() < 0
                    || jobCategory.getSelectedItemPosition() < 0) {
                Toast.makeText(getApplicationContext(), "Fill company, job title, country, category and from date", Toast.LENGTH_SHORT).show();
                return;
            }
            // The selected positions map one-to-one onto the master lists, because the spinner
            // items were built from them in order.
            Country c = countries.get(country.getSelectedItemPosition());
            JobType j = jobCategories.get(jobCategory.getSelectedItemPosition());
            work.setCompanyName(company.getText().toString());
            work.setLocation(location.getText().toString());
            work.setJobTitle(jobTitle.getText().toString());
            work.setDateForm(from.getText().toString());
            work.setDateUpto(upto.getText().toString());
            work.setCountryId(c.getId());
            work.setCountry(c.getName());
            work.setJobCategoryId(j.getId());
            work.setJobCategory(j.getName());
            // The id passed at start decides between create and update.
            General.send(this, id == null ? restService.createWork(work) : restService.updateWork(work), "Saved");
        });

        getMasters();
    }

    private void getMasters() {
        // Calls getWorkProfileMaster, whose reply holds both the country list and the job-category
        // list.
        restService.getWorkProfileMaster().enqueue(new Callback<WorkProfileMaster>() {
            @Override
            public void onResponse(Call<WorkProfileMaster> call, Response<WorkProfileMaster> response) {
                if (response.isSuccessful() && response.body() != null) {
                    countries = response.body().getCountries();
                    jobCategories = response.body().getJobCategories();
                    List<String> countryNames = new ArrayList<>();
                    for (Country data : countries) {
                        countryNames.add(data.getName());
                    }
                    List<String> categoryNames = new ArrayList<>();
                    for (JobType data : jobCategories) {
                        categoryNames.add(data.getName());
                    }
                    // The spinners get their items before getWork runs, so its selections have
                    // rows to point at.
                    General.setAdapter(ManageWorkActivity.this, country, countryNames);
                    General.setAdapter(ManageWorkActivity.this, jobCategory, categoryNames);
                    // The entry is loaded after the masters, so its ids can be selected.
                    if (id != null) getWork();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WorkProfileMaster> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void getWork() {
        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // A reply without a work list is handled like a failed call.
                if (!response.isSuccessful() || response.body() == null || response.body().getWorkDetails() == null) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If several entries match, the last one wins. If none matches, the form is filled
                // from the fresh work object, which has only its id set.
                for (Work data : response.body().getWorkDetails()) {
                    if (id.equals(data.getId())) work = data;
                }
                company.setText(work.getCompanyName());
                location.setText(work.getLocation());
                jobTitle.setText(work.getJobTitle());
                from.setText(work.getDateForm());
                upto.setText(work.getDateUpto());
                for (int i = 0; i < countries.size(); i++) {
                    // Compares by value with equals, so an entry with a null countryId selects
                    // nothing. For example, countryId 4 at index 0 selects row 0.
                    if (Integer.valueOf(countries.get(i).getId()).equals(work.getCountryId())) country.setSelection(i);
                }
                for (int i = 0; i < jobCategories.size(); i++) {
                    // Uses the same value comparison for the category. With no match the spinner
                    // keeps its current selection.
                    if (Integer.valueOf(jobCategories.get(i).getId()).equals(work.getJobCategoryId())) jobCategory.setSelection(i);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
