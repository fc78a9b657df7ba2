package com.lantatix.login.hadia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lantatix.login.hadia.entities.Member;
import com.lantatix.login.hadia.services.DbService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import portal.Portal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the portal stand-in, fresh for each test, and a user's ways of driving screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The portal starts once per test class; the reset below gives each test fresh data.
     */
    @BeforeClass
    public static void startPortal() throws Exception {
        Portal.start();
    }

    @Before
    public void resetPortal() throws Exception {
        Portal.reset();
        // FileProvider keeps the folders of the first test's files dir in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it has to be opened before it can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Leaves the prefs and member row that LoginActivity leaves after a login. */
    protected static void loggedInAs(int id, String name, int batchId, int chapterId) {
        app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putInt("user_id", id).putString("name", name).putString("token", Portal.token(id))
                .putBoolean("logged_in", true).commit();
        Member member = new Member();
        member.id = id;
        member.name = name;
        member.batchId = batchId;
        member.chapterId = chapterId;
        // Screens read the member's batch and chapter from this row, not from the prefs.
        DbService.DB(app()).getMemberDAO().insert(member);
    }

    /** Runs the main looper until the condition holds, waiting for network replies; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, ShadowLooper::idleMainLooper, condition);
    }

    /** The same, with another way to run the main looper between checks. */
    protected static void waitFor(String what, Runnable step, BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            step.run();
            if (condition.getAsBoolean()) return;
            try {
                // The sleep lets network threads deliver their replies, which the next step then
                // runs.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts; an earlier one with this text does not match.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume to visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** The activity that the app started last, launched as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        // Running pending work first makes sure a start queued by a click has been recorded.
        ShadowLooper.idleMainLooper();
        // Reading the intent removes it, so each call sees the next started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Launching from the recorded intent keeps its extras.
        return launch(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        // Work the click posted runs before the test checks its result.
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }
}
