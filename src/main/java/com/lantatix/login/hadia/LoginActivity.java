/*
 * Signs a user in against the server's login endpoint and prepares local state for the main feed.
 * onCreate starts a private Volley queue, asks Firebase for the instance token to store in the
 * shared Login object, and logs in automatically when the launching intent carries both username
 * and password. validateLogin posts the credentials with the device key. On success it clears
 * cached tables if a different user was stored, writes the session to shared preferences, saves
 * the Member row, and opens MainFeedActivity in a cleared task. For an error response that has a
 * body, it shows the server's "error" field.
 */
package com.lantatix.login.hadia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.model.Login;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.util.Connectivity;
import com.lantatix.login.hadia.util.Localstorage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    RequestQueue mRequestQueue; // Request queue for Volley
    Cache cache;
    Network network;
    public TextView username;
    public TextView password;
    public Button loginButton;
    public Button signupButton;
    public Button forgotButton;
    ProgressBar progressBar;
    AppDatabase database;
    Snackbar snackbar;
    Login login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        database = DbService.DB(this);

        DiskBasedCache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // The queue uses its own disk cache in the app cache directory and is started here, so
        // requests added later in validateLogin are processed.
        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();

        username = (TextView)findViewById(R.id.login_username);
        password = (TextView)findViewById(R.id.login_password);
        progressBar = (ProgressBar) findViewById(R.id.login_progressbar);
        signupButton = (Button)findViewById(R.id.login_signup_button);
        forgotButton = (Button)findViewById(R.id.login_forgot_button);

        forgotButton.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
        });

        // All fields start null. getDeviceToken fills DeviceKey asynchronously, and attemptLogin
        // fills Username and Password.
        login = new Login(null,null,null);
        // The token arrives asynchronously, so a login sent before this task completes carries a
        // null DeviceKey.
        getDeviceToken();

        loginButton = (Button)findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),com.lantatix.login.hadia.SignupActivity.class);
                startActivity(intent);
            }
        });
        //check if intent receive login data
        checkAlreadyLogin();
    }

    /**
     * Acts only when both extras are present; it fills the fields and logs in without waiting for
     * a tap. A caller that passes only a username gets nothing filled.
     */
    private void checkAlreadyLogin() {
        Intent intent = getIntent();
        String u = intent.getStringExtra("username");
        String p = intent.getStringExtra("password");
        if (u != null && p != null) {
            username.setText(u);
            password.setText(p);
            attemptLogin();
        }
    }

    private void onSubmit() {
        // validateEmpty is true when either field is blank, which stops the request and shows a
        // toast.
        if (validateEmpty()) {
            Toast.makeText(getApplicationContext(),"Username & Password can't be blank",Toast.LENGTH_SHORT).show();
            return;
        }
        attemptLogin();
    }

    private void attemptLogin() {
        progressBar.setVisibility(View.VISIBLE);
        login.Username = username.getText().toString();
        login.Password = password.getText().toString();

        //validate
        validateLogin(login);
    }

    public void validateLogin(Login login) {
        // Without a connection no request is made and only a toast is shown.
        if(Connectivity.isConnected(getApplicationContext())){

            JSONObject loginObject = new JSONObject();
            try {
                loginObject.put("Username",login.getUsername());
                loginObject.put("Password",login.getPassword());
                loginObject.put("DeviceKey",login.getDeviceKey());
            }catch (JSONException e){
                // A JSONException is only printed, so the request is still sent with whatever keys
                // were added.
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.alumni-portal.example/api//Login/Login",loginObject,
            new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject result) {
                    progressBar.setVisibility(View.GONE);
                    // Edits are staged in this editor and committed by apply only after every
                    // result field has parsed, so a missing field leaves the stored session
                    // unchanged.
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit();
                    try {
                        Localstorage localstorage = new Localstorage(getApplicationContext());

                        // Check whether a different user logged in
                        if (localstorage.getInt("user_id") != result.getInt("id")) {
                            // A stored user_id that differs from the returned id causes the listed
                            // cached tables to be cleared before the new session is written.
                            AppDatabase db = DbService.DB(getApplicationContext());
                            // Clear old user's online data
                            db.getCommentDAO().clear();
                            db.getPostDAO().clear();
                            db.getLikeDAO().clear();
                            db.getGroupDAO().clear();
                            db.getPostImageDAO().clear();
                            db.getViewDAO().clear();
                        }

                        editor.putInt("user_id", result.getInt("id"));
                        editor.putString("name", result.getString("name"));
                        editor.putString("token",result.getString("token"));
                        editor.putString("username",login.Username);
                        editor.putString("password",login.Password);
                        editor.putBoolean("logged_in", true);
                        editor.putString("batchName", result.getString("batchName"));
                        editor.putString("chapterName", result.getString("chapterName"));

                        Member member = new Member();
                        member.id = result.getInt("id");
                        member.name = result.getString("name");
                        member.photoOffline = null;
                        // JSONObject.getString returns the text "null" for a JSON null, so that
                        // text is mapped to a real null photo.
                        member.photo = result.getString("photo").equals("null") ? null : result.getString("photo");
                        member.batchId = result.getInt("batchId");
                        member.chapterId = result.getInt("chapterId");
                        // Saves the signed-in user's member row, which other screens such as
                        // JobListFragment read by member id.
                        database.getMemberDAO().insert(member);
                        editor.apply();

                        Intent intent = new Intent (getApplicationContext(), MainFeedActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the login screen and
                        // everything beneath it, so Back doesn't return here.
                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // Only error responses that carry a body are parsed. Timeouts and
                        // connection errors just hide the spinner, and parse failures are only
                        // printed.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String jsonString = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(jsonString);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            mRequestQueue.add(jsonObjectRequest);
        }else{
            Toast.makeText(getApplicationContext(),"Not connected to Internet",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the raw text, so input made only of whitespace counts as filled.
     */
    private boolean validateEmpty(){
        if(username.getText().toString().isEmpty() || password.getText().toString().isEmpty()){
            return true;
        }
        return false;
    }

    private void getDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // The spinner is hidden whichever way the token task ends.
                progressBar.setVisibility(View.GONE);
                if (task.isSuccessful()) {
                    try {
                        // Stores the token in the shared Login so the next validateLogin sends it.
                        // A NullPointerException is printed and leaves DeviceKey unchanged.
                        login.DeviceKey =task.getResult().getToken();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.w("Token","Notification registration filed",task.getException());
                    return;
                }
            }
        });
    }
}
