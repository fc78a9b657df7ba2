/*
 * Collects the spouse and children details of the signup flow and posts them to the register
 * endpoint with Volley. When the view is created it adds one empty child row and calls getMasters.
 * getMasters either skips the step straight away, based on the stored marital status, or loads the
 * list of spouse education levels into the spinner. Picking a level stores its id in the shared
 * request payload. On submit the spouse fields and the named child rows are added to that payload
 * and sent. A successful reply records step 5 and tells the host activity to move on.
 */
package com.lantatix.login.hadia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SignupFifthFragment.OnFifthStepComplete} interface
 * to handle interaction events.
 */
public class SignupFifthFragment extends Fragment {

    /**
     * The host activity implements this to be told when the step is done, whether by submitting or
     * by skipping.
     */
    public interface OnFifthStepComplete{
        void onFifthStepComplete();
    }

    /**
     * Assigned in onAttach. It stays null if the host does not implement the interface.
     */
    OnFifthStepComplete onFifthStepComplete;
    TextView spouse_name;
    TextView spouse_age;
    Spinner qualification;
    LinearLayout wrapper;
    Button add_child_button;
    Button complete_profile_button;
    /**
     * Counts the rows appended by addChildRow. onSubmit reads exactly this many children from the
     * wrapper.
     */
    int childRowCount = 0;
    JSONArray childArray;
    RequestQueue requestQueue;
    Network network;
    Cache cache;
    /**
     * Filled in two stages: the spinner listener adds the education id, and onSubmit adds the
     * remaining fields just before posting.
     */
    JSONObject requestPayload;
    /**
     * Holds the same entries, in the same order, as the names shown in the spinner, so a spinner
     * position can be used as an index here.
     */
    JSONArray qualificationMaster;

    Map<String,String> payload = new HashMap<>();
    public List<String> qualificatinList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v =  inflater.inflate(R.layout.fragment_signup_fifth, container, false);

        spouse_name = (TextView) v.findViewById(R.id.reg_spouse_name);
        spouse_age  = (TextView) v.findViewById(R.id.reg_spouse_age);

        qualification = (Spinner) v.findViewById(R.id.reg_spouse_education);

        wrapper = (LinearLayout) v.findViewById(R.id.childWrapper);

        add_child_button = (Button) v.findViewById(R.id.reg_add_another_child_button);
        complete_profile_button = (Button) v.findViewById(R.id.reg_complete_button);

