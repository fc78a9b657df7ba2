/*
 * Backs a two-field form, title and description, with a shared project object. In edit mode it
 * fetches the profile and fills the form from the project with the matching id. Save sends a
 * create or an update, chosen by whether an id was passed at start. Delete appears only in edit
 * mode and sends the same object.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.Project;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.General;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a project entry, or edits the one whose id comes in the "id" extra.
 */
public class ManageProjectActivity extends AppCompatActivity {
    RestService restService;
    Integer id;
    /**
     * Save and delete both use this object, and getProject replaces it with the server's copy. An
     * update therefore keeps that copy's other fields.
     */
    Project project = new Project();
    EditText title, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_project);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        // Null when the extra is absent, which selects create mode.
        id = (Integer) getIntent().getSerializableExtra("id");
        project.setId(id);

        title = (EditText) findViewById(R.id.manage_project_title);
        description = (EditText) findViewById(R.id.manage_project_description);
        Button delete = (Button) findViewById(R.id.manage_project_delete_button);
        delete.setVisibility(id == null ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(view -> General.send(this, restService.deleteProject(project), "Deleted"));

        findViewById(R.id.manage_project_save_button).setOnClickListener(view -> {
            // Only the title is required, and the description may be sent empty.
            if (title.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Fill project title", Toast.LENGTH_SHORT).show();
                return;
            }
            project.setProjectTitle(title.getText().toString());
            project.setDescription(description.getText().toString());
            // The id from the intent, not the object, decides between create and update.
            General.send(this, id == null ? restService.createProject(project) : restService.updateProject(project), "Saved");
        });

        // In create mode there is nothing to load, so the form starts blank.
        if (id != null) getProject();
    }

    private void getProject() {
        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // A reply without a project list is treated like a failed call.
                if (!response.isSuccessful() || response.body() == null || response.body().getProjects() == null) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If several projects match, the last one wins. If none matches, the form is
                // filled from the fresh project, which has only its id set.
                for (Project data : response.body().getProjects()) {
                    if (id.equals(data.getId())) project = data;
                }
                title.setText(project.getProjectTitle());
                description.setText(project.getDescription());
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
