package com.galverex.unicorn.main;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.util.ShareUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the start and main-tab tests: a saved login, the main screen as the splash opens it (with window
 * focus), a tab's fragment, list rows by their text.
 */
abstract class MainScreens extends AppTest {

    /** Demo login of the seed: plan H, 服务商, with a sub account. */
    static final String DEMO = "13800000000";

    @Before
    public void placeholderConfig() {
        // statics the start loads from the server (kept by the JVM between tests)
        ShareUtils.WX_APP_ID = "YOUR_WX_APP_ID";
        MyConfig.IM_APP_KEY = "YOUR_IM_APP_KEY";
    }

    /** Logs in as LoginActivity does (Login2), keeping the session where it does: SharedPref "token". */
    static void savedLogin(String account) throws Exception {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", account);
        params.putParam("password", "123456");
        params.putParam("type", 0);
        params.putParam("client", 5);
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        SharedPref.put("login_mode", "login_default");
        SharedPref.put("account", account);
        SharedPref.put("pwd", "123456");
        SharedPref.put("auto_login", true);
        SharedPref.put("token", body.getData());
    }

    /** MainActivity as the splash starts it, shown and focused (the start-up loads run on first focus). */
    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.windowFocusChanged(true);
        return main;
    }

    /** The fragment of a bottom tab (null before the tab was first opened). */
    static Fragment tab(MainActivity main, int radioId) {
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(radioId));
    }

    static int items(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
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

    static boolean hasText(View v, String text) {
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
}
