/*
 * Drives the sign-in screens under Robolectric against the test portal. It covers login typed from
 * the start screen, login from username and password extras, and going straight to the feed when a
 * session already exists. It also covers rejection of blank or wrong credentials and the
 * forgot-password form. Each test launches real activities through the AppTest helpers and judges
 * the outcome by toasts, the next started activity, the saved preferences and the local database.
 */
package com.lantatix.login.hadia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantatix.login.hadia.services.DbService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void logsInFromTheStartAndLandsOnTheFeed() {
        launch(MainActivity.class);
        LoginActivity login = next(LoginActivity.class);
        // The listener can be called from the request queue's own threads while the test thread
        // reads the list, hence a thread-safe list.
        List<String> urls = new CopyOnWriteArrayList<>();
        login.mRequestQueue.addRequestEventListener((request, event) -> urls.add(request.getUrl()));
        type(login, R.id.login_username, "basheer");
        type(login, R.id.login_password, "basheer123");
        click(login, R.id.login_login_button);
        // peekNextStartedActivity leaves the started intent queued, so
        // next(MainFeedActivity.class) further down can still take it.
        waitFor("the feed to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(urls.get(0), urls.get(0).startsWith("https://"));

        SharedPreferences prefs = app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A good login stores logged_in and the member id 2, and saves that member's row with
        // batch 101 in the local database.
        assertTrue(prefs.getBoolean("logged_in", false));
        assertEquals(2, prefs.getInt("user_id", 0));
        assertEquals(101, (int) DbService.DB(app()).getMemberDAO().getMember(2).batchId);
        MainFeedActivity feed = next(MainFeedActivity.class);
        // The feed's tabs can appear after it starts, so the count is polled rather than read
        // once.
        waitFor("the six tabs", () -> ((android.support.design.widget.TabLayout) feed.findViewById(R.id.main_feed_tabs)).getTabCount() == 6);
    }

    @Test
    public void logsInWithTheCredentialsItIsStartedWith() {
        // There is no typing or click here: the extras alone must trigger the login.
        launch(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("username", "basheer").putExtra("password", "basheer123"));
        waitFor("the feed to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(2, app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).getInt("user_id", 0));
        next(MainFeedActivity.class);
    }

    @Test
    public void startsOnTheFeedWithItsSixTabsWhenLoggedIn() {
        loggedInAs(3, "Farhan Kareem", 102, 203);
        launch(MainActivity.class);
        MainFeedActivity feed = next(MainFeedActivity.class);
        android.support.v4.view.PagerAdapter tabs = ((android.support.v4.view.ViewPager) feed.findViewById(R.id.main_feed_pager)).getAdapter();
        assertEquals(6, tabs.getCount());
        // Index 5 is the sixth and last page.
        assertEquals("Menu", tabs.getPageTitle(5));
    }

    @Test
    public void wrongOrBlankCredentialsStayOnTheLoginScreen() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_login_button);
        // The blank check is local, so its toast is read at once. The wrong password needs a
        // portal round trip, hence waitForToast below.
        assertEquals("Username & Password can't be blank", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_username, "basheer");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_login_button);
        waitForToast("Invalid username or password");
        // getNextStartedActivity returns null because no screen was started, and logged_in stays
        // unset.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).getBoolean("logged_in", false));
    }

    @Test
    public void forgotPasswordChecksTheEmailWithThePortal() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        click(forgot, R.id.forgot_password_submit_button);
        assertEquals("Enter E-mail ID", ShadowToast.getTextOfLatestToast());

        // An address the portal does not know shows Failed and keeps the form open. A known
        // address shows the mail notice and finishes the screen.
        type(forgot, R.id.forgot_password_email, "nobody@mail.example");
        click(forgot, R.id.forgot_password_submit_button);
        waitForToast("Failed");
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.forgot_password_email, "basheer@mail.example");
        click(forgot, R.id.forgot_password_submit_button);
        waitForToast("Check Your Mail for instructions");
        assertTrue(forgot.isFinishing());
    }
}
