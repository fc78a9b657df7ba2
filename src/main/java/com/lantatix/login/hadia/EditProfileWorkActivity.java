/*
 * Lists the work entries of the profile returned by `getProfile` and reloads them on every resume.
 * `onCreate` sets up the REST service, the list and the add button, and `getWorks` installs a new
 * `WorkAdapter` over `getWorkDetails()` after each successful response. Each row shows the title,
 * company, category, location, country and date range, and hides the "to" label when the end value
 * is empty. The add button opens `ManageWorkActivity` with no extra, while a row's edit button
 * passes that entry's id as "id".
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

import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.Work;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileWorkActivity extends AppCompatActivity {

    RecyclerView list;
    Button addButton;

    RestService restService;
    RecyclerView.Adapter adapter;
    /**
     * The list from the latest successful response, shared with the current adapter.
     */
    List<Work> works;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_work);

        restService = new ApiServiceGenerator(this).createService(RestService.class);

        addButton = findViewById(R.id.edit_work_add_button);
        list = findViewById(R.id.edit_work_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);

        // No "id" extra is sent, so the manage screen receives none.
        addButton.setOnClickListener(l-> startActivity(new Intent(this, ManageWorkActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and after each return from `ManageWorkActivity`, so edits show up
        // without a manual refresh.
        getWorks();
    }

    private void getWorks(){
        Call<Profile> worksCall = restService.getProfile();
        worksCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                if(response.isSuccessful()){
                    // Only the work details are kept; the rest of the profile body is discarded.
                    works = response.body().getWorkDetails();

                    // The adapter stores this context, but the row click handler builds its intent
                    // from the activity's own methods instead.
                    adapter = new WorkAdapter(getApplicationContext(), works);
                    list.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // Retrofit reports only transport or conversion errors here; HTTP error codes
                // reach `onResponse`.
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A non-static inner class, so its view holders can call the enclosing activity's
     * `getApplicationContext` and `startActivity`.
     */
    class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.MyViewHolder>{

        List<Work> dataset;
        Context context;

        public WorkAdapter(Context context, List<Work> dataset){
            this.dataset = dataset;
            this.context = context;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.work_row, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            // Position `i` maps straight to the list index, keeping the response order on screen.
            Work work = dataset.get(i);

            myViewHolder.jobTitle.setText(work.getJobTitle());
            myViewHolder.companyName.setText(work.getCompanyName());
            myViewHolder.jobCategory.setText(work.getJobCategory());
            myViewHolder.from.setText(work.getDateForm());

            // The end value is always set, and the "to" label beside it is shown or hidden by the
            // check below.
            myViewHolder.to.setText(work.getDateUpto());
            // Both branches set visibility because a recycled holder keeps the state from its
            // previous row. For example, an empty end value gives `GONE`, and any non-empty text
            // gives `VISIBLE`.
            if (work.getDateUpto().isEmpty()){
                myViewHolder.ifTo.setVisibility(View.GONE);
            } else {
                myViewHolder.ifTo.setVisibility(View.VISIBLE);
            }

            myViewHolder.location.setText(work.getLocation());
            myViewHolder.country.setText(work.getCountry());
        }

        @Override
        public int getItemCount() {
            return dataset.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            TextView jobTitle;
            TextView jobCategory;
            TextView companyName;
            TextView from;
            TextView to;
            TextView ifTo;
            TextView location;
            TextView country;

            ImageButton editButton;

            /**
             * Looks up every row view once per holder, so binding only sets text and visibility.
             */
            MyViewHolder(@NonNull View itemView) {
                super(itemView);

                jobTitle = itemView.findViewById(R.id.work_row_job_title);
                jobCategory = itemView.findViewById(R.id.work_row_job_category);
                companyName = itemView.findViewById(R.id.work_row_company);
                from = itemView.findViewById(R.id.work_row_from);
                to = itemView.findViewById(R.id.work_row_to);
                ifTo = itemView.findViewById(R.id.work_row_if_to);
                location = itemView.findViewById(R.id.work_row_location);
                country = itemView.findViewById(R.id.work_row_country);

                editButton = itemView.findViewById(R.id.work_row_edit_button);

                // The position is read at click time, so a recycled holder opens the entry it
                // currently shows.
                editButton.setOnClickListener(l -> {
                    Intent intent = new Intent(getApplicationContext(), ManageWorkActivity.class);
                    // For example, tapping edit on the first row sends `dataset.get(0).getId()` as
                    // "id".
                    intent.putExtra("id", dataset.get(getAdapterPosition()).getId());

                    // The enclosing activity's `startActivity` is used, so the intent starts from
                    // an activity even though it was built with the application context.
                    startActivity(intent);
                });
            }
        }
    }
}
