/*
 * Before each test, starts the class's forum server if needed and nulls the app singletons kept in
 * static fields so they are rebuilt for this test's app. It also points the forum URL preference
 * at the server. The helpers drive the main looper by hand: waitFor idles and polls, and
 * waitForTasks drains the AsyncTask queue. The login and dialog helpers rely on them.
 */
package com.evnelio.epc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.evnelio.epc.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AppPreferences;
import app.data.AppDatabase;
import stubs.forum.ForumServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the Robolectric tests: a fresh stand-in forum server per test class, the app's forum
 * setting pointed at it, and the app's static singletons cleared, since Robolectric keeps them
 * between tests; and the steps many of them take (log in, wait, read a text, answer the disclaimer).
 */
public abstract class ForumTestSupport {

    /**
     * One server per test class, created by the first test's setup and stopped after the class.
     */
    protected static ForumServer server;

    /**
     * The URL that start() returns becomes the forum URL, and tests build expected addresses from
     * it.
     */
    protected static String base;

    @Before
    public void setUpForum() throws Exception {
        // Static fields survive between a class's tests, so only the first test starts the server.
        if (server == null) {
            server = new ForumServer();
            base = server.start();
        }
        // Glide, too, outlives a test's app: its loads and cache folder would reach into the next test.
        // It is dropped, not shut down, as an earlier test's list may still bind rows through it.
        clearStatic(Glide.class, "glide");
        // The singletons are cleared before the preferences below are written, so getInstance
        // builds a fresh AppPreferences on this test's app.
        clearStatic(AppPreferences.class, "instance");
        clearStatic(AppDatabase.class, "instance");
        clearStatic(App.class, "epcData");
        // commit() writes synchronously, so code run right after it reads the server's URL.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("pref_key_forum_url", base).commit();
        // The disclaimer counts as accepted, so screens open without its dialog unless a test
        // changes this.
        AppPreferences.getInstance(app()).setDisclaimerAccepted(true);
    }

    @AfterClass
    public static void stopForum() {
        // Null when no test of the class ran its setup.
        if (server != null) {
            server.stop();
            // Cleared so the next class starts its own server.
            server = null;
        }
    }

    /** The app under test. */
    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the login screen, as a user does. */
    protected static void login(String user, String password) throws InterruptedException {
        LoginActivity activity = submitLogin(user, password);
        // The login screen finishes on success; a failed login leaves it open, and waitFor fails
        // after about 20 seconds.
        waitFor(activity::isFinishing);
    }

    /** Opens the login screen, types the user and password and submits them. */
    protected static LoginActivity submitLogin(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login, so the caller must wait for or check the result.
        activity.findViewById(R.id.login_submit).performClick();
        return activity;
    }

    /** The text of the view with this id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the disclaimer dialog shown last with this button. */
    protected static void answerDisclaimer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The title is checked first, so a different dialog fails the test instead of being
        // answered.
        assertEquals(app().getString(R.string.disclaimer_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Running the main looper lets the work posted by the click take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scheduled notice check, or null when there is none. */
    protected static WorkInfo noticeWork() {
        try {
            // The notice check is queued as unique work under this name, and get() blocks for the
            // answer.
            List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("check_forum_notice_worker").get();
            return work.isEmpty() ? null : work.get(0);
        } catch (Exception e) {
            // Checked exceptions from the future become a test failure.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while background loads finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The main looper runs first, so a state that its pending work would change is not taken.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // At most 800 rounds of 25 ms gives about 20 seconds of sleep, which lets background
            // threads make progress before the next check.
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** Waits until the AsyncTasks started so far have ended, then runs what they left to the main looper. */
    protected static void waitForTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task ends only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        // After 20 seconds get() throws TimeoutException, which fails the test.
        last.get(20, TimeUnit.SECONDS);
        // Idling then runs the results the tasks posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException when no field has this name; setAccessible
        // reaches private fields, and set(null, null) nulls a static one.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
