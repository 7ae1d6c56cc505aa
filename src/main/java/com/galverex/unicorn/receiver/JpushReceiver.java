/*
 * Handles JPush broadcasts by action string: registration and plain notification arrivals are only
 * logged, a custom message becomes a local system notification, and opening a notification
 * launches MainActivity with the push extras. Both active paths take their data from the intent's
 * extras Bundle.
 */
package com.galverex.unicorn.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.listener.CallbackManager;

public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JpushReceiver";
    private CallbackManager manager;
    private NotificationManager mNManager;
    private Notification notification;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.i(TAG, "JPush用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的自定义消息");
            receivingNotification(context,bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的通知");

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.i(TAG, "用户点击打开了通知");
            openNotification(context,bundle);
        }
    }

    private void receivingNotification(Context context, Bundle bundle) {
        // The custom message body comes from the JPush message extra and becomes the notification
        // text as-is; a missing extra gives null text.
        String receivingMessage = bundle.getString("cn.jpush.android.MESSAGE");
        Log.e(TAG, "receivingMessage: " + receivingMessage);
        postNotification(context, receivingMessage);
    }

    @SuppressLint("WrongConstant")
    public void postNotification(Context context,String msg) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification must name a channel, so channel "1" is created first;
        // re-creating it on every message does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O以上
            NotificationChannel channel = new NotificationChannel( "1", "galverex", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context,"1");
        } else { // Android O 以下
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // and tapping any of them opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity( context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setTicker("猫指导")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("猫指导")
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification n = builder.build();
        // Notification id 1 is fixed, so each new message replaces the one already shown instead
        // of stacking.
        notificationManager.notify(1, n);
    }

    private void openNotification(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        // Forwards every push extra so MainActivity can read the opened notification's data.
        intent.putExtras(bundle);
        // A receiver's Context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
