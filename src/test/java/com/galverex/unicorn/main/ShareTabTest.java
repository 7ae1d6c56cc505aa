/*
 * Tests the invite poster of the super-member tab and of SuperMemberActivity. The poster image
 * loads, and scrolling down shows the share button. Once the private shareBitmap field, read by
 * reflection, is set, the share sheet offers two targets and hands the picture to the WeChat SDK,
 * which is detected through its log tag. Other tests cover the sheet coming back after recreate,
 * the poster loading after a later login through pause/resume or stop/restart, the logged-out path
 * to login, and a share reply that arrives after the screen is destroyed showing no toast.
 */
package com.galverex.unicorn.main;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.SuperMemberActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.fragment.ShareFragment;
import com.galverex.unicorn.global.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The super-member tab (J9) and its twin screen SuperMemberActivity: the invite poster, shared to WeChat. */
public class ShareTabTest extends MainScreens {

    private static View openShareTab(MainActivity main) {
        main.findViewById(R.id.main_radio_button_super_member).performClick();
        idleFor(100); // shown and laid out
        View screen = tab(main, R.id.main_radio_button_super_member).getView();
        // the share button appears once the poster is scrolled down
        ScrollView scroll = screen.findViewById(R.id.share_scroll_view);
        View share = screen.findViewById(R.id.share_button);
        // The share button starts GONE and must become VISIBLE from the scroll alone.
        assertEquals(View.GONE, share.getVisibility());
        scrollDownThePoster(scroll);
        assertEquals(View.VISIBLE, share.getVisibility());
        return share;
    }

    /** Waits for the poster picture (loaded by Glide, in place of the white placeholder), then scrolls down. */
    private static void scrollDownThePoster(ScrollView scroll) {
        ImageView poster = (ImageView) scroll.getChildAt(0);
        // A ColorDrawable is treated as the placeholder, so any other drawable means the picture
        // has arrived.
        waitFor("poster picture", () -> poster.getDrawable() != null && !(poster.getDrawable() instanceof ColorDrawable));
        idleFor(100); // laid out again
        // A scroll of 500 px is taken as far enough for the share button to show.
        scroll.scrollTo(0, 500);
    }

    private static Object shareBitmap(MainActivity main) {
        try {
            // shareBitmap is private, so reflection reads it; if the field is renamed, the test
            // fails with an AssertionError rather than skipping the check.
            Field f = ShareFragment.class.getDeclaredField("shareBitmap");
            f.setAccessible(true);
            // The field is read from the tab's fragment, which must be a ShareFragment for get to
            // succeed.
            return f.get(tab(main, R.id.main_radio_button_super_member));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void posterIsSharedToWeChatFriends() throws Exception {
        savedLogin(DEMO, PWD);
        MainActivity main = startMain().get();
        // The test waits for the saved login to restore a non-empty User.uid before opening the
        // tab.
        waitFor("session restored", () -> User.uid != null && !User.uid.isEmpty());
        View share = openShareTab(main);
        waitFor("share picture (GetWeChatShare)", () -> shareBitmap(main) != null);

        share.performClick();
        idleFor(10);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView targets = sheet.findViewById(R.id.gridView);
        assertEquals(2, targets.getAdapter().getCount()); // 微信好友, 朋友圈
        // Logs are cleared just before the tap, so the sendReq check sees only this share.
        ShadowLog.clear();
        // A null view with id 0 is enough to fire the grid's item listener for position 0.
        targets.performItemClick(null, 0, 0);
        idleFor(2000); // the sheet turns away, then shares
        assertFalse(sheet.isShowing());
        // The absence of the image-failure toast shows that the bitmap reached the share step.
        assertNotEquals("图片加载失败！", ShadowToast.getTextOfLatestToast());
        // Any log whose tag starts with MicroMsg and whose message contains sendReq counts as the
        // request.
        assertTrue("the WeChat SDK got the request", ShadowLog.getLogs().stream()
                .anyMatch(l -> l.tag.startsWith("MicroMsg") && l.msg.contains("sendReq")));
    }

    private static void waitForSharePicture(SuperMemberActivity screen) {
        waitFor("share picture", () -> {
            try {
                // Same reflection as shareBitmap, but on the activity class, whose field has the
                // same name.
                Field f = SuperMemberActivity.class.getDeclaredField("shareBitmap");
                f.setAccessible(true);
                return f.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void superMemberScreenIsTheSamePoster() throws Exception {
        // the goods detail starts it for normal members (btn_to_super)
        savedLogin(DEMO, PWD);
        startMain();
        waitFor("session restored", () -> User.uid != null && !User.uid.isEmpty());
        SuperMemberActivity screen = Robolectric.buildActivity(SuperMemberActivity.class).setup().get();
        ScrollView scroll = screen.findViewById(R.id.share_scroll_view);
        View share = screen.findViewById(R.id.share_button);
        scrollDownThePoster(scroll);
        assertEquals(View.VISIBLE, share.getVisibility());
        idleFor(10);
        waitForSharePicture(screen);
        share.performClick();
        idleFor(10);
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        targets.performItemClick(null, 1, 1); // 朋友圈
        idleFor(2000);
        assertNotEquals("图片加载失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSheetRestoredWithTheScreenClosesOnATarget() throws Exception {
        login(DEMO, PWD);
        // The screen is built directly after login, with no main screen running.
        ActivityController<SuperMemberActivity> screen = Robolectric.buildActivity(SuperMemberActivity.class).setup();
        screen.get().findViewById(R.id.share_button).performClick();
        idleFor(10);
        screen.recreate(); // a rotation: the sheet comes back without the screen's listener
        idleFor(10);
        // The sheet is a framework DialogFragment tagged ShareDialog, found again in the recreated
        // activity's fragment manager.
        DialogFragment sheet = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("ShareDialog");
        ((GridView) sheet.getDialog().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        idleFor(2000); // the sheet turns away
        // No longer added means the sheet dismissed itself even without the screen's listener.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void superMemberScreenOpenedLoggedOutSharesAfterLoggingIn() throws Exception {
        // The screen is built logged out; the login that follows stands for the login screen.
        ActivityController<SuperMemberActivity> c = Robolectric.buildActivity(SuperMemberActivity.class).setup();
        login(DEMO); // on the login screen the share button opened
        // pause and resume alone must start the poster load.
        c.pause().resume();
        waitForSharePicture(c.get());
    }

    @Test
    public void loggedOutShareAsksToLogIn() {
        MainActivity main = startMain().get();
        openShareTab(main).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void posterLoadsWhenTheUserComesBackLoggedIn() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        openShareTab(main).performClick();
        started(main, LoginActivity.class);
        // Stopping before the login and restarting after it mirror leaving for the login screen
        // and coming back.
        controller.pause().stop();
        login(DEMO, PWD); // on the login screen
        controller.restart().resume();
        waitFor("share picture", () -> shareBitmap(main) != null);
    }

    @Test
    public void shareLinkComingAfterTheScreenClosedIsDropped() throws Exception {
        savedLogin(DEMO, PWD);
        ActivityController<MainActivity> controller = startMain();
        waitFor("session restored", () -> User.uid != null && !User.uid.isEmpty());
        controller.get().findViewById(R.id.main_radio_button_super_member).performClick();
        controller.get().getSupportFragmentManager().executePendingTransactions(); // GetWeChatShare sent
        // Toasts are reset, so any counted later can come only from the late reply.
        ShadowToast.reset();
        // The screen is destroyed while the reply is pending; settle then lets that reply arrive.
        controller.pause().stop().destroy();
        settle();
        // Zero toasts shows the late reply was dropped.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
