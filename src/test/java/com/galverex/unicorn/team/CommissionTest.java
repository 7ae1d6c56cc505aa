/*
 * Tests the commission-level list and the screen that sets one level's percentage. The list
 * activity is driven by hand through a controller, so that it can be paused while the setting
 * screen is open and resumed afterwards, which reloads its rows. The setting screen checks the
 * input range before anything is sent. The second test starts a pull-to-refresh by calling the
 * refresh listener directly and checks that a tap during the load still opens its level.
 */
package com.galverex.unicorn.team;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.CommissionSettingActivity;
import com.galverex.unicorn.activity.team.CommissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J58: commission levels from the Mine tab (佣金管理), one level's percentage set. */
public class CommissionTest extends AppTest {

    @Test
    public void levelPercentageIsSetAndShownOnReturn() throws Exception {
        login(DEMO);
        // The controller is kept so the list can be paused and resumed around the setting screen.
        ActivityController<CommissionsActivity> controller =
                Robolectric.buildActivity(CommissionsActivity.class, openMineMenu("佣金管理")).setup();
        CommissionsActivity levels = controller.get();
        RecyclerView list = levels.findViewById(R.id.recyclerView);
        waitFor("levels", () -> row(list, "二级代理佣金比例") != null);
        // Four levels; 55% is the current value of one of them.
        assertEquals(4, list.getAdapter().getItemCount());
        assertNotNull(row(list, "55%"));

        tapWhileReloading(list, "二级代理佣金比例");
        // A tap while the list reloads opens nothing.
        assertNull(shadowOf(levels).getNextStartedActivity());
        row(list, "二级代理佣金比例").performClick();
        Intent intent = started(levels, CommissionSettingActivity.class);
        // Pausing the list stands in for the setting screen covering it; resume() later triggers
        // the reload.
        controller.pause();
        CommissionSettingActivity setting = start(intent, CommissionSettingActivity.class);
        assertEquals("二级代理佣金比例：", text(setting, R.id.tv_level));
        EditText input = setting.findViewById(R.id.et_percentage);
        input.setText("101");
        setting.findViewById(R.id.btn_confirm).performClick();
        // 101 falls outside 0..100 and is refused straight away, so the toast can be read without
        // waiting.
        assertEquals("请输入0~100的数", ShadowToast.getTextOfLatestToast());
        // After a refused value the screen stays open.
        assertFalse(setting.isFinishing());

        input.setText("60");
        setting.findViewById(R.id.btn_confirm).performClick();
        waitForToast("佣金比例设置成功");
        assertTrue(setting.isFinishing());

        // back on the list: the rows come again from the answer, with the new percentage
        controller.resume();
        // The reload after resume shows the new 60%, and the count stays at 4, so no rows were
        // added twice.
        waitFor("60%", () -> row(list, "60%") != null);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void rowTappedWhileAPullToRefreshLoadsOpensItsLevel() throws Exception {
        login(DEMO);
        CommissionsActivity levels = start(openMineMenu("佣金管理"), CommissionsActivity.class);
        RecyclerView list = levels.findViewById(R.id.recyclerView);
        waitFor("levels", () -> row(list, "二级代理佣金比例") != null);
        // Reads SwipeRefreshLayout's private listener field through reflection and calls it, which
        // acts like a pull without a gesture; this depends on the field being named mListener.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(levels.findViewById(R.id.swipeRefresh))).onRefresh();
        row(list, "二级代理佣金比例").performClick();
        // During the refresh the tap still opens its own level, which is passed in the "level"
        // extra.
        assertEquals("二级代理佣金比例", started(levels, CommissionSettingActivity.class).getStringExtra("level"));
    }
}
