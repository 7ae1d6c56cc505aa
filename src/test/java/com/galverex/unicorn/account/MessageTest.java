/*
 * Covers the message centre from the Mine tab. Before login, its entry leads to the login screen.
 * After login, the test checks the list's unread markers against the server's unread count. It
 * then shows that opening one unread message moves both the count and that row's marker.
 */
package com.galverex.unicorn.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.MessageActivity;
import com.galverex.unicorn.activity.user.MessageContentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J36: the message centre from the Mine tab, a message's content, and its read state. */
public class MessageTest extends AccountScreens {

    /**
     * Asks the backend directly for the unread total, so the UI can be checked against the server.
     * The value is read through Number, so any numeric type the response carries works.
     */
    private static int unread() throws Exception {
        return ((Number) call("MessageNotReadCount").getD()).intValue();
    }

    @Test
    public void readAMessageFromTheList() throws Exception {
        MainActivity main = mainOnMine().get();
        // With nobody logged in, the message entry starts LoginActivity rather than the message
        // centre.
        assertEquals(LoginActivity.class.getName(), clickStarts(main, R.id.tv_message).getComponent().getClassName());

        login(DEMO, PWD);
        MessageActivity messages = open(mainOnMine().get(), R.id.tv_message, MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        waitFor("message rows", () -> row(list, "新成员加入") != null);
        // The seeded list has four rows, and the unread count below says three of them start
        // unread, so the settled row shows no dot.
        assertEquals(4, list.getAdapter().getItemCount());
        View row = row(list, "新成员加入");
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_unread).getVisibility());
        assertEquals(View.GONE, row(list, "您有一笔订单已结算").findViewById(R.id.v_unread).getVisibility());
        assertEquals(3, unread());

        // A tap that lands while the list is reloading must start nothing, as the next line
        // checks.
        tapWhileReloading(list, "新成员加入");
        assertNull(shadowOf(messages).getNextStartedActivity());
        row(list, "新成员加入").performClick();
        Intent intent = started(messages);
        // The started intent carries the tapped message's id under "gid", which the content screen
        // loads by.
        assertEquals("m3", intent.getStringExtra("gid"));
        MessageContentActivity content = start(intent, MessageContentActivity.class);
        waitFor("message content", () -> "新成员加入".equals(text(content, R.id.tv_title)));
        assertEquals("[团队通知]您的好友 小美 已通过您的邀请注册。", text(content, R.id.tv_content));
        // Opening the content marks the message read on the server, so the count drops from 3 to 2
        // and that row's dot is hidden.
        assertEquals(2, unread());
        assertEquals(View.GONE, row(list, "新成员加入").findViewById(R.id.v_unread).getVisibility());
    }
}
