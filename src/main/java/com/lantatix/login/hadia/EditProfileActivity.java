/*
 * Shows and edits the user's basic profile. bindUi wires the fields and the date picker, then
 * getMasters loads the lookup lists, and only after that succeeds does getProfile load the profile
 * itself. Once both have arrived, the spinners are filled from the lookup lists and the text
 * fields from the profile. Spinner listeners are then attached that write the chosen IDs straight
 * into profileMaster, and picking a state fetches that state's districts and rebuilds the district
 * spinner. The update button copies the text fields into the same profileMaster, sends the whole
 * object back, and closes the screen on success.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.login.hadia.model.BasicProfileMaster;
import com.lantatix.login.hadia.model.Chapter;
import com.lantatix.login.hadia.model.District;
import com.lantatix.login.hadia.model.MaritalStatus;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.State;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {
    RestService restService;
    ProgressBar progressBar;
    private static final String TAG = "EditProfileActivity";
    /**
     * Lookup lists from the server, kept so populateMasterUi can read them once the profile has
     * also arrived.
     */
    BasicProfileMaster basicProfileMaster;
    /**
     * The profile as loaded from the server; it stays null until getProfile succeeds. Both the
     * spinner listeners and the submit handler write into it, so it is the single object sent on
     * update.
     */
    Profile profileMaster;

    TextView name, presentAddress, permanentAddress, dob, countryCode, mobile, admNo;
    Spinner martialStatus, state, district, batch, ugCollege, chapter;
    Button submitButton, datePickButton;
    DatePicker datePicker;
    ConstraintLayout datePickerWrapper;
    /**
     * Each list is parallel to the names shown by its spinner: position i in the spinner maps to
     * element i here, which is how listeners turn a position into an ID.
     */
    List<MaritalStatus> maritalStatusMasterList;
    List<State> stateMasterList;
    /**
     * Set from the master data first, then replaced together with the district adapter in
     * getDistrict.
     */
    List<District> districtMasterList;
    List<Chapter> chapterMasterList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        progressBar = (ProgressBar) findViewById(R.id.edit_profile_loading);
        restService = new ApiServiceGenerator(this).createService(RestService.class);
        bindUi();
        // getMasters starts the load chain; getProfile is called from its success callback, so the
        // lookup lists are in place before populateMasterUi reads them.
        getMasters();
        // Captured for the callbacks, where this refers to the anonymous Callback rather than the
        // activity.
        final Context context = this;
        // The listener is set before any profile has arrived; a tap before getProfile succeeds,
        // or after it failed, does nothing.
        submitButton.setOnClickListener( view ->  {
            if (profileMaster == null) return;
            // Only the text fields are copied here; marital status, state, district and chapter
            // IDs were already written into profileMaster by the spinner listeners.
            profileMaster.setName(name.getText().toString());
            profileMaster.setPresentAddress(presentAddress.getText().toString());
            profileMaster.setPermanentAddress(permanentAddress.getText().toString());
            profileMaster.setCountryCode(countryCode.getText().toString());
            profileMaster.setPhone(mobile.getText().toString());
            profileMaster.setAdNo(admNo.getText().toString());
            // dob holds either the server's value or the year-month-day text built by the date
            // picker button, and is sent as it stands.
            profileMaster.setDateOfBirth(dob.getText().toString());
            restService.updateProfile(profileMaster).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideLoadingProgress();
                    // Success closes the screen; any other status keeps the edits on screen so the
                    // user can try again.
                    if(response.isSuccessful()) {
                        Toast.makeText(context.getApplicationContext(), "Profile updated", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failure hides the progress bar and says so; the screen stays open.
                    hideLoadingProgress();
                    Toast.makeText(context.getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });

        });
    }

    /**
     * Attached only after profileMaster is set, since each listener dereferences it. Each maps the
     * selected position to the ID at the same index of the matching master list.
     */
    private void observerSpinnerChange() {

        martialStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    profileMaster.setMaritalStatusId(maritalStatusMasterList.get(position).getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                profileMaster.setDistrictId(districtMasterList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        chapter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                profileMaster.setChapterId(chapterMasterList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Kept apart from the other listeners because a state change has a second effect: besides
     * storing the state ID, it reloads the district list for that state.
     */
    private void observeOnStateChange() {
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                profileMaster.setStateId(stateMasterList.get(position).getId());
                // getDistrict compares its response against profileMaster's state ID, which is why
                // the ID is stored before the request is made.
                getDistrict(stateMasterList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the districts of one state and rebuilds the district spinner. The old list and adapter
     * stay if the response is not successful, the body is null, the list is empty, or another
     * state has been selected since the request.
     */
    private void getDistrict(int id) {
        final Context context = this;
        restService.getDistricts(id).enqueue(new Callback<List<District>>() {
            @Override
            public void onResponse(Call<List<District>> call, Response<List<District>> response) {
                // Example: the user picks state A, then state B before A's districts arrive; by
                // then getStateId() holds B's id, so A's late list is dropped.
                if(response.isSuccessful() && response.body() != null && response.body().size() > 0
                        && profileMaster.getStateId() == id) {
                    districtMasterList = response.body();
                    List<String> district = new ArrayList<>();
                    for (District data: districtMasterList) {
                        district.add(data.getName());
                    }

                    ArrayAdapter<String> adapter
                            = new ArrayAdapter<>(context, R.layout.spinner_item, district);
                    adapter
                            .setDropDownViewResource(android.R.layout
                                    .simple_spinner_dropdown_item);
                    // The qualified name is needed because the local list named district shadows
                    // the spinner field.
                    EditProfileActivity.this.district.setAdapter(adapter);

                    // Reselects the profile's saved district by name; with no match, the spinner
                    // keeps its default position.
                    if(profileMaster.getDistrictName() != null) {
                        for (int i = 0; i < district.size(); i++) {
                            if (district.get(i).equals(profileMaster.getDistrictName()))
                                EditProfileActivity.this.district.setSelection(i);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<District>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up every view and sets up the date of birth picker; it runs before getMasters because
     * the callbacks write into these fields.
     */
    private void bindUi() {
        name = (TextView) findViewById(R.id.edit_profile_name);
        presentAddress = (TextView) findViewById(R.id.edit_profile_present_address);
        permanentAddress = (TextView) findViewById(R.id.edit_profile_permanent_address);
        martialStatus = (Spinner) findViewById(R.id.edit_profile_marital_status);
        dob = (TextView) findViewById(R.id.edit_profile_dob);
        countryCode = (TextView) findViewById(R.id.edit_profile_country_code);
        mobile = (TextView) findViewById(R.id.edit_profile_mobile_number);
        state = (Spinner) findViewById(R.id.edit_profile_state);
        district = (Spinner) findViewById(R.id.edit_profile_district);
        admNo = (TextView) findViewById(R.id.edit_profile_adm_no);
        chapter = (Spinner) findViewById(R.id.edit_profile_chapter);
        submitButton = (Button) findViewById(R.id.edit_profile_update_button);
        datePicker = (DatePicker) findViewById(R.id.edit_profile_date_picker);
        datePickerWrapper = (ConstraintLayout) findViewById(R.id.edit_profile_datepicker_wrapper);
        datePickButton = (Button) findViewById(R.id.edit_profile_datepicker_done_button);

        // Tapping the date field only reveals the picker panel; the text is written when the done
        // button is pressed.
        dob.setOnClickListener( view -> {
            datePickerWrapper.setVisibility(View.VISIBLE);
        });

        datePickButton.setOnClickListener( view -> {
            // DatePicker months are zero-based, so one is added, and months and days below 10 get
            // a leading zero: month index 2 and day 5 become "03" and "05".
            String month = datePicker.getMonth()+1 < 10 ? "0" + String.valueOf(datePicker.getMonth()+1) : String.valueOf(datePicker.getMonth()+1);
            String year = String.valueOf(datePicker.getYear());
            String day = datePicker.getDayOfMonth() < 10 ? "0" + String.valueOf(datePicker.getDayOfMonth()) : String.valueOf(datePicker.getDayOfMonth());

            // The result is year-month-day text, which the submit handler sends to the server
            // unchanged.
            dob.setText(year + "-" + month + "-" + day);
            datePickerWrapper.setVisibility(View.GONE);
        });

        // Caps the selectable birth date at the end of the year set here. Only year, month and day
        // are replaced, so the time of day stays the current one.
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.YEAR, 1999);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DAY_OF_MONTH, 31);
        maxCalendar.getTime();
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());
    }

    public void getProfile() {

        restService.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                hideLoadingProgress();
                if(response.isSuccessful()) {
                    // The order matters: profileMaster must be set before the fields are
                    // populated, and the listeners are attached last so they find both the profile
                    // and the master lists in place.
                    profileMaster = response.body();
                    populateMasterUi();
                    populateUi();
                    observeOnStateChange();
                    observerSpinnerChange();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                hideLoadingProgress();
                Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
            }
        });

    }

    final void hideLoadingProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showLoadingProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void getMasters() {

        restService.getBasicProfileMaster().enqueue(new Callback<BasicProfileMaster>() {
            @Override
            public void onResponse(Call<BasicProfileMaster> call, Response<BasicProfileMaster> response) {
                hideLoadingProgress();
                if(response.isSuccessful()) {
                    // The profile is requested only after the lookup lists are stored. If this
                    // call fails, the profile is never loaded and the update button does nothing.
                    basicProfileMaster = response.body();
                    getProfile();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BasicProfileMaster> call, Throwable t) {
                hideLoadingProgress();
                Toast.makeText(getApplicationContext(), "Failed to fetch HAFStatusList", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void populateUi() {
        name.setText(profileMaster.getName());
        presentAddress.setText(profileMaster.getPresentAddress());
        permanentAddress.setText(profileMaster.getPermanentAddress());
        dob.setText(profileMaster.getDateOfBirth());
        // A null value leaves the field empty.
        countryCode.setText(profileMaster.getCountryCode());
        mobile.setText(profileMaster.getPhone());
        admNo.setText(profileMaster.getAdNo());
    }

    /**
     * Builds an adapter of display names for the marital status, state and chapter spinners, and
     * preselects the entry whose name equals the profile's stored name. The district spinner is
     * not filled here; it gets its adapter from getDistrict.
     */
    private void populateMasterUi() {
        maritalStatusMasterList = basicProfileMaster.getMaritalStatus();
        stateMasterList = basicProfileMaster.getStates();
        districtMasterList = basicProfileMaster.getDistricts();
        chapterMasterList = basicProfileMaster.getChapters();

        List<String> maritals = new ArrayList<>();
        List<String> states = new ArrayList<>();
        List<String> districts = new ArrayList<>();
        List<String> batches = new ArrayList<>();
        List<String> chapters = new ArrayList<>();

        for ( MaritalStatus data: maritalStatusMasterList) {
            maritals.add(data.getName());
        }

        ArrayAdapter<String> maritalStatusAdapter
                = new ArrayAdapter<>(this, R.layout.spinner_item, maritals);
        maritalStatusAdapter
                .setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
        martialStatus.setAdapter(maritalStatusAdapter);

        // Matching is by display name, not ID, and the loop does not stop at the first hit, so
        // with duplicate names the last one is selected. A null profile value matches nothing and
        // leaves the spinner at its default position.
        for(int i = 0; i < maritals.size(); i++) {
            if(maritals.get(i).equals(profileMaster.getMaritalStatus())) {
                martialStatus.setSelection(i);
            }
        }

        for ( State data: stateMasterList) {
            states.add(data.getStateName());
        }

        ArrayAdapter<String> statesAdapter
                = new ArrayAdapter<>(this, R.layout.spinner_item, states);
        statesAdapter
                .setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
        state.setAdapter(statesAdapter);

        // The same name-based match as above, against the profile's state name.
        for(int i = 0; i < states.size(); i++) {
            if(states.get(i).equals(profileMaster.getStateName())) {
                state.setSelection(i);
            }
        }

        for (Chapter data: chapterMasterList) {
            chapters.add(data.getName());
        }

        ArrayAdapter<String> chapterAdapter
                = new ArrayAdapter<>(this, R.layout.spinner_item, chapters);
        chapterAdapter
                .setDropDownViewResource(android.R.layout
                        .simple_spinner_dropdown_item);
        chapter.setAdapter(chapterAdapter);

        for(int i = 0; i < chapters.size(); i++) {
            if(chapters.get(i).equals(profileMaster.getChapterName())) {
                chapter.setSelection(i);
            }
        }

    }

}
