/*
 * Exercises the signed-in screens under Robolectric: the job board, the HAF offer form and status
 * list, restoring data from the portal, privacy choices and the notification settings entry. Tests
 * mix driving the activities with direct portal calls through as, which overwrites the stored
 * token to act as another member. So before the app makes its own calls, a test calls loggedInAs
 * again. fromMenu opens a screen from the feed's last page, but only after the feed's member sync
 * has stored four other members. The remaining helpers read row counts, dialog choices and view
 * text.
 */
package com.lantatix.login.hadia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lantatix.login.hadia.model.HafOffer;
import com.lantatix.login.hadia.model.Job;
import com.lantatix.login.hadia.services.ApiServiceGenerator;
import com.lantatix.login.hadia.services.DbService;
import com.lantatix.login.hadia.services.RestService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import portal.Portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MiscTest extends AppTest {

    @Test
    public void jobsBoardListsPostersAndTakesANewJob() throws Exception {
        // Posted as member 2 before the feed exists, so it is in the feed's first load.
        as(2).addJob(job("Accountant", "Dubai office")).execute();
        loggedInAs(1, "Ameen Rahman", 101, 201);
        // The controller is kept so the feed can be paused and resumed later, which reloads the
        // list.
        ActivityController<MainFeedActivity> feed = Robolectric.buildActivity(MainFeedActivity.class).setup();
        ((ViewPager) feed.get().findViewById(R.id.main_feed_pager)).setCurrentItem(4);
        // The pager was just moved to page 4, which holds this list.
        RecyclerView list = feed.get().findViewById(R.id.job_list_recyclerview);
        // rows idles the main looper on each poll so posted adapter updates are seen.
        waitFor("basheer's job", () -> rows(list) == 1);
        assertRow(list, 0, "Accountant", "Basheer Ali");

        // a member who joined after the feed's sync posts a job: the list names them from the portal
        as(join("nadia")).addJob(job("Lab assistant", "Campus lab")).execute();
        // Puts member 1's token back after the job posted as the newly joined member.
        loggedInAs(1, "Ameen Rahman", 101, 201);
        click(feed.get().findViewById(R.id.job_list_add_button));
        AddJobActivity add = next(AddJobActivity.class);
        // Both fields are empty and the check is local, so the toast is read without waiting.
        click(add, R.id.job_save_button);
        assertEquals("Fill Job title and description", toast());
        // A title of only spaces passes the local check, so the failure comes back from the portal
        // and the screen stays open.
        type(add, R.id.job_title, "  ");
        type(add, R.id.job_description, "Teach grammar");
        click(add, R.id.job_save_button);
        waitForToast("Something went wrong");
        assertFalse(add.isFinishing());
        type(add, R.id.job_title, "Arabic teacher");
        click(add, R.id.job_expire_button);
        ((DatePicker) add.findViewById(R.id.job_datepicker)).updateDate(2031, 0, 5);
        // DatePicker months count from 0, so the (2031, 0, 5) set above shows as 2031-01-05.
        click(add, R.id.job_date_done_button);
        assertEquals("2031-01-05", text(add, R.id.picked_value));
        click(add, R.id.job_save_button);
        waitForToast("Job saved");
        assertTrue(add.isFinishing());

        // Pausing and resuming makes the feed fetch the jobs again, now three of them.
        feed.pause().resume();
        waitFor("three jobs", () -> rows(list) == 3);
        // The job just saved comes first and the late member's job second, which leaves the first
        // posted job third.
        assertRow(list, 0, "Arabic teacher", "Ameen Rahman");
        assertRow(list, 1, "Lab assistant", "nadia");
        assertEquals("2031-01-05", ((TextView) list.getChildAt(0).findViewById(R.id.job_row_expiry)).getText().toString());
    }

    @Test
    public void hafOfferIsMadeThenUpdated() throws Exception {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        HafActivity haf = fromMenu(R.id.menu_haf, HafActivity.class);
        // The progress bar going away marks the end of the check for an existing offer.
        waitFor("the offer check", () -> haf.findViewById(R.id.progressBar3).getVisibility() == View.GONE);
        click(haf, R.id.haf_submit);
        assertEquals("Fill amount and date", toast());
        type(haf, R.id.haf_amount, "500");
        click(haf, R.id.haf_date);
        assertEquals(View.VISIBLE, haf.findViewById(R.id.datepicker_wrapper).getVisibility());
        ((DatePicker) haf.findViewById(R.id.datepicker)).updateDate(2024, 2, 5);
        // Month 2 is March here, so the field reads 2024-03-05.
        click(haf, R.id.doneButton);
        assertEquals("2024-03-05", text(haf, R.id.haf_date));
        // An amount of 0 gets past the local check and is refused by the portal.
        type(haf, R.id.haf_amount, "0");
        click(haf, R.id.haf_submit);
        waitForToast("Something went wrong");
        // A lone dot counts as unfilled, so the local toast appears at once and the progress bar
        // is not left showing.
        type(haf, R.id.haf_amount, ".");
        click(haf, R.id.haf_submit);
        assertEquals("Fill amount and date", toast());
        assertEquals(View.GONE, haf.findViewById(R.id.progressBar3).getVisibility());
        type(haf, R.id.haf_amount, "500");
        click(haf, R.id.haf_submit);
        waitForToast("Your offer saved");
        assertTrue(haf.isFinishing());

        HafActivity again = launch(HafActivity.class);
        // The reopened form fills from the saved offer: the amount as a double, 500.0, and the
        // date as day-month-year, 05-03-2024.
        waitFor("the prefill", () -> text(again, R.id.haf_amount).equals("500.0"));
        assertEquals("05-03-2024", text(again, R.id.haf_date));
        type(again, R.id.haf_amount, "750");
        click(again, R.id.haf_submit);
        waitForToast("Your offer saved");
        HafOffer saved = as(1).getHafOffer().execute().body();
        assertEquals(750.0, saved.offeredAmount, 0);
        assertEquals("05-03-2024", saved.offeredDate);
        // The matching id shows the second submit updated the offer instead of adding one.
        assertEquals(again.offer.id, saved.id);
    }

    @Test
    public void hafStatusTotalsTheChapterAndMarksShortPayers() throws Exception {
        // Offers of 300, 900 and 500 come from members 3, 2 and 1. Member 3 then pays 100 and
        // member 1 pays 500.
        as(3).postHafOffer(offer(300, "2024-1-10")).execute();
        as(2).postHafOffer(offer(900, "2024-1-11")).execute();
        as(1).postHafOffer(offer(500, "2024-2-1")).execute();
        Portal.pay(3, 100);
        Portal.pay(1, 500);
        loggedInAs(1, "Ameen Rahman", 101, 201);
        HafStatusActivity status = fromMenu(R.id.menu_haf_status, HafStatusActivity.class);
        RecyclerView list = status.findViewById(R.id.haf_status_recyclerview);
        // There are only two rows because member 2's offer of 900 is left out. So offered is 300 +
        // 500 = 800 and paid is 100 + 500 = 600.
        waitFor("the status", () -> rows(list) == 2);
        assertEquals("800.0", text(status, R.id.haf_status_offered_total));
        assertEquals("600.0", text(status, R.id.haf_status_paid_total));
        View farhan = list.getChildAt(0), ameen = list.getChildAt(1);
        assertEquals("Farhan Kareem", ((TextView) farhan.findViewById(R.id.haf_row_name)).getText().toString());
        assertEquals("100.0", ((TextView) farhan.findViewById(R.id.haf_row_paid)).getText().toString());
        // Member 3 paid 100 of 300 and is marked redAlert. Member 1 paid all 500 and gets
        // lightCream.
        assertEquals(color(R.color.redAlert), ((ColorDrawable) farhan.getBackground()).getColor());
        assertEquals("Ameen Rahman", ((TextView) ameen.findViewById(R.id.haf_row_name)).getText().toString());
        assertEquals(color(R.color.lightCream), ((ColorDrawable) ameen.getBackground()).getColor());
    }

    @Test
    public void restoreStoresThePortalDataFromAPickedDate() throws Exception {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        RestoreDataActivity restore = fromMenu(R.id.menu_restore, RestoreDataActivity.class);
        DatePicker picker = restore.findViewById(R.id.restore_data_calendar);
        waitFor("the approval date", () -> restore.findViewById(R.id.restore_data_loading).getVisibility() == View.GONE);
        // The earliest pickable date is the portal's approval date at local midnight, and the
        // latest is the current time, within a minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2019-06-01").getTime(), picker.getMinDate());
        assertTrue(System.currentTimeMillis() - picker.getMaxDate() < 60_000);
        // after the feed's sync, farhan posts with an image
        MultipartBody.Part image = MultipartBody.Part.createFormData("PostImages", "a.png",
                RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}));
        // Posted by member 3 after the feed's sync, with a three-byte PNG part, so it reaches the
        // local database through the restore.
        int post = as(3).postItem(RequestBody.create(MediaType.parse("text/plain"), "Campus photos"), null, null, null, null,
                Collections.singletonList(image)).execute().body().id;
        loggedInAs(1, "Ameen Rahman", 101, 201);

        // Month 0 gives 2020-01-05, which is after the approval date.
        picker.updateDate(2020, 0, 5);
        click(restore, R.id.restire_data_submit_button);
        assertEquals("Restoring started in background", toast());
        assertTrue(restore.isFinishing());
        AppDatabase db = DbService.DB(app());
        // The wait ends when the post's single image row has a local file. That file's bytes must
        // then equal the uploaded 1, 2, 3.
        waitFor("the post image downloaded", () -> db.getPostImageDAO().getPostImages(post).size() == 1
                && db.getPostImageDAO().getPostImages(post).get(0).imageOffline != null);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(db.getPostImageDAO().getPostImages(post).get(0).imageOffline).toPath()));
    }

    @Test
    public void restoreTellsWhenThePortalCannotBeReached() throws Exception {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        RestoreDataActivity restore = launch(RestoreDataActivity.class);
        waitFor("the approval date", () -> restore.findViewById(R.id.restore_data_loading).getVisibility() == View.GONE);
        // The finally restarts the portal even when the toast never comes, so later tests find it
        // running.
        Portal.stop();
        try {
            click(restore, R.id.restire_data_submit_button);
            waitForToast("Connection Failed");
        } finally {
            Portal.start();
        }
    }

    @Test
    public void privacyChoicesAreLoadedChangedAndSaved() throws Exception {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        PrivacySettingsActivity privacy = fromMenu(R.id.menu_privacy, PrivacySettingsActivity.class);
        waitFor("the settings", () -> privacy.privacySettings != null);
        // The kids dialog starts with only the first of its four choices checked.
        assertArrayEquals(new boolean[]{true, false, false, false}, choices(privacy, R.id.privacy_kids_button));
        // Toggling 0, 1 and 2 turns kids into false, true, true, false. Tapping 3 on spouse then
        // adds it to spouse's already checked first choice.
        pick(0, 1, 2);
        choices(privacy, R.id.privacy_spouse_button);
        pick(3);
        click(privacy, R.id.privacy_update_button);
        waitForToast("Privacy Settings saved");

        PrivacySettingsActivity again = launch(PrivacySettingsActivity.class);
        waitFor("the settings", () -> again.privacySettings != null);
        // a category the loaded settings lack opens no dialog, first or after another
        again.privacySettings.removeIf(p -> p.getCategoryId() == 2);
        // Category 2 was just removed from the loaded list, so the education button opens no
        // dialog and the latest dialog stays the same object.
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        click(again, R.id.privacy_education_button);
        assertSame(saved, ShadowAlertDialog.getLatestAlertDialog());
        // The reloaded choices match what was saved, while work keeps its untouched default.
        assertArrayEquals(new boolean[]{false, true, true, false}, choices(again, R.id.privacy_kids_button));
        assertArrayEquals(new boolean[]{true, false, false, false}, choices(again, R.id.privacy_work_button));
        assertArrayEquals(new boolean[]{true, false, false, true}, choices(again, R.id.privacy_spouse_button));
        AlertDialog spouse = ShadowAlertDialog.getLatestAlertDialog();
        // Even after other dialogs have opened, the missing category still opens none.
        click(again, R.id.privacy_education_button);
        assertSame(spouse, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationSettingsOpenFromTheMenu() {
        loggedInAs(1, "Ameen Rahman", 101, 201);
        fromMenu(R.id.menu_notifications, NotificationSettingsActivity.class);
    }

    // ---- helpers

    private static <T extends Activity> T fromMenu(int item, Class<T> screen) {
        // Page 5 of a freshly launched feed holds the menu. The click waits until the item exists
        // and the feed's sync has stored four other members.
        MainFeedActivity feed = launch(MainFeedActivity.class);
        ((ViewPager) feed.findViewById(R.id.main_feed_pager)).setCurrentItem(5);
        waitFor("the menu and the feed's sync", () -> feed.findViewById(item) != null
                && DbService.DB(app()).getMemberDAO().getOtherMembers(0).size() == 4);
        click(feed.findViewById(item));
        return next(screen);
    }

    /** The portal's calls made as another member (the app's own calls take the token back at the next loggedInAs). */
    private static RestService as(int memberId) {
        // commit writes the token synchronously, before the service below is created and called.
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString("token", Portal.token(memberId)).commit();
        return new ApiServiceGenerator(app()).createService(RestService.class);
    }

    /** Signs up a new member with the portal, as SignupActivity does; returns their id. */
    private static int join(String name) throws Exception {
        // The name goes into the JSON unescaped, so it must contain no quote or backslash. It also
        // serves as the username and as the local part of the email.
        String json = "{\"name\":\"" + name + "\",\"email\":\"" + name + "@mail.example\",\"username\":\"" + name + "\",\"password\":\"pw\"}";
        Request request = new Request.Builder().url(ApiServiceGenerator.API_URL + "Register/account")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // Returns the id field of the portal's JSON reply.
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject().get("id").getAsInt();
    }

    private static Job job(String title, String narration) {
        Job job = new Job();
        job.title = title;
        job.narration = narration;
        return job;
    }

    private static HafOffer offer(double amount, String date) {
        HafOffer offer = new HafOffer();
        offer.offeredAmount = amount;
        offer.offeredDate = date;
        return offer;
    }

    private static boolean[] choices(Activity screen, int category) {
        click(screen, category);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean[] out = new boolean[4];
        // Reads the checked state of the first four items, index 0 first.
        for (int i = 0; i < 4; i++) out[i] = dialog.getListView().isItemChecked(i);
        return out;
    }

    private static void pick(int... items) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each click toggles one item in the multi-choice list, and the positive button then
        // applies the choices.
        for (int i : items) dialog.getListView().performItemClick(null, i, i);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static int rows(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        // Returns -1 before any adapter is set, so an empty screen never matches a waited-for row
        // count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void assertRow(RecyclerView list, int i, String title, String poster) {
        // getChildAt counts laid-out rows, so row i must be on screen.
        assertEquals(title, ((TextView) list.getChildAt(i).findViewById(R.id.job_row_title)).getText().toString());
        assertEquals(poster, ((TextView) list.getChildAt(i).findViewById(R.id.job_row_member_name)).getText().toString());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int color(int id) {
        // Returns the ARGB value of a color resource, for comparison with a row's ColorDrawable
        // color.
        return app().getResources().getColor(id);
    }
}