        add_child_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addChildRow();

            }
        });

        complete_profile_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        // The queue is private to this fragment. It needs start() before it dispatches anything
        // and is stopped in onDestroyView.
        cache = new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024); // 1MB cap
        network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestPayload = new JSONObject();

        // Starts with one blank child row. getMasters may then complete the step at once, before
        // the user sees the form.
        addChildRow();
        getMasters();

        return  v;
    }

    public void getMasters(){
        SharedPreferences prefs_marital_status = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int marital_status_id = prefs_marital_status.getInt("marital_status_id", 0);
        // Only a stored marital status id of 2 keeps this screen. Any other value, including the
        // default 0 when none is stored, records step 5 and hands control back to the activity
        // without any network call.
        if (marital_status_id != 2) {
            // The step is committed before the callback, so a relaunch resumes at the completion
            // screen.
            prefs_marital_status.edit().putInt("step", 5).commit();
            onFifthStepComplete.onFifthStepComplete();
            return;
        } else {

            requestQueue.start();

            final String URL = "https://www.alumni-portal.example/api//Register/stepfour";
            JsonObjectRequest getPayload = new JsonObjectRequest(Request.Method.GET, URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray spouseEducation = response.optJSONArray("spouseEducations");
                            qualificationMaster = spouseEducation;

                            try {
                                // Builds the spinner labels from each entry's "name" in server
                                // order. If one entry lacks a name, the JSONException stops the
                                // loop and the adapter is never set.
                                for (int i = 0; i < spouseEducation.length(); i++) {
                                    JSONObject speducation = (JSONObject) spouseEducation.get(i);
                                    qualificatinList.add(speducation.getString("name"));
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, qualificatinList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                qualification.setAdapter(adapter);

                                qualification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            // The position indexes the raw master array; for
                                            // example, choosing the second label reads the id of
                                            // the second entry. The id is sent as a string.
                                            JSONObject selectedQualificaiton = (JSONObject) qualificationMaster.get(position);
                                            requestPayload.put("spouseEducationId", String.valueOf(selectedQualificaiton.getInt("id")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed load is only logged; the spinner stays empty and no education id is
                    // put into the payload.
                    Log.d("Volley", error.toString());
                }
            });
            requestQueue.add(getPayload);
        }

    }

    public void addChildRow(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row comes from the child_row layout. onSubmit expects the name field at index 0,
        // the age field at 1 and a RadioGroup at 2.
        View addChildRow = inflater.inflate(R.layout.child_row,null);
        // Appending at the current child count adds the new row below the existing ones.
        wrapper.addView(addChildRow, wrapper.getChildCount());
        childRowCount = childRowCount + 1;
    }

    public void onSubmit(){
        // Spouse name and age are the only required fields; if either is blank, nothing is sent.
        if (spouse_name.getText().toString().isEmpty() || spouse_age.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Fill out spouse name and age", Toast.LENGTH_SHORT).show();
            return;
        } else{
            childArray = new JSONArray();
            JSONObject childObj = new JSONObject();


            // Reads rows by position, so it relies on the wrapper holding only child rows, in the
            // order they were added.
            for (int cindex = 0; cindex < childRowCount; cindex++){
                LinearLayout childRow = (LinearLayout) wrapper.getChildAt(cindex);
                TextView child_name = (TextView) childRow.getChildAt(0);
                TextView child_age = (TextView) childRow.getChildAt(1);
                RadioGroup child_gender = (RadioGroup) childRow.getChildAt(2);
                // getCheckedRadioButtonId returns -1 when nothing is checked, so findViewById
                // yields null and gender is left out for that child.
                RadioButton child_gender_selected = (RadioButton)  child_gender.findViewById(child_gender.getCheckedRadioButtonId());

                Map<String,String> child = new HashMap<>();

                child.put("kidName",child_name.getText().toString());
                child.put("age",child_age.getText().toString());
                if (child_gender_selected != null) {
                    // The gender value sent is the tag set on the chosen radio button, converted
                    // to a string.
                    child.put("gender", String.valueOf(child_gender_selected.getTag()));
                }

                // Rows with an empty name are dropped, so a blank row adds nothing to "children".
                // An empty array is sent if every row is blank.
                if (!child_name.getText().toString().isEmpty()){
                    childArray.put(new JSONObject(child));
                }

            }

            try {

                SharedPreferences prefs = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // The user id comes from the preferences file and is sent as a string; it falls
                // back to 0 if no user is stored.
                int userId = prefs.getInt("user", 0);
                requestPayload.put("userId", String.valueOf(userId));
                requestPayload.put("children", childArray);
                requestPayload.put("spouseName", spouse_name.getText().toString());
                requestPayload.put("spouseAge", spouse_age.getText().toString());

                requestQueue.start();
                final String URL = "https://www.alumni-portal.example/api//Register/stepfour";
                JsonObjectRequest getPayload = new JsonObjectRequest(Request.Method.POST, URL, requestPayload,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // On a successful POST the step is saved as 5 before the activity
                                // is notified, so the flow resumes past this screen.
                                SharedPreferences prefs = getContext().getSharedPreferences(
                                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("step", 5);
                                editor.commit();
                                onFifthStepComplete.onFifthStepComplete();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the form stays as it is, so the user can submit again.
                        Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        Log.d("Volley", error.toString());
                    }
                });
                requestQueue.add(getPayload);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue when the view goes away keeps its dispatchers from running after the
        // fragment's UI is gone.
        requestQueue.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast to Activity assumes the context is an Activity. A host lacking the interface
        // only has its ClassCastException printed, and the callback field stays unset.
        Activity parentActivity = (Activity) context;
        try{
            onFifthStepComplete = (OnFifthStepComplete) parentActivity;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }
}
