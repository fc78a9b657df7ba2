/*
 * Shows a member's profile loaded from the REST service and, when the profile is the signed-in
 * user's own, offers editing, logout and a new profile photo. onCreate binds the views and wires
 * the click handlers once, and onPostResume calls getProfile on every resume, so coming back from
 * an edit screen reloads the data. getProfile chooses the own-profile or member-profile call, then
 * fills the text fields and rebuilds the education, work, project and kid lists from the response.
 * A picked photo goes from onActivityResult to cropImage, and the crop result comes back to
 * onActivityResult, where it is shown, resized and uploaded. The croppedProfilePicture field
 * carries the crop target between those two calls and across activity recreation.
 */
package com.lantatix.login.hadia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.login.hadia.model.Education;
import com.lantatix.login.hadia.model.Kid;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.model.Project;
import com.lantatix.login.hadia.model.Work;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;
import com.lantatix.login.hadia.util.FileUtil;
import com.lantatix.login.hadia.util.Localstorage;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileView extends AppCompatActivity {

    TextView profile_name, currently_working_at, phone_number, admission_number, present_address,
            permanent_address, marital_status, ug_college, dob, district, batch, chapter, email, profile_email_id;
    ProgressBar progressBar;
    LinearLayout work_list, projects_list, education_wrapper, profile_edu_wrapper, profile_project_list, profile_kids_list;
    ImageButton profile_edit_button, profile_toggle_work_button,
            profile_toggle_projects, profile_toggle_education, profile_toggle_kids;
    CardView work_card, project_card, education_card, profile_kids_card;
    ImageView profile_image, editWorkButton, editProjectButton, editEducationButton, editKidsButton, editBasicProfile;
    /**
     * Holds the last successful profile response and is null while a reload is pending; the dial,
     * save-contact and email handlers read it at tap time and return early on null.
     */
    Profile profile;
    RestService restService;


    /**
     * Set from the "memberId" intent extra and left at 0 when there are no extras; getProfile
     * treats 0 as the signed-in user's own profile.
     */
    int memberId;
    /**
     * Destination file for the cropper. It is set just before each crop starts and read when the
     * crop result returns, so it is saved in onSaveInstanceState and restored in onCreate.
     */
    Uri croppedProfilePicture;
    Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);

        // Without extras memberId keeps its default 0, which leads getProfile to load the own
        // profile.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            memberId = extras.getInt("memberId");
        }
        if (savedInstanceState != null) {
            croppedProfilePicture = savedInstanceState.getParcelable("croppedProfilePicture");
        }

        // Created once and shared by getProfile and the photo upload in onActivityResult.
        restService = new ApiServiceGenerator(this).createService(RestService.class);

        editBasicProfile = findViewById(R.id.edit_basic_profile_button);
        // The edit screens get no extras; onPostResume runs again when one closes, so changes made
        // there show up without extra wiring.
        editBasicProfile.setOnClickListener(v -> startActivity(new Intent(ProfileView.this, EditProfileActivity.class)));

        profile_image = findViewById(R.id.comment_voice_user_image);
        profile_name = findViewById(R.id.profile_name);
        editKidsButton = findViewById(R.id.profile_edit_kid_button);
        editWorkButton = findViewById(R.id.profile_edit_work_edit);
        editEducationButton = findViewById(R.id.profile_edit_education_edit_button);
        editProjectButton = findViewById(R.id.profile_edit_project_edit);
        currently_working_at = findViewById(R.id.profile_currently_working_at);
        phone_number = findViewById(R.id.profile_phone_number);
        profile_email_id = findViewById(R.id.profile_email_id);
        admission_number = findViewById(R.id.profile_adm_no);
        present_address = findViewById(R.id.profile_present_address);
        permanent_address = findViewById(R.id.profile_pemanent_address);
        marital_status = findViewById(R.id.profile_marital_status);
        ug_college = findViewById(R.id.profile_ug_college);
        dob = findViewById(R.id.profile_dob);
        district = findViewById(R.id.profile_district);
        batch = findViewById(R.id.profile_batch);
        chapter = findViewById(R.id.profile_chapter_name);
        email = findViewById(R.id.profile_email);
        progressBar = findViewById(R.id.profile_view_loading);
        work_list = findViewById(R.id.profile_work_history_list);
        projects_list = findViewById(R.id.profile_project_list);
        profile_edit_button = findViewById(R.id.profile_edit_button);
        education_wrapper = findViewById(R.id.profile_edu_wrapper);
        profile_kids_list = findViewById(R.id.profile_kids_list);

        profile_toggle_work_button = findViewById(R.id.profile_toggle_work_button);
        profile_toggle_projects = findViewById(R.id.profile_toggle_projects);
        profile_toggle_education = findViewById(R.id.profile_toggle_education);
        profile_toggle_kids = findViewById(R.id.profile_toggle_kids);

        work_card = findViewById(R.id.profile_work_card);
        project_card = findViewById(R.id.profile_project_card);
        education_card = findViewById(R.id.profile_education_card);
        profile_kids_card = findViewById(R.id.profile_kids_card);

        logoutButton = findViewById(R.id.profile_logout);

        logoutButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileView.this);
            builder.setTitle("Are you sure want to logout?");
            builder.setPositiveButton("Logout", (dialog, which) -> {
                // Only the session and credential keys are removed, and any other entries in the
                // preference file stay; apply writes them asynchronously.
                SharedPreferences sharedPref = ProfileView.this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove("name");
                editor.remove("token");
                editor.remove("username");
                editor.remove("password");
                editor.remove("logged_in");
                editor.apply();
                Intent intent = new Intent(ProfileView.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK discards this activity and everything beneath it, so
                // Back on the login screen cannot return to a signed-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            })
                    .setNegativeButton("Cancel", (dialog, which) -> {

                    });
            builder.show();
        });

        // Each toggle collapses or expands only its own card; see toggleVisibility for the arrow
        // handling.
        profile_toggle_work_button.setOnClickListener(v -> toggleVisibility(profile_toggle_work_button, work_card));
        profile_toggle_projects.setOnClickListener(v -> toggleVisibility(profile_toggle_projects, project_card));
        profile_toggle_education.setOnClickListener(v -> toggleVisibility(profile_toggle_education, education_card));
        profile_toggle_kids.setOnClickListener(v -> toggleVisibility(profile_toggle_kids, profile_kids_card));

        // The chooser includes the gallery; the picked image arrives in onActivityResult through
        // EasyImage.handleActivityResult.
        profile_edit_button.setOnClickListener(v -> EasyImage.openChooserWithGallery(ProfileView.this, "Select Image", 1));

        editKidsButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), EditProfileKidActivity.class)));

        editWorkButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), EditProfileWorkActivity.class)));

        editEducationButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), EditProfileEducationActivity.class)));

        editProjectButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), EditProfileProjectActivity.class)));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a crop result arriving after the activity is recreated finds its file.
        outState.putParcelable("croppedProfilePicture", croppedProfilePicture);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        getProfile();
    }

    /**
     * Swaps a card between GONE and VISIBLE and sets the arrow to match: down when expanded, right
     * when collapsed. Any state other than GONE, INVISIBLE included, is treated as expanded and
     * collapses on the next tap.
     */
    private void toggleVisibility(ImageButton toggleButton, CardView cardView) {
        if (cardView.getVisibility() == View.GONE) {
            toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            cardView.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an asynchronous fetch and returns at once; all view updates happen in the callback.
     * Calling it again before a response arrives enqueues a second request, and each response
     * fills the views when it lands.
     */
    private void getProfile() {
        // Cleared first, so dial, save-contact and email taps do nothing until the new response
        // arrives.
        profile = null;

        Call<Profile> profileCall;

        // Own profile: show the edit controls; another member's profile: hide them.
        if (memberId == 0 || memberId == new Localstorage(this).getInt("user_id")) {
            // The call without an argument is used for the own profile and the overload taking
            // memberId for anyone else; the edit, photo and logout controls follow the same
            // choice.
            profileCall = restService.getProfile();
            profile_edit_button.setVisibility(View.VISIBLE);
            editWorkButton.setVisibility(View.VISIBLE);
            editKidsButton.setVisibility(View.VISIBLE);
            editEducationButton.setVisibility(View.VISIBLE);
            editProjectButton.setVisibility(View.VISIBLE);
            editBasicProfile.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            profileCall = restService.getProfile(memberId);
            profile_edit_button.setVisibility(View.GONE);
            editWorkButton.setVisibility(View.GONE);
            editKidsButton.setVisibility(View.GONE);
            editEducationButton.setVisibility(View.GONE);
            editProjectButton.setVisibility(View.GONE);
            editBasicProfile.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }

        // Retrofit delivers these callbacks on the main thread on Android, which is why the views
        // are changed directly inside them.
        profileCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
                // Hidden for both a success and an error response; onFailure hides it as well.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Stored in the field so the click handlers set up below read the most recent
                    // response when tapped, not a value captured now.
                    ProfileView.this.profile = response.body();

                    profile_name.setText(profile.getName());
                    currently_working_at.setText(profile.getCompanyName());
                    phone_number.setText(profile.getPhone());
                    profile_email_id.setText(profile.getEmail());
                    admission_number.setText(profile.getAdNo());
                    present_address.setText(profile.getPresentAddress());
                    permanent_address.setText(profile.getPermanentAddress());
                    marital_status.setText(profile.getMaritalStatus());
                    dob.setText(profile.getDateOfBirth());
                    ug_college.setText(profile.getUgCollegeName());
                    district.setText(profile.getDistrictName());
                    batch.setText(profile.getBatchName());
                    ProfileView.this.chapter.setText(profile.getChapterName());
                    // The email appears in two views; only profile_email_id gets the mail
                    // listener.
                    email.setText(profile.getEmail());

                    // A listener is attached only for a non-empty address, and it rebuilds the
                    // mailto address from the profile field at tap time.
                    if (!profile.getEmail().isEmpty()) {
                        profile_email_id.setOnClickListener(v -> {
                            if (profile == null) return;
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", profile.getEmail(), null));
                            startActivity(Intent.createChooser(intent, "Send Email"));
                        });
                    }

                    if (!profile.getPhone().isEmpty()) {
                        phone_number.setOnClickListener(v -> {
                            // The option order fixes the indexes the switch uses: 0 dials and 1
                            // opens the save-contact screen.
                            String[] options = {"Call", "Save Contact"};

                            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileView.this);
                            builder.setTitle("Choose");
                            builder.setItems(options, (dialog, which) -> {
                                switch (which) {
                                    case 0:
                                        startDialIntent();
                                        break;

                                    case 1:
                                        startSaveContactIntent();
                                        break;

                                    default:
                                        break;
                                }
                            });
                            builder.create().show();
                        });
                    }

                    // Each list section is rebuilt only when it has entries: the container is
                    // cleared first so a reload does not duplicate rows, and an empty list hides
                    // the whole card instead.
                    if (profile.getEducationDetails().size() > 0) {
                        education_wrapper.removeAllViews();
                        education_card.setVisibility(View.VISIBLE);
                        for (Education education : profile.getEducationDetails()) {
                            String degree, college, year, title, specialization;
                            degree = education.getQualification();
                            college = education.getUniversity();
                            year = education.getPassoutYear();
                            title = education.getPhdTopic();
                            specialization = education.getSpecialization();

                            // Each education entry adds a title row with the qualification and
                            // then one body row.
                            TextView degreeTextView = getTitleNode(degree);

                            education_wrapper.addView(degreeTextView);

                            // University "U", year "2015", no topic and specialization "S" give "U
                            // - 2015\n(S)"; with topic "T" as well the text becomes "U -
                            // 2015\nT(S)".
                            String collegeName = college + " - " + year + "\n";
                            if (title != null) {
                                collegeName += title;
                            }

                            if (specialization != null) {
                                collegeName += "(" + specialization + ")";
                            }

                            TextView collegeTextView = getBodyNode(collegeName);
                            education_wrapper.addView(collegeTextView);
                        }
                    } else {
                        education_card.setVisibility(View.GONE);

                    }

                    if (profile.getWorkDetails().size() > 0) {
                        work_list.removeAllViews();
                        work_card.setVisibility(View.VISIBLE);
                        for (Work work : profile.getWorkDetails()) {
                            // A work entry adds up to three rows: dates, title with company, and
                            // location. From "2018" and upto "2020" the dates read "2018 - 2020";
                            // an empty upto leaves "2018", and if both are empty the row is
                            // skipped.
                            String dates = "";
                            String place = "";
                            if (!work.getDateUpto().isEmpty()) {
                                dates = " - " + work.getDateUpto();
                            }
                            String datesNodeText = work.getDateForm() + dates;
                            TextView datesNode = getBodyNode(datesNodeText);
                            if (!datesNodeText.isEmpty()) {
                                work_list.addView(datesNode);
                            }

                            // Title "Engineer" with company "C" gives "Engineer at C"; an empty
                            // company leaves just "Engineer".
                            if (!work.getCompanyName().isEmpty()) {
                                place = " at " + work.getCompanyName();
                            }

                            String placeNodeText = work.getJobTitle() + place;
                            TextView placeNode = getTitleNode(placeNodeText);
                            if (!placeNodeText.isEmpty()) {
                                work_list.addView(placeNode);
                            }

                            // Location "L" with country "K" gives "L - K"; an empty country leaves
                            // "L".
                            String loca = "";

                            if (!work.getCountry().isEmpty()) {
                                loca = " - " + work.getCountry();
                            }

                            String localeNodeText = work.getLocation() + loca;
                            TextView locale = getBodyNode(localeNodeText);
                            if (!localeNodeText.isEmpty()) {
                                work_list.addView(locale);
                            }
                        }
                    } else {
                        work_card.setVisibility(View.GONE);

                    }

                    if (profile.getProjects().size() > 0) {
                        projects_list.removeAllViews();
                        project_card.setVisibility(View.VISIBLE);
                        // Each project adds a title row and a description row, and both are added
                        // even when their text is empty.
                        for (Project project : profile.getProjects()) {
                            String title = project.getProjectTitle();
                            TextView titleTextView = getTitleNode(title);
                            projects_list.addView(titleTextView);

                            String description = project.getDescription();
                            TextView projectBody = getBodyNode(description);
                            projects_list.addView(projectBody);
                        }
                    } else {
                        project_card.setVisibility(View.GONE);
                    }

                    if (profile.getKids().size() > 0) {
                        profile_kids_list.removeAllViews();
                        profile_kids_card.setVisibility(View.VISIBLE);
                        for (Kid kid : profile.getKids()) {
                            String kidName = kid.getKidName();
                            String gender = kid.getGender();
                            // A kid named "A" with gender "F" and age 5 gives the title "A (F)"
                            // and the body "5 Year old".
                            kidName += " (" + gender + ")";
                            TextView nameTextNode = getTitleNode(kidName);
                            profile_kids_list.addView(nameTextNode);

                            String age = kid.getAge() + " Year old";

                            TextView ageTextNode = getBodyNode(age);
                            profile_kids_list.addView(ageTextNode);
                        }
                    } else {
                        profile_kids_card.setVisibility(View.GONE);
                    }

                    // The stored path is appended to a fixed site address, both for loading the
                    // thumbnail and for the full-screen viewer opened on tap. Glide gets the
                    // application context, so the load is not bound to this activity's lifecycle.
                    if (profile.getProfilePic() != null) {
                        String profilePic = profile.getProfilePic();
                        Glide.with(ProfileView.this.getApplicationContext()).load("http://www.portal.example/"+profilePic).into(profile_image);
                        profile_image.setOnClickListener(v -> {
                            Intent intent = new Intent(ProfileView.this, SingleImageViewerActivity.class);
                            intent.putExtra("imageUri", "http://www.portal.example/"+profilePic);
                            startActivity(intent);
                        });
                    } else {
                        // Without a picture path the bundled placeholder is shown.
                        Glide.with(ProfileView.this.getApplicationContext()).load(R.drawable.placeholder_image).into(profile_image);
                    }


                } else {
                    // For a non-success response the views keep their earlier contents and profile
                    // stays null, so the dial, save-contact and email taps do nothing.
                    Toast.makeText(getApplicationContext(), "Failed to get HAFStatusList", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
                // Network or conversion failure: as for an error response, profile stays null and
                // the views keep what they showed.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "An error occurred while connecting to the server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the contacts insert screen with name, phone and email filled in from the loaded
     * profile; the user saves or cancels there.
     */
    final void startSaveContactIntent() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Reads the profile loaded by getProfile; invoked only from the phone dialog, which can
        // still be open while a reload is pending or after it failed.
        if (profile == null) return;
        intent.putExtra(ContactsContract.Intents.Insert.NAME, profile.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, profile.getPhone()
        );
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, profile.getEmail()
        );
        startActivity(intent);
    }

    final void startDialIntent() {
        if (profile == null) return;
        // ACTION_DIAL only fills in the dialer and places no call, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + profile.getPhone()));
        startActivity(intent);
    }

    @NonNull
    final TextView getBodyNode(String s) {
        TextView bodyNode = new TextView(getApplicationContext());
        bodyNode.setTextSize(14);
        bodyNode.setTextColor(getResources().getColor(R.color.darkest_grey));
        bodyNode.setText(s);
        return bodyNode;
    }

    @NonNull
    final TextView getTitleNode(String s) {
        TextView node = new TextView(getApplicationContext());
        node.setTextSize(16);
        node.setTextColor(getResources().getColor(R.color.colorPrimary));
        node.setText(s);
        return node;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A result pointing at an existing file outside the app's own data is cropped directly; anything else goes through the image picker.
        if (intent != null && intent.getData() != null && isExternalFile(intent.getData().getPath())) {

            try {
                // If creating the file throws, only the stack trace is printed and
                // croppedProfilePicture keeps whatever value it had, which the crop then writes
                // to.
                croppedProfilePicture = Uri.fromFile(FileUtil.createImageFile(this.getApplicationContext()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The path is wrapped in a file Uri so the cropper reads the file directly.
            cropImage(Uri.fromFile(new File(intent.getData().getPath())));
        } else {
            // EasyImage recognizes its own request codes; only the first picked file is cropped,
            // and any others are ignored.
            EasyImage.handleActivityResult(requestCode, resultCode, intent, this, new DefaultCallback() {
                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {

                    try {
                        croppedProfilePicture = Uri.fromFile(FileUtil.createImageFile(ProfileView.this.getApplicationContext()));
                        cropImage(Uri.fromFile(imageFiles.get(0)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Checked separately from the branch above: once the cropper reports success, the file at
        // croppedProfilePicture is decoded, shown and uploaded.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Sampled down toward 600 by 600 while decoding, so a large photo is not loaded into
            // memory at full size.
            Bitmap bitmap = FileUtil.decodeSampledBitmapFromFile(croppedProfilePicture.getPath(), 600, 600);

            Glide.with(getApplicationContext()).load(bitmap).into(profile_image);

            // A resized copy is written to a file because the multipart body is built from a file.
            File pictureFile = FileUtil.resize(getApplicationContext(), bitmap, 600, 600);

            // Sent as form field "image" with the file name "photofile.jpg" and JPEG content type.
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", "photofile.jpg", RequestBody.create(MediaType.parse("image/jpeg"), pictureFile));

            // Only the outcome is reported as a toast; the new picture is already on screen, and
            // this callback does not reload the profile.
            restService.updateProfile(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "Profile Photo Updated", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Connection failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Starts a square crop that writes to croppedProfilePicture, so that field must be set first.
     * The result returns to onActivityResult with Crop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        Crop.of(uri, croppedProfilePicture).asSquare().start(ProfileView.this);

    }

    /**
     * True only for an existing file outside the app's data directory. Canonical paths resolve
     * ".." and symbolic links before the comparison. With a data directory of "/d/app",
     * "/d/app/files/x.jpg" is inside, while "/d/appx/y.jpg" is outside because the prefix test
     * includes the separator. A null path, a missing file or an IOException gives false.
     */
    private boolean isExternalFile(String path) {
        if (path == null) {
            return false;
        }
        try {
            File file = new File(path).getCanonicalFile();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return file.exists() && !file.getPath().equals(dataDir)
                    && !file.getPath().startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
