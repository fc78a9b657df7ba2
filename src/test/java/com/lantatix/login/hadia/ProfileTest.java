/*
 * Drives the profile screens end to end under Robolectric. Each test logs a member in, opens that
 * member's own profile, then follows taps into started activities, dialogs and edit forms, and
 * checks the view texts and toasts that result. Screen changes are read from the application's
 * started-activity queue through started and open, which take intents in the order they were
 * started. List contents are read row by row by rows after the main looper has run. The entries
 * helper runs one add, edit and delete cycle for work, education, kids and projects, building
 * resource ids from a kind string.
 */
package com.lantatix.login.hadia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.util.Localstorage;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import portal.Portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Its static helpers are package-visible so other tests can reuse them; id, submit and entries
 * stay private.
 */
public class ProfileTest extends AppTest {

    static Intent started() {
        // Running pending main-looper tasks first lets a start that a click posted reach the
        // queue; getNextStartedActivity then removes and returns it, or returns null when nothing
        // is queued, which the cancel and failed-reload tests rely on.
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last, under a controller so that it can be resumed when the user comes back. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Taking the intent here keeps the queue in step for the next started call, and the
        // class-name check fails fast if another screen was launched.
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, postCreate, resume and visible, so the
        // controller can later be paused and resumed by back.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T back(ActivityController<T> c) {
        // Pausing and then resuming reruns the activity's resume code on the same instance; the
        // tests call it after a form closes and expect the refreshed content.
        return c.pause().resume().get();
    }

