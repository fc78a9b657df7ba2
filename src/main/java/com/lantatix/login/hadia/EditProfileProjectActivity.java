/*
 * Shows the projects of the profile returned by `getProfile` as a list, and reloads them on every
 * resume so changes made in `ManageProjectActivity` appear on return. `onCreate` builds the REST
 * service and the list layout, and wires the add button. `getProjects` runs the request and, on
 * success, installs a new `ProjectAdapter` over the returned project list. Each row's edit button
 * opens `ManageProjectActivity` with that project's id under the "id" extra, while the add button
 * opens it with no extra.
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
import com.lantatix.login.hadia.model.Project;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileProjectActivity extends AppCompatActivity {

    private Button addButton;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the list from the latest successful response; the current adapter reads the same list
     * object.
     */
    List<Project> projectList;

    private RestService restService;
    /**
     * Keeps the whole profile from the latest successful response.
     */
    Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_project);

        // Built once per activity instance and reused by every fetch in `onResume`.
        restService = new ApiServiceGenerator(this).createService(RestService.class);

        addButton = findViewById(R.id.edit_profile_project_add_button);
        mRecyclerView = findViewById(R.id.edit_profile_project_edit_profile_recycleview);

        // Tells `RecyclerView` that changes to the items never change its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Opens the manage screen without an "id" extra, unlike the row edit button.
        addButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), ManageProjectActivity.class)));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in `onCreate` loads the list on first display and again after
        // each return from `ManageProjectActivity`.
        getProjects();
    }

    private void getProjects() {
        // Captured because inside the anonymous `Callback`, `this` refers to the callback, not the
        // activity.
        final Context context = this;
        Call<Profile> projectListCall = restService.getProfile();
        projectListCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // A non-2xx response changes nothing, so the list keeps whatever adapter it had
                // before.
                if (response.isSuccessful()) {
                    profile = response.body();
                    projectList = response.body().getProjects();
                    // A fresh adapter replaces every row at once instead of updating the old
                    // adapter's data.
                    mAdapter = new ProjectAdapter(context, projectList);
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // Retrofit calls this for transport or conversion errors, not for HTTP error
                // codes.
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds each `Project` to a `project_row` view. Being an inner class, it reaches the activity
     * only through the stored context.
     */
    private class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.MyViewHolder> {

        Context context;
        List<Project> projectList;

        public ProjectAdapter(Context context, List<Project> projectList) {
            this.context = context;
            this.projectList = projectList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.project_row, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            // Position `i` indexes the list directly, so the row order matches the order in the
            // response.
            Project project = projectList.get(i);
            myViewHolder.title.setText(project.getProjectTitle());
            myViewHolder.description.setText(project.getDescription());
        }

        @Override
        public int getItemCount() {
            return projectList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView description;
            ImageButton editButton;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.project_row_title);
                description = itemView.findViewById(R.id.project_row_description);
                editButton = itemView.findViewById(R.id.project_row_edit_button);
                // The listener is attached once per holder, and `getAdapterPosition` is read at
                // click time. A recycled holder therefore opens the project it currently shows.
                editButton.setOnClickListener(v -> {
                    Intent intent = new Intent(context, ManageProjectActivity.class);
                    // For example, tapping edit on the third row sends
                    // `projectList.get(2).getId()` as "id".
                    intent.putExtra("id", projectList.get(getAdapterPosition()).getId());

                    context.startActivity(intent);
                });
            }
        }
    }
}
