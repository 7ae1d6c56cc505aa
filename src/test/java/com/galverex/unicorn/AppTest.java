package com.galverex.unicorn;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.global.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the backend stand-in runs in-process for the whole run (unicorn.api points at it), each
 * test starts from the seed state, logged out. Retrofit posts its callbacks to the main looper, which runs only
 * while a test idles it: {@link #waitFor} does that until the condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        int port = Backend.start(0);
        System.setProperty("unicorn.api", "http://127.0.0.1:" + port + "/");
        // the Taobao description host answered by the stand-in
        System.setProperty("unicorn.taobao.h5api", "http://127.0.0.1:" + port + "/ext/h5api.m.taobao.com/");
    }

    @Before
    public void freshState() {
        Backend.reset();
        User.clear();
    }

    /** Idles the main looper until the condition holds; fails after 5 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The text of a TextView of the activity. */
    protected static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Runs the main looper for a while (e.g. for posted delays). */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
