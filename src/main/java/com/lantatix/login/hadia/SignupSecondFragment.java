/*
 * Runs the basic-profile step: five text fields and six spinners. One master request fills five of
 * the spinners, and a second request keyed by the chosen state fills the district spinner. The
 * master callback installs a listener on the state spinner, so each state choice reloads the
 * district list. On submit the shared SignupForm builds the payload and the user id from the first
 * step is added before the post. Success stores step 2 and the chosen marital status id, then
 * notifies the host through onSecondStepComplete.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lantatix.login.hadia.model.BasicProfileMaster;
import com.lantatix.login.hadia.model.Batch;
import com.lantatix.login.hadia.model.Chapter;
import com.lantatix.login.hadia.model.District;
import com.lantatix.login.hadia.model.MaritalStatus;
import com.lantatix.login.hadia.model.State;
import com.lantatix.login.hadia.model.UgCollege;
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
 * Basic profile: contact details and the choices from Register/Stepone. Stores the chosen marital
 * status, which decides whether the fifth step asks for spouse and children.
 */
public class SignupSecondFragment extends Fragment {

    public interface onSecondStepComplete {
        void onSecondStepComplete();
    }

    onSecondStepComplete onSecondStepComplete;
    TextView phone, adNo, dateOfBirth, presentAddress, permanentAddress;
    Spinner state, district, ugCollege, maritalStatus, batch, chapter;
    SignupForm form = new SignupForm();
    /**
     * Built once in onCreateView and reused by getMasters and getDistricts, so it must be assigned
     * before either runs.
     */
    RestService restService;
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_second, container, false);
        phone = (TextView) v.findViewById(R.id.reg_phone);
        adNo = (TextView) v.findViewById(R.id.reg_ad_no);
        dateOfBirth = (TextView) v.findViewById(R.id.reg_dob);
        presentAddress = (TextView) v.findViewById(R.id.reg_present_address);
        permanentAddress = (TextView) v.findViewById(R.id.reg_permanent_address);
        state = (Spinner) v.findViewById(R.id.reg_state);
        district = (Spinner) v.findViewById(R.id.reg_district);
        ugCollege = (Spinner) v.findViewById(R.id.reg_ug_college);
        maritalStatus = (Spinner) v.findViewById(R.id.reg_marital_status);
        batch = (Spinner) v.findViewById(R.id.reg_batch);
        chapter = (Spinner) v.findViewById(R.id.reg_chapter);
        v.findViewById(R.id.reg_second_next_button).setOnClickListener(view -> onSubmit());

        requestQueue = new RequestQueue(new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        restService = new ApiServiceGenerator(getContext()).createService(RestService.class);
        // Runs only after every spinner and restService are assigned, because its callbacks use
        // both.
        getMasters();
        return v;
    }

    public void getMasters() {
        restService.getBasicProfileMaster().enqueue(new Callback<BasicProfileMaster>() {
            @Override
            public void onResponse(Call<BasicProfileMaster> call, Response<BasicProfileMaster> response) {
                // On this path no spinner is filled and no state listener is set, so districts
                // never load and any submit stops at the blank-field toast.
                if (!response.isSuccessful()) {
                    Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                BasicProfileMaster master = response.body();
                List<Integer> stateIds = new ArrayList<>(), collegeIds = new ArrayList<>(), maritalIds = new ArrayList<>(),
                        batchIds = new ArrayList<>(), chapterIds = new ArrayList<>();
                List<String> states = new ArrayList<>(), colleges = new ArrayList<>(), maritals = new ArrayList<>(),
                        batches = new ArrayList<>(), chapters = new ArrayList<>();
                // Each loop adds an id and its name at the same index, which lets form.ids turn a
                // spinner position back into the matching id.
                for (State data : master.getStates()) { stateIds.add(data.getId()); states.add(data.getStateName()); }
                for (UgCollege data : master.getUgCollages()) { collegeIds.add(data.getId()); colleges.add(data.getUgCollegeName()); }
                for (MaritalStatus data : master.getMaritalStatus()) { maritalIds.add(data.getId()); maritals.add(data.getName()); }
                for (Batch data : master.getBatches()) { batchIds.add(data.getId()); batches.add(data.getName()); }
                for (Chapter data : master.getChapters()) { chapterIds.add(data.getId()); chapters.add(data.getName()); }
                form.fill(state, stateIds, states);
                form.fill(ugCollege, collegeIds, colleges);
                form.fill(maritalStatus, maritalIds, maritals);
                form.fill(batch, batchIds, batches);
                form.fill(chapter, chapterIds, chapters);

                // Fires once the state spinner is laid out, so the first state's districts load too.
                state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the list stored by form.fill(state, ...), so picking
                        // the third state sends stateIds.get(2). The district reply then replaces
                        // the district items along with their id list.
                        getDistricts(form.ids.get(state).get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onFailure(Call<BasicProfileMaster> call, Throwable t) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the district spinner for one state. A reply that fails or has no body leaves the
     * previous districts in place without a toast, while a network failure shows one.
     */
    private void getDistricts(int stateId) {
        restService.getDistricts(stateId).enqueue(new Callback<List<District>>() {
            @Override
            public void onResponse(Call<List<District>> call, Response<List<District>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Integer> districtIds = new ArrayList<>();
                    List<String> districts = new ArrayList<>();
                    for (District data : response.body()) { districtIds.add(data.getId()); districts.add(data.getName()); }
                    // form.fill overwrites the map entry for district, so the stored ids always
                    // match the items currently shown.
                    form.fill(district, districtIds, districts);
                }
            }

            @Override
            public void onFailure(Call<List<District>> call, Throwable t) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onSubmit() {
        TextView[] fields = {phone, adNo, dateOfBirth, presentAddress, permanentAddress};
        String[] keys = {"phone", "adNo", "dateOfBirth", "presentAddress", "permanentAddress"};
        // spinners and idKeys pair by index, and district's id comes from the most recent district
        // load.
        Spinner[] spinners = {state, district, ugCollege, maritalStatus, batch, chapter};
        String[] idKeys = {"stateId", "districtId", "ugCollegeId", "maritalStatusId", "batchId", "chapterId"};
        Map<String, Object> payload = form.payload(fields, keys, spinners, idKeys);
        if (payload == null) return;
        SharedPreferences prefs = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        payload.put("userId", String.valueOf(prefs.getInt("user", 0)));

        final String URL = "https://www.alumni-portal.example/api//Register/stepone";
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(payload), response -> {
            // The cast holds because a non-null payload means every spinner had a selection, so
            // maritalStatusId is an Integer taken from form.ids; it is written together with step
            // 2 in one synchronous commit.
            prefs.edit().putInt("step", 2).putInt("marital_status_id", (Integer) payload.get("maritalStatusId")).commit();
            onSecondStepComplete.onSecondStepComplete();
        }, error -> {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            Log.d("Volley", error.toString());
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onSecondStepComplete = (onSecondStepComplete) context;
    }
}
