/*
 * Runs the education step: two text fields plus qualification and university spinners, whose items
 * and ids arrive from a master request started in onCreateView. On submit the shared SignupForm
 * validates and collects them, and the user id stored by the first step is added before the post.
 * Success records step 3 and passes control to the host through OnThirdStepComplete. A submit
 * before the master reply has filled both spinners stops at the blank-field toast.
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
import com.lantatix.login.hadia.model.EducationProfileMaster;
import com.lantatix.login.hadia.model.Qualification;
import com.lantatix.login.hadia.model.University;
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
 * Education: qualification and university from Register/steptwo, pass-out year and specialization.
 */
public class SignupThirdFragment extends Fragment {

    public interface OnThirdStepComplete {
        void onThirdStepComplete();
    }

    /**
     * Assigned from the host in onAttach; a host without OnThirdStepComplete makes attaching throw
     * a ClassCastException.
     */
    OnThirdStepComplete onThirdStepComplete;
    TextView passoutYear, specialization;
    Spinner qualification, university;
    SignupForm form = new SignupForm();
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_third, container, false);
        passoutYear = (TextView) v.findViewById(R.id.reg_passout_year);
        specialization = (TextView) v.findViewById(R.id.reg_specialization);
        qualification = (Spinner) v.findViewById(R.id.reg_qualification);
        university = (Spinner) v.findViewById(R.id.reg_university);
        v.findViewById(R.id.reg_third_next_button).setOnClickListener(view -> onSubmit());

        // A 1 MiB disk-cached queue, started here because onSubmit adds its post to it.
        requestQueue = new RequestQueue(new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        getMasters();
        return v;
    }

    public void getMasters() {
        new ApiServiceGenerator(getContext()).createService(RestService.class).getWorkEducationMaser().enqueue(new Callback<EducationProfileMaster>() {
            @Override
            public void onResponse(Call<EducationProfileMaster> call, Response<EducationProfileMaster> response) {
                // An unsuccessful reply leaves both spinners without items, so a submit is refused
                // until a later successful load.
                if (!response.isSuccessful()) {
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<Integer> qualificationIds = new ArrayList<>(), universityIds = new ArrayList<>();
                List<String> qualificationNames = new ArrayList<>(), universityNames = new ArrayList<>();
                // Names and ids are appended in the same order, so a spinner position picks the
                // matching id from form.ids.
                for (Qualification data : response.body().getEducationQualifications()) { qualificationIds.add(data.getId()); qualificationNames.add(data.getName()); }
                for (University data : response.body().getUniversities()) { universityIds.add(data.getId()); universityNames.add(data.getName()); }
                form.fill(qualification, qualificationIds, qualificationNames);
                form.fill(university, universityIds, universityNames);
            }

            @Override
            public void onFailure(Call<EducationProfileMaster> call, Throwable t) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onSubmit() {
        TextView[] fields = {passoutYear, specialization};
        String[] keys = {"passoutYear", "specialization"};
        Spinner[] spinners = {qualification, university};
        // Index i of idKeys names the id taken from spinners[i].
        String[] idKeys = {"qualificationId", "universityId"};
        Map<String, Object> payload = form.payload(fields, keys, spinners, idKeys);
        if (payload == null) return;
        SharedPreferences prefs = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Falls back to 0 when the first step stored no user.
        payload.put("userId", String.valueOf(prefs.getInt("user", 0)));

        final String URL = "https://www.alumni-portal.example/api//Register/steptwo";
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(payload), response -> {
            // The stored step becomes 3 only after the server accepts the post.
            prefs.edit().putInt("step", 3).commit();
            onThirdStepComplete.onThirdStepComplete();
        }, error -> {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            Log.d("Volley", error.toString());
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onThirdStepComplete = (OnThirdStepComplete) context;
    }
}
