package com.galverex.unicorn.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.util.UploadImgManagr;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the account tests: the main screen's Mine tab, a login through the app's own calls, typing,
 * following started Intents, toasts, and reading an SMS code as the user reads the phone.
 */
abstract class AccountScreens extends AppTest {

    /** Demo login of the seed (plan H, has a phone, no referrer). */
    static final String DEMO = "13800000000";
    static final String PWD = "123456";

    @Before
    public void noSharedSingletons() {
        // ConfirmDialog and UploadImgManagr keep a static instance; a test must not inherit the last test's one
        ConfirmDialog.instance = null;
        UploadImgManagr.instance(null).clear();
    }

    /** MainActivity with its Mine tab open. */
    static ActivityController<MainActivity> mainOnMine() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_radio_button_mine).performClick();
        idleFor(100);
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // drop what the start-up started
        }
        return main;
    }

    /** Login2 as LoginActivity sends it, then GetSession and the User fields LoginActivity.getUserInfo sets. */
    static void login(String account, String password) throws IOException {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", account);
        params.putParam("password", password);
        params.putParam("type", 0);
        params.putParam("client", 5);
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        User.session = body.getData();
        loadSession();
    }

    /** A WeChat user met for the first time logs in (OAuthLogin2 registers it, without a phone). */
    static void loginWeChatOnly() throws IOException {
        ParameterFactory params = new ParameterFactory("OAuthLogin2");
        params.putParam("nick", "微信新人");
        params.putParam("sex", 2);
        params.putParam("unionid", "oUnionNew");
        params.putParam("openid", "oOpenNew");
        params.putParam("client", 5);
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertTrue(body.getMsg(), body.isSuccess());
        User.session = body.getData();
        loadSession();
    }

    /** GetSession and the User fields LoginActivity.getUserInfo sets from it. */
    static void loadSession() throws IOException {
        ResultJson session = Api.getApiService().doPost(new ParameterFactory(User.session, "GetSession").getParamMap())
                .execute().body();
        UserInfo userInfo = UserInfo.objectFromData(new Gson().toJson(session.getD()));
        User.isLogin = true;
        User.nickName = userInfo.getNick();
        User.sex = userInfo.getSex() == 0 ? "男" : "女";
        User.account = userInfo.getAccount();
        User.inviteCode = userInfo.getInvitation();
        User.uid = userInfo.getNumber();
        User.phone = userInfo.getPhone();
    }

    /** The settings screen, opened from the Mine tab of the main screen (logged in). */
    static UserSettingActivity settings() {
        return open(mainOnMine().get(), R.id.tv_setting, UserSettingActivity.class);
    }

    /** A server call with the current session; returns the answer. */
    static ResultJson call(String code) throws IOException {
        return Api.getApiService().doPost(new ParameterFactory(User.session, code).getParamMap()).execute().body();
    }

    /** Starts the activity of intent, which must be cls. */
    static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertNotNull("no Intent", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks view id of from and returns the Intent the click started. */
    static Intent clickStarts(Activity from, int id) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Clicks view id of from and starts the activity cls that the click started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return start(shadowOf(from).getNextStartedActivity(), cls);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks id and waits for the toast text. */
    static void clickForToast(Activity activity, int id, String text) {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(text);
    }

    /** The SMS code the stand-in sent to phone last (what the user reads on the phone). */
    static String sms(String phone) {
        waitFor("SMS to " + phone, () -> Backend.smsCode(phone) != null);
        return Backend.smsCode(phone);
    }

    /** Lets replies still on their way arrive (about 300 ms of real time, idling the main looper). */
    static void settle() {
        long until = System.currentTimeMillis() + 300;
        waitFor("replies", () -> System.currentTimeMillis() > until);
    }

    /** Waits for the next activity that from starts (after a server reply) and returns its Intent, checked against cls. */
    static Intent nextStarted(Activity from, Class<?> cls) {
        Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Taps the view showing text (a button of a sheet or dialog over activity). */
    static void tapText(Activity activity, String text) {
        idleFor(100);
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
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

    /** The row (a direct child of list) holding a TextView whose text is text; null if none. */
    static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A code that is not the one sent. */
    static String wrong(String code) {
        return "111111".equals(code) ? "222222" : "111111";
    }

    static void waitForFinish(Activity activity) {
        waitFor(activity.getClass().getSimpleName() + " closes", activity::isFinishing);
    }
}
