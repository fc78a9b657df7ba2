/*
 * Shows the add-job screen by placing a JobFragment in the add_job_frame container.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AddJobActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job);

        // Skipped after recreation, when the fragment manager restores the fragment itself; adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.add_job_frame, new JobFragment()).
                    commit();
        }
    }
}
