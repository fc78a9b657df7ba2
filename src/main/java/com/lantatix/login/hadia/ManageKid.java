/*
 * Edits one kid entry of the user's profile. In edit mode it fetches the profile and fills the
 * form from the kid whose id matches. On save it copies the name, age and checked gender into the
 * shared kid object. It then sends a create or an update, depending on whether an id came in.
 * Delete is visible only in edit mode and sends the same object.
 */
package com.lantatix.login.hadia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lantatix.login.hadia.model.Kid;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.General;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a kid, or edits the one whose id comes in the "id" extra. The gender radio buttons carry
 * the genderId as their tag.
 */
public class ManageKid extends AppCompatActivity {
    RestService restService;
    Integer id;
    /**
     * Save and delete both use this object, and getKid swaps it for the server's copy. A later
     * update therefore sends that copy with the edited fields.
     */
    Kid kid = new Kid();
    EditText name, age;
    RadioGroup gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_kid);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        // A missing extra gives null, which means a new kid and hides the delete button.
        id = (Integer) getIntent().getSerializableExtra("id");
        kid.setId(id);

        name = (EditText) findViewById(R.id.manage_kid_name);
        age = (EditText) findViewById(R.id.manage_kid_age);
        gender = (RadioGroup) findViewById(R.id.manage_kid_gender);
        Button delete = (Button) findViewById(R.id.manage_kid_delete_button);
        delete.setVisibility(id == null ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(view -> General.send(this, restService.deleteKid(kid), "Deleted"));

        findViewById(R.id.manage_kid_save_button).setOnClickListener(view -> {
            if (name.getText().toString().isEmpty() || age.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Fill name and age", Toast.LENGTH_SHORT).show();
                return;
            }
            kid.setKidName(name.getText().toString());
            // The age text is read as a decimal int; for example, "7" gives 7.
            kid.setAge(Integer.parseInt(age.getText().toString()));
            // With no button checked, the checked id is -1 and no view is found, so the kid keeps
            // any gender it already had.
            RadioButton selected = (RadioButton) findViewById(gender.getCheckedRadioButtonId());
            if (selected != null) {
                // The tag is a String that is parsed to the id; for example, tag "2" gives
                // genderId 2.
                kid.setGenderId(Integer.valueOf((String) selected.getTag()));
                kid.setGender(selected.getText().toString());
            }
            General.send(this, id == null ? restService.createKid(kid) : restService.updateKid(kid), "Saved");
        });

        // In create mode the form starts blank and no fetch is made.
        if (id != null) getKid();
    }

    private void getKid() {
        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getKids() == null) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (Kid data : response.body().getKids()) {
                    // If several kids match, the last one wins. If none matches, the form is
                    // filled from the fresh kid, which has only its id set.
                    if (id.equals(data.getId())) kid = data;
                }
                name.setText(kid.getKidName());
                age.setText(String.valueOf(kid.getAge()));
                // Reverses the mapping used on save: genderId 2 finds the button tagged "2". With
                // no such tag, the group is left unchanged.
                RadioButton button = (RadioButton) gender.findViewWithTag(String.valueOf(kid.getGenderId()));
                if (button != null) button.setChecked(true);
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
