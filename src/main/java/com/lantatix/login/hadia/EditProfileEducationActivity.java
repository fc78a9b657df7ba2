/*
 * Lists the education entries of the user's profile and lets the user add or edit one in
 * ManageEducationActivity. The profile is fetched again in every onResume, so returning from that
 * screen shows the latest list. Each fetch builds a fresh EducationAdapter over the returned
 * entries. A row's edit button passes that entry's id as the "id" extra, while the add button
 * passes no extra.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Education;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileEducationActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    Button addButton;
    RestService restService;
    Profile profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_education);
        mRecyclerView = (RecyclerView) findViewById(R.id.edit_education_list);
        addButton = (Button) findViewById(R.id.edit_education_add_button);
        // Tells RecyclerView that adapter changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        restService = new ApiServiceGenerator(this).createService(RestService.class);

        addButton.setOnClickListener( view -> {
            // No extra is passed, which is how this add path differs from the row edit path below.
            startActivity(new Intent(this.getApplicationContext(), ManageEducationActivity.class));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, replacing the whole adapter each time rather
        // than updating it.
        getProfile();
    }

    public void getProfile() {
        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {

                // A non-successful status leaves the previous list on screen and shows no message;
                // only a network failure is reported.
                if(response.isSuccessful()) {
                    mAdapter = new EducationAdapter(getApplicationContext(), response.body().getEducationDetails());
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the list from one profile fetch. It is not updated in place; a new adapter replaces it
     * on the next fetch.
     */
    class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.MyViewHolder>{
        List<Education> dataset;
        Context context;

        EducationAdapter(Context context, List<Education> data) {
            this.context = context;
            this.dataset = data;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView university, topic, qualification, passoutYear, specialisation;
            ImageButton editButton;
            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                university = (TextView) itemView.findViewById(R.id.education_row_university);
                topic = (TextView) itemView.findViewById(R.id.education_row_topic);
                qualification = (TextView) itemView.findViewById(R.id.education_row_qualification);
                passoutYear = (TextView) itemView.findViewById(R.id.education_row_passout_year);
                specialisation = (TextView) itemView.findViewById(R.id.education_row_specialisation);
                editButton = (ImageButton) itemView.findViewById(R.id.education_row_edit_button);

                editButton.setOnClickListener( view -> {
                    Intent intent = new Intent(getApplicationContext(), ManageEducationActivity.class);
                    // getAdapterPosition is read at click time, so the id comes from the row's
                    // current position rather than the one it had when the holder was created.
                    intent.putExtra("id", dataset.get(getAdapterPosition()).getId());
                    startActivity(intent);
                });
            }
        }
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.education_row, parent, false);
            return  new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
                // Every field is overwritten on each bind, since a recycled holder still shows the
                // previous row's text.
                Education data = dataset.get(position);
                holder.university.setText(data.getUniversity());
                holder.specialisation.setText(data.getSpecialization());
                holder.passoutYear.setText(data.getPassoutYear());
                holder.qualification.setText(data.getQualification());
                holder.topic.setText(data.getPhdTopic());
        }

        @Override
        public int getItemCount() {
            return dataset.size();
        }
    }
}
