/*
 * Edits one education entry of the user's profile through the REST service. On start it loads the
 * qualification and university master lists into two spinners. Only after those lists arrive, and
 * only when an id was passed, does it fetch the profile and copy the matching entry into the form
 * and the spinner selections. Saving copies the form into the shared education object, taking ids
 * and names from the master lists at the chosen spinner positions. It then sends a create when no
 * id came in and an update otherwise. Delete is shown only in edit mode and sends the same object.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Education;
import com.lantatix.login.hadia.model.EducationProfileMaster;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.Qualification;
import com.lantatix.login.hadia.model.University;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.General;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds an education entry, or edits the one whose id comes in the "id" extra.
 */
public class ManageEducationActivity extends AppCompatActivity {
    RestService restService;
    /**
     * Null means a new entry. It is boxed so that a missing extra stays null instead of turning
     * into 0.
     */
    Integer id;
    /**
     * Save, delete and the loader all use this object. getEducation replaces it with the server's
     * copy, so later saves also carry that copy's other fields.
     */
    Education education = new Education();
    /**
     * Null until the masters arrive. The spinner positions index these lists, so they must stay in
     * the same order as the spinner items.
     */
    List<Qualification> qualifications;
    List<University> universities;
    EditText passoutYear, specialization, phdTopic;
    Spinner qualification, university;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_education);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        // getSerializableExtra returns null when the extra is absent, which puts the screen in
        // create mode.
        id = (Integer) getIntent().getSerializableExtra("id");
        education.setId(id);

        qualification = (Spinner) findViewById(R.id.manage_education_qualification);
        university = (Spinner) findViewById(R.id.manage_education_university);
        passoutYear = (EditText) findViewById(R.id.manage_education_passout_year);
        specialization = (EditText) findViewById(R.id.manage_education_specialization);
        phdTopic = (EditText) findViewById(R.id.manage_education_phd_topic);
        Button delete = (Button) findViewById(R.id.manage_education_delete_button);
        delete.setVisibility(id == null ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(view -> General.send(this, restService.deleteEducation(education), "Deleted"));

        findViewById(R.id.manage_education_save_button).setOnClickListener(view -> {
            // A spinner with no items reports a negative position, for example before the masters
            // load. This check rejects that case before the master lists are indexed.
            if (passoutYear.getText().toString().isEmpty() || qualification.getSelectedItemPosition() < 0
                    || university.getSelectedItemPosition() < 0) {
                Toast.makeText(getApplicationContext(), "Fill qualification, university and passout year", Toast.LENGTH_SHORT).show();
                return;
            }
            // The spinner items were built from these lists in the same order, so the selected
            // position picks the matching master record.
            Qualification q = qualifications.get(qualification.getSelectedItemPosition());
            University u = universities.get(university.getSelectedItemPosition());
            education.setQualificationId(q.getId());
            education.setQualification(q.getName());
            education.setUniversityId(u.getId());
            education.setUniversity(u.getName());
            education.setPassoutYear(passoutYear.getText().toString());
            education.setSpecialization(specialization.getText().toString());
            education.setPhdTopic(phdTopic.getText().toString());
            // The id passed at start, not the object's current id, decides between create and
            // update.
            General.send(this, id == null ? restService.createEducation(education) : restService.updateEducation(education), "Saved");
        });

        getMasters();
    }

    private void getMasters() {
        restService.getWorkEducationMaser().enqueue(new Callback<EducationProfileMaster>() {
            @Override
            public void onResponse(Call<EducationProfileMaster> call, Response<EducationProfileMaster> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Both lists are kept because save and getEducation need the ids, while the
                    // spinners show only names.
                    qualifications = response.body().getEducationQualifications();
                    universities = response.body().getUniversities();
                    List<String> qualificationNames = new ArrayList<>();
                    for (Qualification data : qualifications) {
                        qualificationNames.add(data.getName());
                    }
                    List<String> universityNames = new ArrayList<>();
                    for (University data : universities) {
                        universityNames.add(data.getName());
                    }
                    // The adapters are set before getEducation runs, so the selections it makes
                    // have items to point at.
                    General.setAdapter(ManageEducationActivity.this, qualification, qualificationNames);
                    General.setAdapter(ManageEducationActivity.this, university, universityNames);
                    // The entry is loaded after the masters, so its ids can be selected.
                    if (id != null) getEducation();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EducationProfileMaster> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void getEducation() {
        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // A reply without an education list is handled like a failed call, and the form is
                // left as it is.
                if (!response.isSuccessful() || response.body() == null || response.body().getEducationDetails() == null) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If several entries match, the last one wins. If none matches, education keeps
                // its fresh state with only the id set, and the fields are filled from that.
                for (Education data : response.body().getEducationDetails()) {
                    if (id.equals(data.getId())) education = data;
                }
                passoutYear.setText(education.getPassoutYear());
                specialization.setText(education.getSpecialization());
                phdTopic.setText(education.getPhdTopic());
                // Selects the row whose master id equals the entry's. For example, qualificationId
                // 7 at list index 2 selects row 2. With no match the spinner keeps its current
                // selection.
                for (int i = 0; i < qualifications.size(); i++) {
                    if (qualifications.get(i).getId() == education.getQualificationId()) qualification.setSelection(i);
                }
                for (int i = 0; i < universities.size(); i++) {
                    if (universities.get(i).getId() == education.getUniversityId()) university.setSelection(i);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
