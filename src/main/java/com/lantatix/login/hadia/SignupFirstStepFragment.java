/*
 * Collects name, email, username and password, and on a click posts them as one JSON object to the
 * account endpoint, but only when none is blank. On success it records step 1 and the id from the
 * reply in shared preferences, then tells the host activity. The host is captured in onAttach, so
 * it must implement onFirstStepComplete or attaching throws a ClassCastException. onCreateView
 * builds and starts the Volley queue that onSubmit posts to, so the view must exist before any
 * submit.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the account and stores the new member's id as pref "user" for the later steps.
 */
public class SignupFirstStepFragment extends Fragment {

    public interface onFirstStepComplete {
        void onFirstStepComplete();
    }

    /**
     * Set in onAttach and called from the success callback, so it has to be assigned before a
     * reply can arrive.
     */
    onFirstStepComplete onFirstStepComplete;
    TextView name, email, username, password;
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_first, container, false);
        name = (TextView) v.findViewById(R.id.reg_name);
        email = (TextView) v.findViewById(R.id.reg_email);
        username = (TextView) v.findViewById(R.id.reg_username);
        password = (TextView) v.findViewById(R.id.reg_password);
        v.findViewById(R.id.reg_first_next_button).setOnClickListener(view -> onSubmit());

        // The queue caches up to 1 MiB (1024 * 1024 bytes) of replies in the activity's cache
        // directory and only handles requests once started.
        requestQueue = new RequestQueue(new DiskBasedCache(getActivity().getCacheDir(), 1024 * 1024), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        return v;
    }

    public void onSubmit() {
        TextView[] fields = {name, email, username, password};
        String[] keys = {"name", "email", "username", "password"};
        Map<String, String> payload = new HashMap<>();
        // Returns at the first blank field, so nothing is sent unless all four hold text; keys[i]
        // names fields[i], so both arrays must keep the same order.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "Fill out all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            payload.put(keys[i], fields[i].getText().toString());
        }

        final String URL = "https://www.alumni-portal.example/api//Register/account";
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(payload), response -> {
            // optInt yields 0 when the reply has no numeric id, and that 0 is then what later
            // steps send as the user; commit writes synchronously before the host is told.
            getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                    .putInt("step", 1).putInt("user", response.optInt("id")).commit();
            onFirstStepComplete.onFirstStepComplete();
        }, error -> {
            // A 4xx reply carries the server's reason as {"error": "..."}.
            String message = "Something went wrong";
            // Only replies below 500 are parsed for a reason. A 5xx, a timeout or a lost
            // connection (null networkResponse) keeps the generic message, and so does a body that
            // is not JSON or has no error key.
            if (error.networkResponse != null && error.networkResponse.statusCode < 500) {
                try {
                    message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            Log.d("Volley", error.toString());
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onFirstStepComplete = (onFirstStepComplete) context;
    }
}
