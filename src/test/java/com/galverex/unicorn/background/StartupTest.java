/*
 * Drives the app from a fresh MainActivity start through session restore, the push alias and
 * pushed messages, the app update, the clipboard search and the user-state broadcasts. Each test
 * first prepares shared state such as SharedPref keys, Backend data, the push server flag or the
 * clipboard, then starts the main screen and waits for background work with waitFor before
 * asserting. User and SharedPref hold state shared across these flows, so tests read back the
 * token, the alias and the auto_login flag. The update tests find the download folder by
 * reflection and take the install Intent from the activities the application started.
 */
package com.galverex.unicorn.background;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.coupon.SearchGoodsActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.SharedPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J64-J68: session restore, push, update, clipboard search and the user-state broadcasts, from the app's start. */
public class StartupTest extends AppTest {

    /**
     * The Robolectric application, used to send broadcasts, reach system services and read the
     * activities it started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The text of R.id.user_phone, which the tests expect to hold the nickname when logged in and
     * the login prompt when not.
     */
    static String shownUser(MainActivity m) {
        return text(m, R.id.user_phone);
    }

    // ---------------------------------------------------------------- J64 session restore

    @Test
    public void storedTokenRestoresTheSessionAtStart() throws Exception {
        // Only a stored session token before start; the app must restore the account, a non-empty
        // uid and the login flag from it.
        SharedPref.put("token", session(DEMO, PWD));
        MainActivity m = startMain().get();
        waitFor("session restored", () -> DEMO.equals(User.account) && "演示用户".equals(shownUser(m)));
        assertTrue(User.isLogin);
        assertFalse(User.uid.isEmpty());
    }

    @Test
    public void noTokenWithAutoLoginLogsInAgainFromTheStoredAccount() {
        // No token, only remembered credentials: the start must log in again and store the new
        // session under token.
        rememberLogin(DEMO, PWD);
        MainActivity m = startMain().get();
        waitFor("auto login", () -> "演示用户".equals(shownUser(m)));
        assertTrue(User.isLogin);
        // The session held by User must be the one written back to SharedPref.
        assertEquals(User.session, SharedPref.get("token", ""));
    }

