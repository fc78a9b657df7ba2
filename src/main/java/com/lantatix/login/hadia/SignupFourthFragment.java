/*
 * Shows the work step: four text fields, plus country and job category spinners whose items and
 * ids come from a master request started while the view is created. On submit the shared
 * SignupForm turns the fields and the chosen items into a payload, and the stored user id is added
 * before the post. Success records step 4 and hands control back to the host through
 * OnFourthStepComplete. Until the master reply fills the spinners, a submit stops at the
 * blank-field toast.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lantatix.login.hadia.model.WorkProfileMaster;
import com.lantatix.login.hadia.model.Country;
import com.lantatix.login.hadia.model.JobType;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Work: the current job, with country and job category from Register/stepthree.
 */
public class SignupFourthFragment extends Fragment {

    public interface OnFourthStepComplete {
        void onFourthStepComplete();
    }

    /**
     * Taken from the host in onAttach; a host that does not implement OnFourthStepComplete makes
     * attaching throw.
     */
    OnFourthStepComplete onFourthStepComplete;
    TextView companyName, location, jobTitle, dateFrom;
    Spinner country, jobCategory;
    /**
     * Holds the id lists for both spinners; getMasters fills it and onSubmit reads it, so both
     * must use this same instance.
     */
    SignupForm form = new SignupForm();
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_fourth, container, false);
        companyName = (TextView) v.findViewById(R.id.reg_company_name);
        location = (TextView) v.findViewById(R.id.reg_location);
        jobTitle = (TextView) v.findViewById(R.id.reg_job_title);
        dateFrom = (TextView) v.findViewById(R.id.reg_date_from);
        country = (Spinner) v.findViewById(R.id.reg_country);
        jobCategory = (Spinner) v.findViewById(R.id.reg_job_category);
        v.findViewById(R.id.reg_fourth_next_button).setOnClickListener(view -> onSubmit());

        requestQueue = new RequestQueue(new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        // Called after the spinners are looked up, because the reply fills them through form.fill.
        getMasters();
        return v;
    }

    public void getMasters() {
        new ApiServiceGenerator(getContext()).createService(RestService.class).getWorkProfileMaster().enqueue(new Callback<WorkProfileMaster>() {
            @Override
            public void onResponse(Call<WorkProfileMaster> call, Response<WorkProfileMaster> response) {
                // A non-2xx reply leaves both spinners without items, which form.payload later
                // treats as missing fields.
                if (!response.isSuccessful()) {
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Integer> countryIds = new ArrayList<>(), jobCategoryIds = new ArrayList<>();
                List<String> countryNames = new ArrayList<>(), jobCategoryNames = new ArrayList<>();
                // Ids and names are added in the same pass, so spinner position n maps to element
                // n of the id list; for example, the third country shown submits
                // countryIds.get(2).
                for (Country data : response.body().getCountries()) { countryIds.add(data.getId()); countryNames.add(data.getName()); }
                for (JobType data : response.body().getJobCategories()) { jobCategoryIds.add(data.getId()); jobCategoryNames.add(data.getName()); }
                form.fill(country, countryIds, countryNames);
                form.fill(jobCategory, jobCategoryIds, jobCategoryNames);
            }

            @Override
            public void onFailure(Call<WorkProfileMaster> call, Throwable t) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onSubmit() {
        TextView[] fields = {companyName, location, jobTitle, dateFrom};
        String[] keys = {"companyName", "location", "jobTitle", "dateFrom"};
        Spinner[] spinners = {country, jobCategory};
        // idKeys[i] names the id taken from spinners[i], just as keys[i] names the text of
        // fields[i].
        String[] idKeys = {"countryId", "jobCategoryId"};
        Map<String, Object> payload = form.payload(fields, keys, spinners, idKeys);
        if (payload == null) return;
        SharedPreferences prefs = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Sends the id saved by the first step as a string; when no id is stored, the default 0 is
        // sent.
        payload.put("userId", String.valueOf(prefs.getInt("user", 0)));

        final String URL = "https://www.alumni-portal.example/api//Register/stepthree";
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(payload), response -> {
            // Only a successful post moves the stored step to 4; a failure keeps the earlier step
            // and shows a toast.
            prefs.edit().putInt("step", 4).commit();
            onFourthStepComplete.onFourthStepComplete();
        }, error -> {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            Log.d("Volley", error.toString());
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onFourthStepComplete = (OnFourthStepComplete) context;
    }
}
