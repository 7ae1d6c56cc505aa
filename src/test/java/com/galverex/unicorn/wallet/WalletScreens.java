package com.galverex.unicorn.wallet;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the wallet and member-grade tests: a login (or a registration) through the app's own calls, the
 * Mine tab's menus, started Intents, dialogs, list texts and toasts.
 */
abstract class WalletScreens extends AppTest {

    /** Seed demo: plan H, 服务商, phone, an Alipay account bound, pay password 123456, settled rebates. */
    static final String DEMO = "13800000000";
    /** Seed: plan D, User_Common. */
    static final String PLAN_D = "13800000001";
    /** Seed: plan H, 普通会员, phone, no Alipay account. */
    static final String MEMBER = "13900000001";
    static final String PWD = "123456";

    @Before
    public void noSharedConfirmDialog() {
        // ConfirmDialog keeps one static instance; a test must not inherit the previous test's one
        ConfirmDialog.instance = null;
    }

    static ResultJson post(ParameterFactory params) throws IOException {
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        return body;
    }

    /** Login2 as LoginActivity.postParams sends it, then GetSession and the User fields getUserInfo sets. */
    static void login(String account) throws IOException {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", account);
        params.putParam("password", PWD);
        params.putParam("type", 0);
        params.putParam("client", 5);
        User.session = post(params).getData();
        loadSession();
    }

    /** A new member of the given plan registers by phone (RegisterActivity, RegisterTwoActivity) and is logged in. */
    static void register(String phone, String plan, String invitation) throws IOException {
        Backend.seed("defaultPlan", "\"" + plan + "\"");
        ParameterFactory send = new ParameterFactory("RegisterSMSSend");
        send.putParam("data", "");
        send.putParam("invitation", invitation);
        send.putParam("account", phone);
        send.putParam("password", PWD);
        send.putParam("type", 0);
        post(send);
        ParameterFactory complete = new ParameterFactory("RegisterSMSComplete");
        complete.putParam("account", phone);
        complete.putParam("code", Backend.smsCode(phone));
        User.session = post(complete).getData();
        loadSession();
    }

    static void loadSession() throws IOException {
        UserInfo userInfo = UserInfo.objectFromData(new Gson().toJson(
                post(new ParameterFactory(User.session, "GetSession")).getD()));
        User.isLogin = true;
        User.isSetPayPwd = userInfo.isPayPassword();
        User.nickName = userInfo.getNick();
        User.experience = userInfo.getExperience();
        User.amount = userInfo.getAmount();
        User.account = userInfo.getAccount();
        User.inviteCode = userInfo.getInvitation();
        User.uid = userInfo.getNumber();
        User.phone = userInfo.getPhone();
        User.planSelect = userInfo.getPlanSelect();
    }

    /** MainActivity with its Mine tab open, once the tool menus (and the user's role) have loaded. */
    static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radio_button_mine).performClick();
        RecyclerView utils = main.findViewById(R.id.recycle_utils);
        waitFor("Mine menus", () -> utils.getAdapter() != null && utils.getAdapter().getItemCount() > 0
                && User.roleCode != null && !User.roleCode.isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start-up started
        }
        return main;
    }

    /** Taps the Mine tool menu called menuName and returns the Intent it starts. */
    static Intent openFromMine(String menuName) {
        MainActivity main = mine();
        settle(); // the other Mine replies (plan settings) too
        View row = row(main.findViewById(R.id.recycle_utils), menuName);
        assertNotNull("no Mine menu " + menuName, row);
        row.performClick();
        return started(main);
    }

    static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Waits for the next activity that from starts (after a server reply). */
    static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity of intent, which must be cls. */
    static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertNotNull("no Intent", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list row (a direct child of list) holding a TextView whose text is text; null if none. */
    static View row(ViewGroup list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** The texts of all TextViews under v (laid out first when it is a list). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the rows a list shows. */
    static List<String> listTexts(Activity activity, int id) {
        View list = activity.findViewById(id);
        layout(list);
        return texts(list);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks id and waits for the toast text. */
    static void clickForToast(Activity activity, int id, String text) {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(text);
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the stand-in sent to phone last (what the user reads on the phone). */
    static String sms(String phone) {
        waitFor("SMS to " + phone, () -> Backend.smsCode(phone) != null);
        return Backend.smsCode(phone);
    }

    /** The shown android.app.DialogFragment of activity with that tag (waits for it). */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity activity, String tag) {
        waitFor("dialog " + tag, () -> {
            activity.getFragmentManager().executePendingTransactions();
            DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the view showing text under root (e.g. a dialog's window), laid out first. */
    static void tapText(View root, String text) {
        layout(root);
        View v = find(root, text);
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

    /** Lets replies still on their way arrive (about 300 ms of real time, idling the main looper). */
    static void settle() {
        long until = System.currentTimeMillis() + 300;
        waitFor("replies", () -> System.currentTimeMillis() > until);
    }
}