    @Test
    public void endedSessionLogsInAgainSilentlyAndAWrongStoredPasswordDoesNot() {
        rememberLogin(DEMO, PWD);
        // An ended token plus remembered credentials: the app is expected to log in again without
        // a prompt and replace the token.
        SharedPref.put("token", "ended-session");
        MainActivity m = startMain().get();
        waitFor("silent re-login", () -> "演示用户".equals(shownUser(m)));
        assertNotEquals("ended-session", SharedPref.get("token", ""));

        // Clears the user and the token so the second start begins logged out, this time with a
        // wrong stored password.
        User.clear();
        SharedPref.put("token", "");
        rememberLogin(DEMO, "654321");
        // The toast count is taken before the start so the wait below only ends on a new toast,
        // the refusal.
        int toasts = ShadowToast.shownToastCount();
        startMain();
        waitFor("login refused", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(User.isLogin);
        assertEquals("", SharedPref.get("token", ""));
    }

    // ---------------------------------------------------------------- J65 push

    @Test
    public void pushAliasIsTheAccountAndIsRetriedAfterATimeout() throws Exception {
        SharedPref.put("token", session(DEMO, PWD));
        // The push server is unreachable first, so the first alias attempt cannot succeed.
        JPushInterface.setServerReachable(false);
        try {
            startMain();
            waitFor("session restored", () -> DEMO.equals(User.account));
            ShadowLooper.idleMainLooper();
            assertEquals("", SharedPref.get("jpush_alia", "")); // 6002: nothing stored yet
            JPushInterface.setServerReachable(true);
            // A minute of looper time lets a retry scheduled within it run once the server is
            // reachable again; the alias is then stored under jpush_alia.
            idleFor(60_000);
            waitFor("alias set on retry", () -> DEMO.equals(SharedPref.get("jpush_alia", "")));
        } finally {
            // Reachability is set on JPushInterface itself, not on this test, so it is restored
            // even when an assertion fails.
            JPushInterface.setServerReachable(true);
        }
    }

    @Test
    public void pushedMessageBecomesANotificationThatOpensTheMainScreen() {
        // setPackage makes the broadcast explicit, so it is delivered to the app's own receiver.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "今日好券已更新"));
        ShadowLooper.idleMainLooper();
        // The notification is looked up by id 1; the test expects a pushed message to be posted
        // under that id.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull(n);
        assertEquals("猫指导", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今日好券已更新", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // An opened notification must start MainActivity as a new task and pass its extra through
        // unchanged.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"page\":\"home\"}"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("{\"page\":\"home\"}", opened.getStringExtra("cn.jpush.android.EXTRA"));
    }

    // ---------------------------------------------------------------- J66 update

    /** The next started ACTION_VIEW activity (the permission request at start is another one), or null. */
    private Intent startedView() {
        // Each getNextStartedActivity call consumes one started Intent, so any non-VIEW ones
        // skipped here are gone for later checks.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** Starts the app with a newer release published, taps Update and returns the install Intent. */
    private Intent updateAndInstall(boolean streamed) throws Exception {
        // The download folder comes from MainActivity's private static PATH_DOWNLOADAPK by
        // reflection, and external storage is pointed at its parent so the download lands there.
        Field f = MainActivity.class.getDeclaredField("PATH_DOWNLOADAPK");
        f.setAccessible(true);
        File dir = new File((String) f.get(null));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir.getParent()));
        // Removes a file left by an earlier run, so the length check below measures this download.
        new File(dir, "unicorn-1.0.apk").delete();
        // streamed is true only for the download without a content length.
        Backend.publishVersion("1.1", streamed);

        MainActivity m = startMain().get();
        waitFor("update offer", () -> m.getFragmentManager().findFragmentByTag("UpdateDialog") != null);
        // Idles the looper so the dialog fragment has built its dialog before getDialog is read.
        ShadowLooper.idleMainLooper();
        Dialog offer = ((DialogFragment) m.getFragmentManager().findFragmentByTag("UpdateDialog")).getDialog();
        assertEquals("1.1", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
        offer.findViewById(R.id.btn_update).performClick();

        Intent[] install = new Intent[1];
        // The assignment inside the condition keeps the Intent that ended the wait.
        waitFor("install", () -> (install[0] = startedView()) != null);
        assertEquals(262144, new File(dir, "unicorn-1.0.apk").length());
        return install[0];
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalledThroughTheFileProvider() throws Exception {
        Intent install = updateAndInstall(false);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.galverex.unicorn.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog shown; it must have reached 100 by the time the install
        // started.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                progress = (ProgressDialog) d;
            }
        }
        assertEquals(100, progress.getProgress());

        // A second start with the file already present must offer install, hide the update button
        // and reuse the same Uri.
        MainActivity again = startMain().get(); // downloaded already: the offer is to install
        waitFor("install offer", () -> again.getFragmentManager().findFragmentByTag("UpdateDialog") != null);
        ShadowLooper.idleMainLooper();
        Dialog offer = ((DialogFragment) again.getFragmentManager().findFragmentByTag("UpdateDialog")).getDialog();
        assertEquals(View.GONE, offer.findViewById(R.id.btn_update).getVisibility());
        offer.findViewById(R.id.btn_install).performClick();
        assertEquals(install.getData(), startedView().getData());
    }

    @Test
    public void updateOfferRestoredWithTheScreenAnswersATap() throws Exception {
        Backend.publishVersion("1.1", false);
        ActivityController<MainActivity> main = startMain();
        waitFor("update offer", () -> main.get().getFragmentManager().findFragmentByTag("UpdateDialog") != null);
        ShadowLooper.idleMainLooper();
        main.recreate(); // a rotation: the offer comes back without the screen's listener
        // The restored dialog is looked up by its tag on the recreated activity's fragment
        // manager.
        DialogFragment restored = (DialogFragment) main.get().getFragmentManager().getFragments().stream()
                .filter(f -> "UpdateDialog".equals(f.getTag())).findFirst().get();
        // Both taps on the restored dialog must work without the old screen's listener and must
        // end with the dialog removed.
        restored.getDialog().findViewById(R.id.btn_update).performClick();
        restored.getDialog().findViewById(R.id.tv_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(restored.isAdded());
    }

    @Test
    public void downloadWithoutContentLengthStillCompletes() throws Exception {
        Intent install = updateAndInstall(true);
        assertEquals("com.galverex.unicorn.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() {
        Backend.seed("version", "{\"version\":\"1.1\",\"file\":\"release/unicorn-1.1.apk\"}"); // answers 404
        MainActivity m = startMain().get();
        waitFor("update offer", () -> m.getFragmentManager().findFragmentByTag("UpdateDialog") != null);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) m.getFragmentManager().findFragmentByTag("UpdateDialog")).getDialog()
                .findViewById(R.id.btn_update).performClick();
        // Waits for the failure toast; the latest dialog must then be the progress dialog, no
        // longer showing.
        waitForToast("下载失败，请重试");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }

    // ---------------------------------------------------------------- J67 clipboard search

    @Test
    public void copiedTextOffersASearchOnTheChosenPlatformOnce() {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copied text holds a title between 【 and 】; the offer must show only that title.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "复制这段描述【碎花雪纺连衣裙】打开手机淘宝"));
        ActivityController<MainActivity> c = startMain();
        MainActivity m = c.get();
        ShadowLooper.idleMainLooper();
        // The clipboard offer dialog is tagged "MainActivity".
        DialogFragment offer = (DialogFragment) m.getFragmentManager().findFragmentByTag("MainActivity");
        assertNotNull(offer);
        assertEquals("碎花雪纺连衣裙", ((TextView) offer.getDialog().findViewById(R.id.tv_clip_title)).getText().toString());
        offer.getDialog().findViewById(R.id.action_search_pdd).performClick();
        Intent search = started(m, SearchGoodsActivity.class);
        assertEquals("碎花雪纺连衣裙", search.getStringExtra("search_key"));
        // search_type 2 is what the PDD search button sends.
        assertEquals(2, search.getIntExtra("search_type", 0));
        ShadowLooper.idleMainLooper();

