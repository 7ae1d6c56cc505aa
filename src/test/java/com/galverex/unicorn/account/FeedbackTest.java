/*
 * Drives the feedback screen opened from the settings after a password login. An empty submit and
 * then a short text with surrounding spaces are each refused with a toast and leave the screen
 * open. A longer text is then accepted, and the screen closes.
 */
package com.galverex.unicorn.account;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.FeedbackActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J38: feedback from the settings, 6 to 200 characters. */
public class FeedbackTest extends AccountScreens {

    @Test
    public void sendFeedbackOfAllowedLength() throws Exception {
        login(DEMO, PWD);
        FeedbackActivity feedback = open(settings(), R.id.action_feedback, FeedbackActivity.class);
        clickForToast(feedback, R.id.btn_commit, "请输入反馈信息");
        type(feedback, R.id.et_content, "  太短了  ");
        clickForToast(feedback, R.id.btn_commit, "文字长度：6~200字");
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_content, "希望增加京东商品的分类");
        clickForToast(feedback, R.id.btn_commit, "感谢您提交的宝贵意见");
        assertTrue(feedback.isFinishing());
    }
}
