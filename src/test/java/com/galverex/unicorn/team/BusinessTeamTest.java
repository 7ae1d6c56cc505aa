/*
 * Tests the business statistics drill-down. One activity class serves every level: PARAM_TYPE
 * gives the depth (0 for provinces, 1 for the cities of one province) and PARAM_REGION_ID gives
 * the parent region. Each step taps a row, reads the intent that the tap started, and starts a new
 * screen from it through open.
 */
package com.galverex.unicorn.team;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.BusinessTeamActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J54: business statistics from the Mine tab (业绩贡献), drilled down province -> city -> county. */
public class BusinessTeamTest extends AppTest {

    /**
     * Starts the screen from the intent and polls until a row with the given text shows, because
     * the list loads asynchronously; callers can then find rows without waiting.
     */
    private static BusinessTeamActivity open(Intent intent, String rowText) {
        BusinessTeamActivity screen = start(intent, BusinessTeamActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(rowText, () -> row(list, rowText) != null);
        return screen;
    }

    @Test
    public void statisticsDrillDownByRegion() throws Exception {
        login(DEMO);
        Intent first = openMineMenu("业绩贡献");
        // The Mine menu opens the top level, type 0; -1 is the default, so a missing extra fails
        // the check.
        assertEquals(0, first.getIntExtra(BusinessTeamActivity.PARAM_TYPE, -1));
        BusinessTeamActivity provinces = open(first, "广东省");
        // three provinces, none with an agent yet
        assertEquals("城市代理\n 0/3", text(provinces, R.id.tv_total));

        row(provinces.findViewById(R.id.recyclerView), "北京市").performClick();
        Intent second = started(provinces, BusinessTeamActivity.class);
        assertEquals(1, second.getIntExtra(BusinessTeamActivity.PARAM_TYPE, -1));
        // The tapped province's region id (110000 for 北京市) is handed to the next level.
        assertEquals(110000, second.getIntExtra(BusinessTeamActivity.PARAM_REGION_ID, -1));
        BusinessTeamActivity cities = open(second, "北京市");

        // At the city level the only city shares the province's name, so the same label is tapped
        // again to reach the counties.
        row(cities.findViewById(R.id.recyclerView), "北京市").performClick();
        BusinessTeamActivity counties = open(started(cities, BusinessTeamActivity.class), "朝阳区");
        // 朝阳区 is run by 老王; 东城区 is vacant
        RecyclerView list = counties.findViewById(R.id.recyclerView);
        assertNotNull(row(list, "老王"));
        assertNotNull(row(list, "空缺"));
        // Exactly two counties: one with an agent and one vacant.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void rowTappedWhileTheListReloadsOpensNothing() throws Exception {
        login(DEMO);
        BusinessTeamActivity provinces = open(openMineMenu("业绩贡献"), "广东省");
        RecyclerView list = provinces.findViewById(R.id.recyclerView);
        tapWhileReloading(list, "北京市");
        // A tap that lands while the list is reloading must start nothing.
        assertNull(shadowOf(provinces).getNextStartedActivity());
    }
}
