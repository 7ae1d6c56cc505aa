/*
 * Drives a send-code button through a countdown: the constructor disables and greys it, each
 * one-second tick shows the whole seconds left, and onFinish re-enables it; counting begins only
 * when the caller calls start().
 */
package com.galverex.unicorn.tool;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 短信验证码倒计时：计时期间发送按钮不可点击，结束后显示“重新发送”
 */
public class SmsCountDownTimer extends CountDownTimer {

    private TextView sendButton;

    public SmsCountDownTimer(TextView sendButton, long millisInFuture) {
        super(millisInFuture, 1000);
        this.sendButton = sendButton;
        sendButton.setEnabled(false);
        sendButton.setClickable(false);
        sendButton.setTextColor(Color.GRAY);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors, so 59,400 ms left shows 59.
        sendButton.setText(String.format("%s秒后可重新发送", millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        sendButton.setText("重新发送");
        sendButton.setTextColor(Color.parseColor("#FF4081"));
        sendButton.setEnabled(true);
        sendButton.setClickable(true);
    }
}
