package com.galverex.unicorn.background;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.order.FindOrderActivity;
import com.galverex.unicorn.activity.order.OrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J61-J63: my orders by platform and state, the Taobao orders jump, reclaiming an order. */
public class OrderTest extends AppTest {

    static OrderActivity open(String action) {
        return Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("action", action)).setup().get();
    }

    static void showRows(OrderActivity a, int rows) {
        waitFor(rows + " order rows", () -> list(a).getAdapter().getItemCount() == rows);
        idleFor(50); // a layout frame
    }

    static View status(OrderActivity a, int position) {
        list(a).scrollToPosition(position);
        idleFor(50);
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_status);
    }

    /** A finger tap (not performClick, which ignores clickable). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 2, 2, 0));
        ShadowLooper.idleMainLooper();
    }

    static DialogFragment confirmDialog(OrderActivity a) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("ConfirmDialog");
    }

    static void confirm(OrderActivity a) {
        assertNotNull("confirm dialog", confirmDialog(a));
        ((AlertDialog) confirmDialog(a).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myOrdersByStateAndPaidTaobaoOrderOpensTaobaoOrders() throws Exception {
        login("13800000000");
        OrderActivity a = open(OrderActivity.ACTION_ALL);
        showRows(a, 7); // 6 orders, one with two goods
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).select(); // 无效: the JD order, whose row is not clickable
        showRows(a, 1);
        assertEquals("订单失效", ((android.widget.TextView) status(a, 0)).getText().toString());
        tabs.getTabAt(1).select(); // 已付款: the two Taobao goods first, then the PDD one
        showRows(a, 3);

        // The row recycled from the JD order must answer the tap (it kept clickable(false) before the mend).
        tap(status(a, 0));
        confirm(a);
        assertEquals("未安装淘宝", ShadowToast.getTextOfLatestToast());

        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.tao.welcome.Welcome");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(taobao);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(taobao, launcher);
        tap(status(a, 1));
        confirm(a);
        // The Baichuan stand-in does not open the orders page and reports that to the callback.
        assertEquals("打开淘宝失败,可能未安装手机淘宝", ShadowToast.getTextOfLatestToast());

        tap(status(a, 2)); // PDD: no Taobao jump
        assertNull(confirmDialog(a));

        // a status tapped while the list reloads (no position until laid out again) does nothing
        View paid = status(a, 0);
        list(a).getAdapter().notifyDataSetChanged();
        paid.performClick();
        assertNull(confirmDialog(a));
    }

    /** The paid orders of a new OrderActivity with its Taobao jump asked for (its confirm dialog shown). */
    static ActivityController<OrderActivity> askTaobaoJump() {
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra("action", OrderActivity.ACTION_ALL)).setup();
        showRows(c.get(), 7);
        ((TabLayout) c.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        showRows(c.get(), 3);
        tap(status(c.get(), 0));
        assertNotNull(confirmDialog(c.get()));
        return c;
    }

    @Test
    public void aConfirmLeftOpenOnAStoppedScreenLetsTheNextScreenAsk() throws Exception {
        login("13800000000");
        askTaobaoJump().pause().stop().saveInstanceState(new Bundle()); // the user leaves with the dialog open
        OrderActivity next = askTaobaoJump().get();
        confirm(next);
        assertEquals("未安装淘宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConfirmRestoredWithTheScreenClosesOnConfirm() throws Exception {
        login("13800000000");
        ActivityController<OrderActivity> c = askTaobaoJump();
        c.recreate(); // a rotation: the dialog comes back without the screen's listener
        DialogFragment restored = confirmDialog(c.get());
        confirm(c.get());
        assertFalse(restored.isAdded());
    }

    @Test
    public void aTabChosenWhileAnotherLoadsShowsOnlyItsOrders() throws Exception {
        login("13800000000");
        OrderActivity a = open(OrderActivity.ACTION_ALL);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(3).select();
        tabs.getTabAt(1).select(); // before the answer for 无效
        showRows(a, 3);
        settle();
        assertEquals(3, list(a).getAdapter().getItemCount());
    }

    @Test
    public void platformViewsShowOnlyTheirOrdersAndRecentViewsHideTheTabs() throws Exception {
        login("13800000000");
        OrderActivity pdd = open(OrderActivity.ACTION_PINDUODUO);
        showRows(pdd, 1);
        tap(status(pdd, 0)); // no listener in this view: the tap must do nothing
        assertNull(confirmDialog(pdd));

        OrderActivity settled = open(OrderActivity.ACTION_DAOZHANG);
        showRows(settled, 3); // the settled Tmall x2 and Taobao orders
        assertEquals(View.GONE, settled.findViewById(R.id.tabLayout).getVisibility());

        login("13800000001"); // no orders
        OrderActivity none = open(OrderActivity.ACTION_TAO_BAO);
        waitFor("empty view", () -> none.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(none).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        login("13800000000");
        Backend.placeOrders("13800000000", 8); // 14 orders: 10 on page 1
        OrderActivity a = open(OrderActivity.ACTION_ALL);
        showRows(a, 11); // the first Taobao order has two goods
        list(a).smoothScrollToPosition(10);
        idleFor(3000);
        showRows(a, 15);
    }

    @Test
    public void reclaimAnOrderByItsNumber() throws Exception {
        login("13800000000");
        OrderActivity orders = open(OrderActivity.ACTION_ALL);
        orders.findViewById(R.id.ll_find).performClick();
        Intent next = started(orders, FindOrderActivity.class);

        FindOrderActivity a = Robolectric.buildActivity(FindOrderActivity.class, next).setup().get();
        EditText number = a.findViewById(R.id.et_order_number);
        View find = a.findViewById(R.id.btn_find);

        number.setText("12a");
        find.performClick();
        assertEquals("请输入订单号！", ShadowToast.getTextOfLatestToast());

        number.setText(" 2019061299001 ");
        find.performClick();
        waitFor("reclaimed", () -> "订单找回成功".equals(ShadowToast.getTextOfLatestToast()));
        find.performClick();
        waitFor("already mine", () -> "该订单已在您的订单列表中".equals(ShadowToast.getTextOfLatestToast()));
        number.setText("2019061222006"); // 小美's order
        find.performClick();
        waitFor("someone else's", () -> "该订单已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));

        OrderActivity after = open(OrderActivity.ACTION_ALL);
        showRows(after, 8);
    }
}
