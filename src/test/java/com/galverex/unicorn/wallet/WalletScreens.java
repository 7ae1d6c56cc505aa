package com.galverex.unicorn.wallet;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Shared steps of the wallet and member-grade tests: server calls, a registration, dialogs and list texts. */
abstract class WalletScreens extends AppTest {

    /** Seed: plan D, User_Common. */
    static final String PLAN_D = "13800000001";
    /** Seed: plan H, 普通会员, phone, no Alipay account. */
    static final String MEMBER = "13900000001";

    static ResultJson post(ParameterFactory params) throws IOException {
        ResultJson body = Api.getApiService().doPost(params.getParamMap()).execute().body();
        assertNotNull(body);
        assertTrue(body.getMsg(), body.isSuccess());
        return body;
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
}
