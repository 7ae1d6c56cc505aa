package com.galverex.unicorn;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.tool.SharedPref;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in-process for the whole run (unicorn.api points at it), each
 * test starts from the seed state, logged out. Retrofit posts its callbacks to the main looper, which runs only
 * while a test idles it: {@link #waitFor} does that until the condition holds. Below: the steps the tests share
 * (logging in as the app does, the Mine tab and its menus, started screens, list rows, dialogs, toasts, SMS codes).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Demo login of the seed: plan H, 服务商, phone, a team, a sub account, an Alipay account, pay password. */
    protected static final String DEMO = "13800000000";
    protected static final String PWD = "123456";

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
        // ConfirmDialog keeps one static instance; a test must not inherit the previous test's one
        ConfirmDialog.instance = null;
        // Glide keeps one instance bound to the application context, and each test has a new application; the old
        // instance is only forgotten, not shut down: a late answer of an earlier test may still load through it.
        // The new one is made at once, under Glide's lock: else an earlier test's picture, still being cut to shape
        // on a Glide thread, would make it for the old application, and a failure there blocks Glide for good
        try {
            Field glide = Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            synchronized (Glide.class) {
                glide.set(null, null);
                Glide.get(RuntimeEnvironment.getApplication());
            }
            // LoadingDialog keeps one static instance too; a screen must not close the last test's dialog
            Field loading = LoadingDialog.class.getDeclaredField("instance");
            loading.setAccessible(true);
            loading.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Lets replies still on their way arrive (about 300 ms of real time, idling the main looper). */
    protected static void settle() {
        long until = System.currentTimeMillis() + 300;
        waitFor("replies", () -> System.currentTimeMillis() > until);
    }

    // ---------------------------------------------------------------- logging in as the app does

    /** Login2 as LoginActivity sends it; the answer. */
    protected static ResultJson login2(String account, String password) throws IOException {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", account);
        params.putParam("password", password);
        params.putParam("type", 0);
        params.putParam("client", 5);
        return Api.getApiService().doPost(params.getParamMap()).execute().body();
    }

    /** A session of the account, got through Login2. */
    protected static String session(String account, String password) throws IOException {
        ResultJson body = login2(account, password);
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        return body.getData();
    }

    /** Logs in as LoginActivity does: Login2, then GetSession and the User fields getUserInfo sets from it. */
    protected static void login(String account, String password) throws IOException {
        User.session = session(account, password);
        loadSession();
    }

    protected static void login(String account) throws IOException {
        login(account, PWD);
    }

    /** A WeChat user met for the first time logs in (OAuthLogin2 registers it, without a phone). */
    protected static void loginWeChatOnly() throws IOException {
        ParameterFactory params = new ParameterFactory("OAuthLogin2");
        params.putParam("nick", "微信新人");
        params.putParam("sex", 2);
        params.putParam("unionid", "oUnionNew");
        params.putParam("openid", "oOpenNew");
        params.putParam("client", 5);
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        User.session = body.getData();
        loadSession();
    }

    /** GetSession and the User fields LoginActivity.getUserInfo sets from it. */
    protected static void loadSession() throws IOException {
        UserInfo userInfo = UserInfo.objectFromData(new Gson().toJson(call("GetSession").getD()));
        User.isLogin = true;
        User.isSetPayPwd = userInfo.isPayPassword();
        User.nickName = userInfo.getNick();
        User.sex = userInfo.getSex() == 0 ? "男" : "女";
        User.experience = userInfo.getExperience();
        User.amount = userInfo.getAmount();
        User.account = userInfo.getAccount();
        User.inviteCode = userInfo.getInvitation();
        User.uid = userInfo.getNumber();
        User.phone = userInfo.getPhone();
        User.planSelect = userInfo.getPlanSelect();
    }

    /** What LoginActivity kept in the preferences after a password login before it kept the session (auto login at the next start). */
    protected static void rememberLogin(String account, String password) {
        SharedPref.put("login_mode", "login_default");
        SharedPref.put("account", account);
        SharedPref.put("pwd", password);
        SharedPref.put("auto_login", true);
    }

    /** A login saved as on a phone where the user logged in before: the preferences and the session ("token"). */
    protected static void savedLogin(String account, String password) throws IOException {
        rememberLogin(account, password);
        SharedPref.put("token", session(account, password));
    }

    /** A server call with the current session; returns the answer. */
    protected static ResultJson call(String code) throws IOException {
        return Api.getApiService().doPost(new ParameterFactory(User.session, code).getParamMap()).execute().body();
    }

    // ---------------------------------------------------------------- the main screen and its Mine tab

    /** MainActivity as the splash starts it, shown and focused (the start-up loads run on first focus). */
    protected static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    }

    /** MainActivity with its Mine tab open; what the start-up started is dropped. */
    protected static ActivityController<MainActivity> mainOnMine() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_radio_button_mine).performClick();
        idleFor(100);
        dropStarted(main.get());
        return main;
    }

    /** The Mine tab once its tool menus and the user's role have loaded (logged in). */
    protected static MainActivity mine() {
        MainActivity main = mainOnMine().get();
        RecyclerView utils = main.findViewById(R.id.recycle_utils);
        waitFor("Mine menus", () -> utils.getAdapter() != null && utils.getAdapter().getItemCount() > 0
                && User.roleCode != null && !User.roleCode.isEmpty());
        dropStarted(main);
        return main;
    }

    /** Taps the Mine tool menu called name and returns the Intent it starts. */
    protected static Intent openMineMenu(String name) {
        MainActivity main = mine();
        settle(); // the other Mine replies (plan settings) too
        RecyclerView utils = main.findViewById(R.id.recycle_utils);
        waitFor("Mine menu " + name, () -> row(utils, name) != null);
        row(utils, name).performClick();
        return started(main);
    }

    // ---------------------------------------------------------------- started screens

    /** Drops the Intents the activity started so far. */
    protected static void dropStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The next Intent the activity started. */
    protected static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** The next Intent the activity started, checked to be for cls. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the next activity that from starts (after a server reply), checked to be cls. */
    protected static Intent nextStarted(Activity from, Class<?> cls) {
        Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the activity of intent, which must be cls. */
    protected static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertNotNull("no Intent", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks view id of from and starts the activity cls that the click started. */
    protected static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return start(shadowOf(from).getNextStartedActivity(), cls);
    }

    // ---------------------------------------------------------------- views, lists, dialogs, toasts

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The activity's list (R.id.recyclerView). */
    protected static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** Lays the view out 1080 pixels wide. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** The list row (a direct child of list, laid out first) holding a TextView whose text is text; null if none. */
    protected static View row(ViewGroup list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row showing text while its list reloads: as after a reload's notify, the row has no position until laid out again. */
    protected static void tapWhileReloading(RecyclerView list, String text) {
        View row = row(list, text);
        list.getAdapter().notifyDataSetChanged();
        row.performClick();
    }

    /** The TextView under v whose text is text; null if none. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text under root (e.g. a dialog's window), laid out first. */
    protected static void tapText(View root, String text) {
        layout(root);
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
    }

    /** Taps the view showing text on the activity (a button of a sheet over it). */
    protected static void tapText(Activity activity, String text) {
        idleFor(100);
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Confirms the alert dialog shown last (its positive button). */
    protected static void confirmAlert() {
        idleFor(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types text into the input dialog shown last (et_input) and confirms it. */
    protected static void typeInDialog(String text) {
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks id and waits for the toast text. */
    protected static void clickForToast(Activity activity, int id, String text) {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(text);
    }

    /** The SMS code the stand-in sent to phone last (what the user reads on the phone). */
    protected static String sms(String phone) {
        waitFor("SMS to " + phone, () -> Backend.smsCode(phone) != null);
        return Backend.smsCode(phone);
    }

    /** A code that is not the one sent. */
    protected static String wrong(String code) {
        return "111111".equals(code) ? "222222" : "111111";
    }
}
