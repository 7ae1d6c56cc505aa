package com.galverex.unicorn.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.global.User;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the team tests: log in as LoginActivity does, open a Mine tab menu, follow a started Intent,
 * find list rows by their text.
 */
abstract class TeamScreens extends AppTest {

    /** Demo login of the seed: plan H, 服务商, with a team. */
    static final String DEMO = "13800000000";

    @Before
    public void noSharedConfirmDialog() {
        // ConfirmDialog keeps one static instance; a test must not inherit the previous test's one
        ConfirmDialog.instance = null;
    }

    /** Login2 as LoginActivity.postParams sends it, then the User fields it sets. */
    static void login(String account) throws IOException {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", account);
        params.putParam("password", "123456");
        params.putParam("type", 0);
        params.putParam("client", 5);
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        User.session = body.getData();
        User.account = account;
        User.isLogin = true;
    }

    /** Opens the Mine tab of MainActivity, taps the tool menu called menuName and returns the Intent it starts. */
    static Intent openFromMine(String menuName) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radio_button_mine).performClick();
        RecyclerView utils = main.findViewById(R.id.recycle_utils);
        waitFor("Mine menu " + menuName, () -> row(utils, menuName) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start-up started
        }
        row(utils, menuName).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started by " + menuName, next);
        return next;
    }

    /** Starts the activity of intent, which must be cls. */
    static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertNotNull("no Intent", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The Intent the activity started last (after the ones before it), checked against cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The list row (a direct child of list) holding a TextView whose text is text; null if none. */
    static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
