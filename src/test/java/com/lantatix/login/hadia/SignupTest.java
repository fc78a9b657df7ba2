/*
 * Walks the multi-step signup flow under Robolectric: from the login screen into SignupActivity,
 * through the fragments placed in signup_fragment_frame, filling each step's fields and spinners.
 * After completion the new member is logged in and the profile is read back from the portal
 * through the REST service. The integer step in the app's preference file holds progress; tests
 * check it and also write it, with related keys, to launch the activity straight into a later
 * step. Waiting goes through until, which advances the main looper between polls so fragment
 * transactions, layout and spinner reloads can happen.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantatix.login.hadia.model.Kid;
import com.lantatix.login.hadia.model.Profile;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.RestService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupTest extends AppTest {

    private static SharedPreferences prefs() {
        // This is the preference file the app itself uses, read here to check signup progress and
        // written to set it.
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** Like waitFor, but lets time pass on the main looper, so that layout (and spinner selection) happens. */
    private static void until(String what, BooleanSupplier condition) {
        // The 50 ms idle is handed to waitFor beside the condition as the step run between checks.
        waitFor(what, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)), condition);
    }

    private static Fragment shown(SignupActivity signup) {
        // Returns the fragment currently in the signup frame, or null before one is added.
        return signup.getSupportFragmentManager().findFragmentById(R.id.signup_fragment_frame);
    }

    private static void at(SignupActivity signup, Class<? extends Fragment> step) {
        // Waits until a fragment of that class is shown and its view exists, because fields are
        // found through the activity only after that.
        until(step.getSimpleName(), () -> step.isInstance(shown(signup)) && shown(signup).getView() != null);
    }

    /** Picks the item once offered, and again if a reloaded list drops it, until the choice holds. */
    private static void pick(SignupActivity signup, int id, String item) {
        Spinner spinner = signup.findViewById(id);
        // held counts consecutive polls that find the item selected; the one-element array lets
        // the lambda update it.
        int[] held = {0};
        until(item, () -> {
            // The choice must hold for four polls in a row, so a reload that resets the selection
            // starts the count over.
            if (item.equals(spinner.getSelectedItem())) return ++held[0] > 3;
            held[0] = 0;
            Adapter a = spinner.getAdapter();
            // While the adapter is null or lacks the item nothing is set, and the next poll tries
            // again.
            for (int i = 0; a != null && i < a.getCount(); i++) if (item.equals(a.getItem(i))) spinner.setSelection(i);
            return false;
        });
    }

    /**
     * Opens signup from the login button, passes the welcome step and returns once the first
     * step's view is ready.
     */
    private static SignupActivity signupFromLogin() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_signup_button);
        SignupActivity signup = next(SignupActivity.class);
        at(signup, WelcomeFragment.class);
        click(signup, R.id.welcome_start_button);
        at(signup, SignupFirstStepFragment.class);
        return signup;
    }

    private static void account(SignupActivity signup, String username) {
        type(signup, R.id.reg_name, "Nabeel Ahmed");
        type(signup, R.id.reg_email, username + "@mail.example");
        type(signup, R.id.reg_username, username);
        // This password is the one logInAndReadProfile uses to log in.
        type(signup, R.id.reg_password, "secret1");
        click(signup, R.id.reg_first_next_button);
    }

    private static void basicProfile(SignupActivity signup, String maritalStatus) {
        at(signup, SignupSecondFragment.class);
        type(signup, R.id.reg_phone, "9800011122");
        type(signup, R.id.reg_ad_no, "A-77");
        type(signup, R.id.reg_dob, "1990-04-02");
        type(signup, R.id.reg_present_address, "Mavoor Road, Kozhikode");
        type(signup, R.id.reg_permanent_address, "Tirur");
        pick(signup, R.id.reg_district, "Malappuram"); // the first state's districts, before another state
        // Changing the state reloads the districts, so the district is picked again from the new
        // list.
        pick(signup, R.id.reg_state, "Karnataka");
        pick(signup, R.id.reg_district, "Bengaluru Urban");
        pick(signup, R.id.reg_marital_status, maritalStatus);
        pick(signup, R.id.reg_batch, "Batch 2008");
        pick(signup, R.id.reg_chapter, "Bangalore Chapter");
        click(signup, R.id.reg_second_next_button);
    }

    /**
     * Fills steps three and four; as the tests show, a married member then reaches the fifth step
     * and a single one reaches completion.
     */
    private static void educationAndWork(SignupActivity signup) {
        at(signup, SignupThirdFragment.class);
        pick(signup, R.id.reg_university, "Central University");
        type(signup, R.id.reg_passout_year, "2012");
        type(signup, R.id.reg_specialization, "Arabic");
        click(signup, R.id.reg_third_next_button);
        at(signup, SignupFourthFragment.class);
        pick(signup, R.id.reg_country, "India");
        type(signup, R.id.reg_company_name, "Softline Systems");
        type(signup, R.id.reg_location, "Bengaluru");
        type(signup, R.id.reg_job_title, "Tester");
        type(signup, R.id.reg_date_from, "2015-01-01");
        click(signup, R.id.reg_fourth_next_button);
    }

    private static void child(SignupActivity signup, int row, String name, String age, int gender) {
        // Each child row is a LinearLayout holding the name field, age field and gender RadioGroup
        // at children 0, 1 and 2; in the first test gender 0 is read back as Male and 1 as Female.
        LinearLayout r = (LinearLayout) ((LinearLayout) signup.findViewById(R.id.childWrapper)).getChildAt(row);
        ((TextView) r.getChildAt(0)).setText(name);
        ((TextView) r.getChildAt(1)).setText(age);
        ((RadioGroup) r.getChildAt(2)).getChildAt(gender).performClick();
    }

    /** Logs the new member in through the login screen and reads its profile from the portal. */
    private static Profile logInAndReadProfile(String username) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_login_button);
        waitFor("the feed", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainFeedActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // execute runs the call synchronously on the test thread, and body() is null on a
        // non-success response.
        return new ApiServiceGenerator(app()).createService(RestService.class).getProfile().execute().body();
    }

    @Test
    public void signsUpAMarriedMemberWithTwoChildren() throws Exception {
        SignupActivity signup = signupFromLogin();
        account(signup, "nabeel");
        basicProfile(signup, "Married");
        educationAndWork(signup);

        at(signup, SignupFifthFragment.class);
        type(signup, R.id.reg_spouse_name, "Hiba");
        type(signup, R.id.reg_spouse_age, "29");
        pick(signup, R.id.reg_spouse_education, "Graduate");
        // One tap on add is followed by filling rows 0 and 1.
        click(signup, R.id.reg_add_another_child_button);
        child(signup, 0, "Ayaan", "6", 0);
        child(signup, 1, "Zara", "3", 1);
        click(signup, R.id.reg_complete_button);
        at(signup, RegistratoinCompleteFragment.class);
        // Completion leaves 5 stored as the step.
        assertEquals(5, prefs().getInt("step", 0));

        Profile p = logInAndReadProfile("nabeel");
        assertEquals("Nabeel Ahmed", p.getName());
        assertEquals("Married", p.getMaritalStatus());
        assertEquals("Bengaluru Urban", p.getDistrictName());
        assertEquals("Batch 2008", p.getBatchName());
        assertEquals("Central University", p.getUniversityName());
        assertEquals("Softline Systems", p.getCompanyName());
        assertEquals("Hiba", p.getSpouseName());
        assertEquals(29, p.getSpouseAge());
        List<Kid> kids = p.getKids();
        assertEquals(2, kids.size());
        assertEquals("Ayaan 6 Male", kids.get(0).getKidName() + " " + kids.get(0).getAge() + " " + kids.get(0).getGender());
        assertEquals("Zara 3 Female", kids.get(1).getKidName() + " " + kids.get(1).getAge() + " " + kids.get(1).getGender());
    }

    @Test
    public void aSingleMemberSkipsTheFifthStepAndReopeningResumesAtTheSavedStep() throws Exception {
        SignupActivity signup = signupFromLogin();
        account(signup, "nadia");
        at(signup, SignupSecondFragment.class);
        // Finishing after the first step keeps the saved progress, so the next launch opens at the
        // second step.
        signup.finish();

        signup = launch(SignupActivity.class);
        basicProfile(signup, "Single");
        educationAndWork(signup);
        // With Single chosen, the fourth step's Next leads straight to completion.
        at(signup, RegistratoinCompleteFragment.class);
        assertEquals(5, prefs().getInt("step", 0));
        // A further launch also opens at the completion fragment.
        at(launch(SignupActivity.class), RegistratoinCompleteFragment.class);

        Profile p = logInAndReadProfile("nadia");
        assertEquals("Single", p.getMaritalStatus());
        assertEquals("Softline Systems", p.getCompanyName());
        assertNull(p.getSpouseName());
        assertTrue(p.getKids().isEmpty());
    }

    @Test
    public void eachStepChecksItsFieldsAndAFailedSendStays() {
        SignupActivity signup = signupFromLogin();
        // An empty first step is refused before anything is sent.
        click(signup, R.id.reg_first_next_button);
        assertEquals("Fill out all fields", ShadowToast.getTextOfLatestToast());
        account(signup, "ameen");
        // A username the portal already has is refused, and the first step stays shown.
        waitForToast("Username already taken");
        assertTrue(shown(signup) instanceof SignupFirstStepFragment);

        // Writing step 1 makes a fresh launch open the second step directly.
        prefs().edit().putInt("step", 1).commit();
        signup = launch(SignupActivity.class);
        at(signup, SignupSecondFragment.class);
        pick(signup, R.id.reg_chapter, "Bangalore Chapter");
        click(signup, R.id.reg_second_next_button);
        assertEquals("Fill out all fields", ShadowToast.getTextOfLatestToast());

        // Step 4 together with a marital status id and a user id lets a fresh launch open the
        // fifth step.
        prefs().edit().putInt("step", 4).putInt("marital_status_id", 2).putInt("user", 99).commit();
        signup = launch(SignupActivity.class);
        at(signup, SignupFifthFragment.class);
        type(signup, R.id.reg_spouse_name, "Hiba");
        click(signup, R.id.reg_complete_button);
        // A spouse name without an age is refused.
        assertEquals("Fill out spouse name and age", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.reg_spouse_age, "29");
        click(signup, R.id.reg_complete_button);
        waitForToast("Something went wrong");
        assertTrue(shown(signup) instanceof SignupFifthFragment);
        // After the failed send the fifth step stays shown and step is still 4, so a failure does
        // not advance progress.
        assertEquals(4, prefs().getInt("step", 0));
    }
}