    static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // Joins the texts of the given TextViews with '|' in argument order; for two views showing
        // x and y the result is x|y, and any id that is not a TextView fails the cast.
        for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(((TextView) a.findViewById(id)).getText());
        return b.toString();
    }

    /** Texts of view textId in each row of a list (0: each line of a card) joined by "|"; null while a list has no adapter. */
    static String rows(Activity a, int listId, int textId) {
        // Idling the main looper for 50 ms first lets posted adapter updates and layout reach the
        // views before the children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup list = a.findViewById(listId);
        // Only a RecyclerView gets this check; any other ViewGroup is read as it stands.
        if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() == null) return null;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // With textId 0 each child must itself be a TextView, as in a card of lines; otherwise
            // the text view is looked up inside each row, and for a RecyclerView only rows
            // currently laid out are children.
            View v = textId == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(textId);
            b.append(i == 0 ? "" : "|").append(((TextView) v).getText());
        }
        return b.toString();
    }

    static void waitRows(Activity a, int listId, int textId, String expected) {
        // A list without an adapter makes rows return null, which never equals expected, so
        // polling goes on until the adapter is set.
        waitFor(expected, () -> expected.equals(rows(a, listId, textId)));
    }

    static View row(Activity a, int listId, int i) {
        // The i-th laid-out child is the i-th row only while every row fits on screen.
        return ((RecyclerView) a.findViewById(listId)).getChildAt(i);
    }

    static void choose(Activity a, int spinnerId, String item) {
        Spinner s = a.findViewById(spinnerId);
        // An adapter with one item or fewer is treated as not yet loaded, so the search waits for
        // a fuller list.
        waitFor(item, () -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
        // Every matching position is selected without animation, so with duplicates the last one
        // wins.
        for (int i = 0; i < s.getAdapter().getCount(); i++) if (item.equals(s.getAdapter().getItem(i))) s.setSelection(i, false);
        // Idling lets listeners react to the new selection before the check, and the assertion
        // fails when the item was never offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(item, s.getSelectedItem());
    }

    /** Logs in as Ameen, lets the feed bring the members into the local database and taps a menu entry. */
    static void fromMenu(int menuId) {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        MainFeedActivity feed = launch(MainFeedActivity.class);
        // The wait ends only when the member DAO returns exactly three members other than id 1.
        waitFor("the members", () -> DbService.DB(app()).getMemberDAO().getOtherMembers(1).size() == 3);
        ((ViewPager) feed.findViewById(R.id.main_feed_pager)).setCurrentItem(5);
        // The menu view may appear only after page 5 of the pager is built, hence the wait before
        // clicking.
        waitFor("the menu", () -> feed.findViewById(menuId) != null);
        click(feed, menuId);
    }

    static ActivityController<ProfileView> ownProfile(int id, String name, int batch, int chapter) {
        // Builds ProfileView directly rather than through the menu and returns only once the shown
        // name equals the logged-in name, which marks the profile as loaded; the controller is
        // returned so tests can pause and resume it.
        loggedInAs(id, name, batch, chapter);
        ActivityController<ProfileView> c = Robolectric.buildActivity(ProfileView.class, new Intent(app(), ProfileView.class)).setup();
        waitFor("the profile", () -> text(c.get(), R.id.profile_name).equals(name));
        return c;
    }

    private static int id(String name) {
        // Looks up an id resource by name at run time so that one helper can serve forms whose ids
        // differ only by kind; an unknown name gives 0.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    private static void submit(Activity form, String kind, String button) {
        // For kind work and button save this clicks manage_work_save_button, then waits until the
        // form finishes itself.
        click(form, id("manage_" + kind + "_" + button + "_button"));
        waitFor("the form to close", form::isFinishing);
    }

    /** From the own profile: adds the named entries through the form, edits the last one, deletes the first; checks the list each time. */
    private static <F extends Activity> void entries(ActivityController<ProfileView> c, int editId, Class<? extends Activity> listType, int listId,
            int addId, int titleId, Class<F> form, String kind, String before, BiConsumer<F, String> fill, Consumer<F> change, String changed, String... names) {
        // editId opens the list screen for this kind, and its controller is kept so the list can
        // be resumed after each form.
        click(c.get(), editId);
        ActivityController<? extends Activity> lc = open(listType);
        Activity list = lc.get();
        // before is the row text already on the portal, or the empty string when the list starts
        // empty.
        waitRows(list, listId, titleId, before);
        String rows = before;
        for (String name : names) {
            click(list, addId);
            F add = next(form);
            // A fresh add form must hide its delete button, and saving it before anything is
            // filled must be refused with a toast starting with Fill.
            assertEquals(View.GONE, add.findViewById(id("manage_" + kind + "_delete_button")).getVisibility());
            click(add, id("manage_" + kind + "_save_button"));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fill "));
            fill.accept(add, name);
            submit(add, kind, "save");
            assertEquals("Saved", ShadowToast.getTextOfLatestToast());
            // rows tracks the expected list; adding Lecturer after Principal gives
            // Principal|Lecturer, and the first name added to an empty list gets no separator.
            rows += (rows.isEmpty() ? "" : "|") + name;
        }
        // The list screen is resumed so it shows the entries just saved.
        back(lc);
        waitRows(list, listId, titleId, rows);
        // The last row index is the number of '|'-separated names minus one, so for
        // Principal|Lecturer the edit button of row 1 is tapped.
        click(row(list, listId, rows.split("\\|").length - 1).findViewById(id(kind + "_row_edit_button")));
        F edit = next(form);
        change.accept(edit);
        submit(edit, kind, "save");
        back(lc);
        // Replaces the text after the last '|' with changed, so Principal|Lecturer becomes
        // Principal|Professor.
        waitRows(list, listId, titleId, rows = rows.substring(0, rows.lastIndexOf('|') + 1) + changed);
        click(row(list, listId, 0).findViewById(id(kind + "_row_edit_button")));
        // Row 0's edit form opens the first entry, and its delete button removes it.
        submit(next(form), kind, "delete");
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        back(lc);
        // Drops everything up to the first '|', so Principal|Professor leaves Professor.
        waitRows(list, listId, titleId, rows.substring(rows.indexOf('|') + 1));
        // Resuming the profile lets the caller check that the profile cards show the changed
        // entries.
        back(c);
    }

    @Test
    public void showsTheOwnProfileFromTheMenuWithCardsAndContacts() {
        fromMenu(R.id.menu_profile);
        // The menu tap started ProfileView, and next takes that start from the queue.
        ProfileView p = next(ProfileView.class);
        waitFor("the profile", () -> text(p, R.id.profile_name).equals("Ameen Rahman"));
        assertEquals("Crescent School|Central Campus|Batch 2005|Calicut Chapter|Malappuram|Married", text(p, R.id.profile_currently_working_at,
                R.id.profile_ug_college, R.id.profile_batch, R.id.profile_chapter_name, R.id.profile_district, R.id.profile_marital_status));
        assertEquals("2012-06-01|Principal at Crescent School|Kozhikode - India", rows(p, R.id.profile_work_history_list, 0));
        // With textId 0 every line of each card is read, so two kid cards of two lines each join
        // into four parts.
        assertEquals("Hana (Female)|8 Year old|Zaid (Male)|5 Year old", rows(p, R.id.profile_kids_list, 0));
        assertEquals("MA|State University - 2010\n(Arabic Literature)", rows(p, R.id.profile_edu_wrapper, 0));
        assertEquals("Library digitisation|Catalogued the campus library", rows(p, R.id.profile_project_list, 0));
        assertEquals(View.VISIBLE, p.findViewById(R.id.profile_logout).getVisibility());
        // The kids toggle hides the card, and a second tap shows it again.
        click(p, R.id.profile_toggle_kids);
        assertEquals(View.GONE, p.findViewById(R.id.profile_kids_card).getVisibility());
        click(p, R.id.profile_toggle_kids);
        assertEquals(View.VISIBLE, p.findViewById(R.id.profile_kids_card).getVisibility());

        click(p, R.id.profile_phone_number);
        // The phone tap opens a list dialog in which item 0 must start a tel: intent for the shown
        // number.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("tel:9847000001", started().getData().toString());
        click(p, R.id.profile_phone_number);
        // Item 1 must start an intent that carries name, phone and email extras for saving a
        // contact.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent contact = started();
        assertEquals("Ameen Rahman 9847000001 ameen@mail.example", contact.getStringExtra("name") + " " + contact.getStringExtra("phone") + " "
                + contact.getStringExtra("email"));
        click(p, R.id.profile_email_id);
        // Email goes through a chooser, so the mailto data sits in the wrapped EXTRA_INTENT.
        Uri mail = started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData();
        assertEquals("mailto ameen@mail.example", mail.getScheme() + " " + mail.getSchemeSpecificPart());
    }

    @Test
    public void contactTapsDoNothingWhileAReloadHasFailed() {
        ActivityController<ProfileView> c = ownProfile(1, "Ameen Rahman", 101, 201);
        // Replacing the stored token with an invalid one makes the reload on resume fail, which
        // the toast confirms.
        new Localstorage(app()).setString("token", "expired");
        ProfileView p = back(c);
        waitForToast("Failed to get HAFStatusList");
        click(p, R.id.profile_phone_number);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        click(p, R.id.profile_email_id);
        // One read after both taps shows that neither the dialog item nor the email tap started
        // anything.
        assertNull(started());
    }

    @Test
    public void changesTheProfilePhotoThroughChooserAndSquareCrop() throws Exception {
        ActivityController<ProfileView> c = ownProfile(2, "Basheer Ali", 101, 202);
        ProfileView p = c.get();
        File picture = new File(app().getCacheDir(), "beach.png");
        // The 800x500 PNG in the cache dir stands in for the picked picture; being wider than
        // tall, it exercises the square crop.
        ImageIO.write(new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(p, R.id.profile_edit_button);
        // The edit button starts a picker for result, and feeding the file URI back makes the
        // profile start the crop for result next.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(1, crop.getIntExtra("aspect_y", 0));
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        waitFor("the square crop", () -> {
            // Done is clicked on each poll until the crop activity finishes, so a tap made before
            // the screen is ready is simply retried.
            click(cropper, com.soundcloud.android.crop.R.id.btn_done);
            return cropper.isFinishing();
        });
        // the profile screen is recreated while the crop screen is open
        Bundle state = new Bundle();
        c.saveInstanceState(state).pause().stop().destroy();
        ActivityController<ProfileView> recreated = Robolectric.buildActivity(ProfileView.class, new Intent(app(), ProfileView.class)).setup(state);
        // The crop result is delivered with Crop.REQUEST_CROP to the instance rebuilt from saved
        // state, so the upload has to work without the destroyed instance's fields.
        shadowOf(recreated.get()).callOnActivityResult(Crop.REQUEST_CROP, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitForToast("Profile Photo Updated");
        back(recreated);
        waitFor("the new photo", () -> {
            // Each poll taps the profile image, and polling ends once the viewer's imageUri is an
            // f-plus-digits .jpg under the portal's profile uploads.
            click(recreated.get(), R.id.comment_voice_user_image);
            Intent viewer = started();
            return viewer != null && String.valueOf(viewer.getStringExtra("imageUri")).matches("http://www.portal.example/uploads/profile/f\\d+.jpg");
        });
    }

    @Test
    public void editsTheBasicProfileWithItsMasters() {
        ActivityController<ProfileView> c = ownProfile(2, "Basheer Ali", 101, 202);
        click(c.get(), R.id.edit_basic_profile_button);
        EditProfileActivity e = next(EditProfileActivity.class);
        waitFor("the form", () -> text(e, R.id.edit_profile_name).equals("Basheer Ali"));
        Spinner district = e.findViewById(R.id.edit_profile_district);
        // Waiting for the saved district to be selected covers the loading of the state and
        // district lists.
        waitFor("Kerala's districts", () -> "Malappuram".equals(district.getSelectedItem()));
        assertEquals("Married", ((Spinner) e.findViewById(R.id.edit_profile_marital_status)).getSelectedItem());
        // A blank name must be refused with the error toast while the form stays open.
        type(e, R.id.edit_profile_name, " ");
        click(e, R.id.edit_profile_update_button);
        waitForToast("Something went wrong");
        assertFalse(e.isFinishing());

        type(e, R.id.edit_profile_name, "Basheer K Ali");
        type(e, R.id.edit_profile_mobile_number, "971500000099");
        choose(e, R.id.edit_profile_marital_status, "Single");
        choose(e, R.id.edit_profile_state, "Karnataka");
        // A new state reloads the district list, and the first item of the new list shows that the
        // reload is done.
        waitFor("Karnataka's districts", () -> "Dakshina Kannada".equals(district.getAdapter().getItem(0)));
        choose(e, R.id.edit_profile_district, "Bengaluru Urban");
        choose(e, R.id.edit_profile_chapter, "Bangalore Chapter");
        click(e, R.id.edit_profile_dob);
        ((DatePicker) e.findViewById(R.id.edit_profile_date_picker)).updateDate(1986, 0, 5);
        click(e, R.id.edit_profile_datepicker_done_button);
        click(e, R.id.edit_profile_update_button);
        waitForToast("Profile updated");
        assertTrue(e.isFinishing());
        // Resuming the profile shows the values saved by the form.
        ProfileView p = back(c);
        waitFor("the saved profile", () -> text(p, R.id.profile_name).equals("Basheer K Ali"));
        assertEquals("971500000099|Single|Bengaluru Urban|Bangalore Chapter|1986-01-05", text(p, R.id.profile_phone_number,
                R.id.profile_marital_status, R.id.profile_district, R.id.profile_chapter_name, R.id.profile_dob));

    }

    @Test
    public void theBasicProfileFormSaysWhenThePortalIsDown() throws Exception {
        loggedInAs(2, "Basheer Ali", 101, 202);
        EditProfileActivity e = launch(EditProfileActivity.class);
        waitFor("the form", () -> text(e, R.id.edit_profile_name).equals("Basheer Ali"));
        // Everything after the stop runs inside try, so Portal.start in finally is called even
        // when an assertion fails.
        Portal.stop();
        try {
            click(e, R.id.edit_profile_update_button);
            waitForToast("Something went wrong");
            assertFalse(e.isFinishing());
            // A form opened while the portal is stopped cannot load its lists, and its update
            // button must then leave it open.
            EditProfileActivity unloaded = launch(EditProfileActivity.class);
            waitForToast("Failed to fetch HAFStatusList");
            click(unloaded, R.id.edit_profile_update_button);
            assertFalse(unloaded.isFinishing());
        } finally {
            Portal.start();
        }
    }

    @Test
    public void addsEditsAndDeletesWorkEntries() {
        ActivityController<ProfileView> c = ownProfile(1, "Ameen Rahman", 101, 201);
        // Principal is the existing entry, Lecturer is added and then retitled Professor, and
        // Principal is deleted, which leaves Professor.
        entries(c, R.id.profile_edit_work_edit, EditProfileWorkActivity.class, R.id.edit_work_list, R.id.edit_work_add_button, R.id.work_row_job_title,
                ManageWorkActivity.class, "work", "Principal", (f, title) -> {
                    type(f, R.id.manage_work_job_title, title);
                    type(f, R.id.manage_work_company, "Farook College");
                    type(f, R.id.manage_work_location, "Feroke");
                    type(f, R.id.manage_work_from, "2008-06-01");
                    type(f, R.id.manage_work_upto, "2012-05-31");
                    choose(f, R.id.manage_work_country, "Qatar");
                    choose(f, R.id.manage_work_job_category, "Research");
                }, f -> {
                    waitFor("the entry", () -> text(f, R.id.manage_work_company).equals("Farook College"));
                    assertEquals("Qatar", ((Spinner) f.findViewById(R.id.manage_work_country)).getSelectedItem());
                    type(f, R.id.manage_work_job_title, "Professor");
                }, "Professor", "Lecturer");
        // The work card and the currently-working-at line now show the remaining entry.
        waitRows(c.get(), R.id.profile_work_history_list, 0, "2008-06-01 - 2012-05-31|Professor at Farook College|Feroke - Qatar");
        assertEquals("Farook College", text(c.get(), R.id.profile_currently_working_at));
    }

    @Test
    public void addsEditsAndDeletesEducation() {
        ActivityController<ProfileView> c = ownProfile(3, "Farhan Kareem", 102, 201);
        // PhD is already there; MA is added and changed to MPhil, then PhD is deleted.
        entries(c, R.id.profile_edit_education_edit_button, EditProfileEducationActivity.class, R.id.edit_education_list, R.id.edit_education_add_button,
                R.id.education_row_qualification, ManageEducationActivity.class, "education", "PhD", (f, qualification) -> {
                    choose(f, R.id.manage_education_qualification, qualification);
                    choose(f, R.id.manage_education_university, "Central University");
                    type(f, R.id.manage_education_passout_year, "2012");
                    type(f, R.id.manage_education_specialization, "History");
                }, f -> {
                    waitFor("the entry", () -> text(f, R.id.manage_education_passout_year).equals("2012"));
                    assertEquals("Central University", ((Spinner) f.findViewById(R.id.manage_education_university)).getSelectedItem());
                    choose(f, R.id.manage_education_qualification, "MPhil");
                }, "MPhil", "MA");
        waitRows(c.get(), R.id.profile_edu_wrapper, 0, "MPhil|Central University - 2012\n(History)");
    }

    @Test
    public void addsEditsAndDeletesKidsAndTheirHiddenCardReturns() {
        ActivityController<ProfileView> c = ownProfile(4, "Sameer Pookoya", 103, 203);
        // This member starts with no kids, and the kids card is hidden.
        assertEquals(View.GONE, c.get().findViewById(R.id.profile_kids_card).getVisibility());
        // fill sets the age to the name's length, so Maryam gets 6, which change waits for before
        // setting 3; tag 1 is clicked for Ayaan and tag 2 for any other name.
        entries(c, R.id.profile_edit_kid_button, EditProfileKidActivity.class, R.id.edit_kid_recyclerview, R.id.edit_kid_add_button, R.id.kid_row_name,
                ManageKid.class, "kid", "", (f, name) -> {
                    type(f, R.id.manage_kid_name, name);
                    type(f, R.id.manage_kid_age, name.length() + "");
                    click(f.findViewById(R.id.manage_kid_gender).findViewWithTag(name.equals("Ayaan") ? "1" : "2"));
                }, f -> {
                    waitFor("the kid", () -> text(f, R.id.manage_kid_age).equals("6"));
                    type(f, R.id.manage_kid_age, "3");
                }, "Maryam", "Ayaan", "Maryam");
        waitRows(c.get(), R.id.profile_kids_list, 0, "Maryam (Female)|3 Year old");
        // The card shows again once a kid exists.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.profile_kids_card).getVisibility());
    }

    @Test
    public void addsEditsAndDeletesProjects() {
        ActivityController<ProfileView> c = ownProfile(3, "Farhan Kareem", 102, 201);
        // The edited project keeps its title, so changed equals the added name and only the
        // description differs.
        entries(c, R.id.profile_edit_project_edit, EditProfileProjectActivity.class, R.id.edit_profile_project_edit_profile_recycleview,
                R.id.edit_profile_project_add_button, R.id.project_row_title, ManageProjectActivity.class, "project", "Oral history archive", (f, title) -> {
                    type(f, R.id.manage_project_title, title);
                    type(f, R.id.manage_project_description, "Listed the old manuscripts");
                }, f -> {
                    waitFor("the project", () -> text(f, R.id.manage_project_title).equals("Manuscript survey"));
                    type(f, R.id.manage_project_description, "Catalogued 300 manuscripts");
                }, "Manuscript survey", "Manuscript survey");
        waitRows(c.get(), R.id.profile_project_list, 0, "Manuscript survey|Catalogued 300 manuscripts");
    }

    @Test
    public void logsOutAfterConfirmingAndLogsInAgain() {
        ProfileView p = ownProfile(1, "Ameen Rahman", 101, 201).get();
        click(p, R.id.profile_logout);
        // Pressing the negative button must start nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(started());
        click(p, R.id.profile_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to logout?", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = started();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The exact flags mean the login screen opens in a cleared task, leaving no way back to
        // the profile.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        SharedPreferences prefs = app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Logout must remove both the logged_in flag and the token from the preference file.
        assertFalse(prefs.getBoolean("logged_in", false) || prefs.contains("token"));

        // Logging in again from that intent must start the feed and set logged_in back to true.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.login_username, "ameen");
        type(login, R.id.login_password, "ameen123");
        click(login, R.id.login_login_button);
        waitFor("the feed", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(MainFeedActivity.class);
        assertTrue(prefs.getBoolean("logged_in", false));
    }
}
