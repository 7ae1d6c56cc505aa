package com.galverex.unicorn.main;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.util.ShareUtils;

import org.junit.Before;

/** Shared steps of the start and main-tab tests: the statics the start loads, a tab's fragment, a list's size. */
abstract class MainScreens extends AppTest {

    @Before
    public void placeholderConfig() {
        // statics the start loads from the server (kept by the JVM between tests)
        ShareUtils.WX_APP_ID = "YOUR_WX_APP_ID";
        MyConfig.IM_APP_KEY = "YOUR_IM_APP_KEY";
    }

    /** The fragment of a bottom tab (null before the tab was first opened). */
    static Fragment tab(MainActivity main, int radioId) {
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(radioId));
    }

    static int items(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