        c.pause().resume(); // the same text is not offered again
        ShadowLooper.idleMainLooper();
        assertNull(m.getFragmentManager().findFragmentByTag("MainActivity"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "x")); // shorter than 2 characters
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(m.getFragmentManager().findFragmentByTag("MainActivity"));
    }

    // ---------------------------------------------------------------- J68 user-state broadcasts

    @Test
    public void userStateBroadcastsReachTheMineScreen() throws Exception {
        // A stored login lets the start log in on its own; the wait ends when the nickname shows.
        savedLogin(DEMO, PWD);
        MainActivity m = startMain().get();
        waitFor("logged in", () -> "演示用户".equals(shownUser(m)));

        User.nickName = "改过的昵称";
        // User.nickName is changed before the refresh broadcast, which the screen must pick up and
        // show.
        User.sendRefreshUserBroadcast(m);
        // A collect broadcast in between must not disturb the shown name.
        User.sendCollectCouponBroadcast(m, "coupon-1");
        ShadowLooper.idleMainLooper();
        assertEquals("改过的昵称", shownUser(m));

        // Logout must clear the login flag, empty the token and turn auto_login off, so the next
        // start does not log in again.
        User.sendLogoutUserBroadcast(m);
        ShadowLooper.idleMainLooper();
        assertEquals("点击头像登录", shownUser(m));
        assertFalse(User.isLogin);
        assertEquals("", SharedPref.get("token", ""));
        assertFalse(SharedPref.get("auto_login", true));
    }
}
