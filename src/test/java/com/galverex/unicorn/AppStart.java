package com.galverex.unicorn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README: {@code mvn -B test -Dtest=AppStart}); not a test, surefire's default pattern skips it.
 * Starts the backend stand-in (AppTest), launches the manifest's launcher activity, follows the splash into the main
 * screen (with window focus: the session restore runs there), opens each of the five tabs, waits for the stand-in's
 * data, writes a PNG of each screen to &lt;build dir&gt;/screens/ and prints the texts shown.
 * <p>
 * A saved login is restored at start, as on a phone where the user logged in before: the account of the system
 * property {@code start.account} (default the seed's demo user 13800000000, password {@code start.password},
 * default 123456); {@code -Dstart.account=} starts logged out. {@code -Dstart.log=true} also prints the app's log.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    private static final int[] TABS = {R.id.main_radio_button_home, R.id.main_radio_button_class,
            R.id.main_radio_button_postage, R.id.main_radio_button_super_member, R.id.main_radio_button_mine};
    private static final String[] NAMES = {"1-home", "2-class", "3-postage", "4-super-member", "5-mine"};

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        String account = System.getProperty("start.account", DEMO);
        if (!TextUtils.isEmpty(account)) {
            savedLogin(account, System.getProperty("start.password", PWD));
        }

        // the launcher activity of the manifest
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        System.out.println("[start] launcher: " + launch.getComponent().getClassName()
                + (TextUtils.isEmpty(account) ? ", logged out" : ", saved login " + account));
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(activityClass(launch), launch).setup();

        // the splash opens the main screen after 1 s
        idleFor(1100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        System.out.println("[start] splash -> " + next.getComponent().getClassName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(activityClass(next), next).setup();
        main.windowFocusChanged(true);
        idleFor(100);
        System.out.println("[start] splash finished: " + splash.get().isFinishing());

        File dir = new File(buildDir(), "screens");
        assertTrue("cannot make " + dir, dir.isDirectory() || dir.mkdirs());
        FragmentActivity activity = (FragmentActivity) main.get();
        for (int i = 0; i < TABS.length; i++) {
            activity.findViewById(TABS[i]).performClick();
            ShadowLooper.idleMainLooper();
            Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(TABS[i]));
            settle(tab);
            File png = new File(dir, NAMES[i] + ".png");
            writePng(activity.getWindow().getDecorView(), png);
            System.out.println("==== " + NAMES[i] + " (" + (tab == null ? "?" : tab.getClass().getSimpleName())
                    + ") -> " + png);
            for (String s : textsShown(activity.getWindow().getDecorView(), tab)) {
                System.out.println("  " + s);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The build directory (parent of test-classes), so that -DbuildDir is honoured. */
    private static File buildDir() throws Exception {
        java.net.URL self = AppStart.class.getResource("AppStart.class");
        if (self == null || !"file".equals(self.getProtocol())) {
            return new File("target");
        }
        // <build dir>/test-classes/com/galverex/unicorn/AppStart.class
        File dir = new File(self.toURI());
        for (int i = 0; i < 5; i++) {
            dir = dir.getParentFile();
        }
        return dir;
    }

    /**
     * Runs the main looper until the tab shows its data (a filled list or its empty view, the images loaded, no
     * spinner) and nothing changes on screen for a while; gives up after 8 s.
     */
    private static void settle(Fragment tab) {
        idleFor(1100); // the home tab starts its refresh after a second
        long deadline = System.currentTimeMillis() + 8000;
        String last = "";
        long stableSince = System.currentTimeMillis();
        int stableRounds = 0;
        while (System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20); // the stand-in and the image loads run in real time
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            idleFor(50);
            ShadowLooper.idleMainLooper();
            View root = tab == null ? null : tab.getView();
            String now = root == null ? "" : signature(root);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
                stableRounds = 0;
            } else if (root != null && ++stableRounds >= 10 && System.currentTimeMillis() - stableSince > 500
                    && loaded(root)) {
                return; // unchanged for 0.5 s of the app's clock (shorter than a banner turn) and of real time
            }
        }
        System.out.println("[start] (gave up waiting for " + (tab == null ? "the tab" : tab.getClass().getSimpleName())
                + ")");
    }

    private static boolean loaded(View root) {
        List<View> all = views(root, v -> true);
        for (View v : all) {
            if (v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing()
                    || v instanceof SmartRefreshLayout && ((SmartRefreshLayout) v).isRefreshing()) {
                return false;
            }
        }
        return true;
    }

    private static String signature(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root, View::isShown)) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('|');
            } else if (v instanceof ImageView) {
                sb.append(((ImageView) v).getDrawable() != null).append('|');
            } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                sb.append('#').append(((RecyclerView) v).getAdapter().getItemCount()).append('|');
            }
        }
        return sb.toString();
    }

    private static List<View> views(View root, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        if (which.test(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(views(g.getChildAt(i), which));
            }
        }
        return out;
    }

    /**
     * The texts of the TextViews (buttons too) visible on screen, in layout order; of the tab screens only the open
     * one (another may lie under it).
     */
    private static List<String> textsShown(View decor, Fragment tab) {
        List<String> out = new ArrayList<>();
        Rect r = new Rect();
        View container = decor.findViewById(R.id.main_fragment_container);
        for (View v : views(decor, v -> v.isShown() && (tab == null || !inOtherTab(v, container, tab.getView())))) {
            if (v instanceof TextView && v.getGlobalVisibleRect(r)) {
                String t = ((TextView) v).getText().toString().trim().replace('\n', ' ');
                if (!t.isEmpty()) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    private static boolean inOtherTab(View v, View container, View open) {
        for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() == container) {
                return p != open;
            }
        }
        return false;
    }

    private static void writePng(View decor, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // a first frame starts the images' cross-fades (they run on draw), the second shows them done
        decor.draw(new Canvas(bitmap));
        idleFor(500);
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
