/*
 * Robolectric tests of the app's launch and main screen: SplashActivity hands off to MainActivity,
 * the bottom tabs, the back-key exit dialog and the runtime permission request. The launcher test
 * drives the clock by hand to pin down when the splash starts the main screen. It then builds
 * MainActivity from the exact intent the splash started, and checks that the splash closes only
 * when the main window first gets focus. The other tests start the main screen through startMain
 * from the base class. Two kinds of state outlive a single screen: the static
 * ShareUtils.WX_APP_ID, and permissions granted on the application's shadow.
 */
package com.galverex.unicorn.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.SplashActivity;
import com.galverex.unicorn.fragment.ClassifyFragment;
import com.galverex.unicorn.fragment.HomeFragment;
import com.galverex.unicorn.fragment.MineFragment;
import com.galverex.unicorn.fragment.PostageFragment;
import com.galverex.unicorn.fragment.ShareFragment;
import com.galverex.unicorn.util.PermissionUtil;
import com.galverex.unicorn.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (J1), the bottom tabs (J2), the exit confirmation (J3) and the permission request (J4). */
public class StartTest extends MainScreens {

    @Test
    public void launcherOpensTheMainScreenAfterOneSecond() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher entry, so the assertion after it
        // checks that SplashActivity is what the launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();

        // The 900 ms and 200 ms steps bracket the one-second delay: nothing may be started at 900
        // ms, and MainActivity must be started by 1100 ms.
        idleFor(900);
        // peek does not consume the pending intent, so the later started() call can still read it.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        idleFor(200);
        Intent next = started(splash.get(), MainActivity.class);

        // The main screen is built from the intent the splash produced, so any extras the splash
        // sets reach it unchanged.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Starting the main screen alone must leave the splash running; only the focus event
        // simulated on the next line may finish it.
        assertFalse(splash.get().isFinishing());
        main.windowFocusChanged(true);
        assertTrue("the splash closes on the main screen's first focus", splash.get().isFinishing());

        // the home tab is the first screen, its feed comes from the stand-in
        assertTrue(((RadioButton) main.get().findViewById(R.id.main_radio_button_home)).isChecked());
        Fragment home = tab(main.get(), R.id.main_radio_button_home);
        assertTrue(home instanceof HomeFragment);
        // Gives the home feed's request time to run; the feed then fills asynchronously, so its
        // item count is polled rather than asserted once.
        idleFor(1000);
        RecyclerView feed = home.getView().findViewById(R.id.recyclerView);
        waitFor("home feed", () -> items(feed) > 0);
    }

    @Test
    public void startLoadsTheWeChatAppId() {
        startMain();
        // The static field is set asynchronously during start, so the test polls until it holds
        // the expected value.
        waitFor("WeChat app id", () -> "wxd0a1b2c3d4e5f6a7".equals(ShareUtils.WX_APP_ID));
    }

    @Test
    public void bottomTabsShowOneScreenEachWithItsStatusBar() {
        MainActivity main = startMain().get();
        // at start Home shows alone: Mine, added first, is hidden under it
        assertTrue(tab(main, R.id.main_radio_button_home).isVisible());
        // Mine's fragment already exists but is hidden, so tab() returns it non-null here.
        assertTrue(tab(main, R.id.main_radio_button_mine).isHidden());
        // Both arrays are read by the same index: tabs[i] must open a fragment of class
        // screens[i]. The order visits every tab once and ends on Home.
        int[] tabs = {R.id.main_radio_button_class, R.id.main_radio_button_postage,
                R.id.main_radio_button_super_member, R.id.main_radio_button_mine, R.id.main_radio_button_home};
        Class<?>[] screens = {ClassifyFragment.class, PostageFragment.class, ShareFragment.class, MineFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The short idle lets the fragment transaction from the click commit before the
            // fragments are inspected.
            idleFor(10);
            assertTrue(screens[i].isInstance(tab(main, tabs[i])));
            for (int other : tabs) {
                Fragment f = tab(main, other);
                // A fragment must be visible exactly when it belongs to the clicked tab; its tag
                // serves as the failure message. A tab not yet opened gives null, which only
                // passes when that tab is not the selected one. After the first click, for
                // example, Classify is visible, Postage and the member tab are still null, and
                // Mine and Home are hidden.
                assertEquals(f == null ? "" : f.getTag(), other == tabs[i], f != null && f.isVisible());
            }
            // dark status-bar text on the light tabs, light text over the home page's header
            boolean darkText = (main.getWindow().getDecorView().getSystemUiVisibility()
                    & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
            // The light-status-bar flag must be set on every tab except Home, and cleared on Home.
            assertEquals(tabs[i] != R.id.main_radio_button_home, darkText);
        }
        main.findViewById(R.id.main_radio_button_class).performClick();
        idleFor(10);
        // Going back to the first tab must show a ClassifyFragment again and leave it visible.
        assertTrue("made once, shown again", screens[0].isInstance(tab(main, tabs[0])) && tab(main, tabs[0]).isVisible());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = startMain().get();
        // True means the back key was consumed and turned into the dialog, rather than closing the
        // activity straight away.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleFor(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The message and the positive button text are compared as exact strings, so any change to
        // the wording breaks this test.
        assertEquals("您确定要退出吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // 取消 keeps the app open (退出 ends the process: System.exit, not run here)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertFalse(dialog.isShowing());
        // After the dialog is cancelled the main screen must still be open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void startAsksForStorageAndPhonePermissionsOnlyWhenMissing() {
        MainActivity main = startMain().get();
        // The shadow records the last requestPermissions call made by the activity; the request
        // code must be the app's own.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(PermissionUtil.REQUEST_CODE_PERMISSION, asked.requestCode);
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // assertArrayEquals checks the order as well, so all three permissions must be requested
        // in a single call, in this order.
        assertArrayEquals(all, asked.requestedPermissions);

        // Once all three are granted on the application, a freshly started main screen must make
        // no request at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        assertNull(shadowOf(startMain().get()).getLastRequestedPermission());
    }
}
