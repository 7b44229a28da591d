package com.evnelio.epc;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.evnelio.epc.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.AppPreferences;
import app.data.AppDatabase;
import stubs.forum.ForumServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the Robolectric tests: a fresh stand-in forum server per test class, the app's forum
 * setting pointed at it, and the app's static singletons cleared, since Robolectric keeps them
 * between tests.
 */
public abstract class ForumTestSupport {

    protected static ForumServer server;

    protected static String base;

    @Before
    public void setUpForum() throws Exception {
        if (server == null) {
            server = new ForumServer();
            base = server.start();
        }
        clearStatic(AppPreferences.class, "instance");
        clearStatic(AppDatabase.class, "instance");
        clearStatic(App.class, "appComponent");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_forum_url", base).commit();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setDisclaimerAccepted(true);
    }

    @AfterClass
    public static void stopForum() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Logs in through the login screen, as a user does. */
    protected static void login(String user, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_submit).performClick();
        waitFor(activity::isFinishing);
    }

    /** Runs the main looper until the condition holds, while background loads finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The main looper runs first, so a state that its pending work would change is not taken.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
