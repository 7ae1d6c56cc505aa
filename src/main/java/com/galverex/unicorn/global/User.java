/*
 * Holds the signed-in user's profile in static fields shared across the process. It also sends
 * broadcasts that tell other components to refresh, log out or take a WX login result. clear()
 * resets the fields for logout, and the send methods change no field.
 */
package com.galverex.unicorn.global;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class User {

    public static boolean isLogin;// 是否已登录
    public static boolean isSetPayPwd;// 是否已设置支付密码
    public static boolean IsAliBaiChuan;// 是否淘宝授权

    /**
     * Fields with no initializer start as false, 0 or null; the strings stay null until clear() or
     * an assignment elsewhere sets them, so token is null before the first clear().
     */
    public static String token;// token

    public static String session;// session

    public static String account = "";// 用户名键值（暂多为电话号码）
    public static String realName;// 真实姓名
    public static String nickName;// 用户名/昵称

    public static String sex;// 性别

    public static String userIcon;// 头像

    public static double amount;// 余额
    public static double experience;// 实时经验


    public static String roleCode;// 角色代码

    public static String inviteCode = "";// 邀请码

    public static String level = "";// 用戶等級

    public static String uid = "";// 淘宝id

    public static String phone = "";// 电话号码
    public static String ruleUrl = "http://rules.example/rule/hqRule.html";// 规则（超链接）
    public static String planSelect = "";//计划方案的选择


    /**
     * Strings become empty rather than null, numbers become 0 and ruleUrl returns to its initial
     * address; isSetPayPwd is not assigned here and keeps its value.
     */
    public static void clear() {
        isLogin = false;
        IsAliBaiChuan = false;
        token = "";
        session = "";
        account = "";
        realName = "";
        nickName = "";
        sex = "";
        userIcon = "";
        experience = 0;
        roleCode = "";
        amount = 0;
        inviteCode = "";
        level = "";
        uid = "";
        phone = "";
        ruleUrl="http://rules.example/rule/hqRule.html";
        planSelect = "";
    }

    /**
     * 广播刷新用户信息
     */
    public static void sendRefreshUserBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_broadcast_refresh_user");
        // setPackage limits delivery to receivers in this app, while the broadcast still goes
        // through the system rather than staying in-process.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 广播刷新用户头像
     */
    public static void sendRefreshUserIconBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_broadcast_refresh_user_icon");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 广播用户退出
     */
    public static void sendLogoutUserBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_broadcast_logout_user");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 广播领取优惠券
     */
    public static void sendCollectCouponBroadcast(Context context, String id) {
        Intent intent = new Intent();
        intent.setAction("action_broadcast_collect_coupon");
        intent.setPackage(context.getPackageName());
        // No receiver reads coupon_id yet: MineFragment(s) only refresh their views on this action.
        intent.putExtra("coupon_id", id);
        context.sendBroadcast(intent);
    }

    /**
     * 微信登陆广播
     */
    public static void sendWxLoginResultBroadcast(Context context, String code, String state) {
        Intent intent = new Intent();
        intent.setAction("action_broadcast_wx_login_code");
        intent.setPackage(context.getPackageName());
        intent.putExtra("wx_login_code", code);
        intent.putExtra("wx_login_state", state);
        // Unlike the other senders this uses LocalBroadcastManager, so only receivers registered
        // through LocalBroadcastManager in this process get the code and state; a receiver
        // registered with Context.registerReceiver sees nothing.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 微信登陆点击
     */
    public static void sendWxLoginBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_broadcast_wx_login");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
