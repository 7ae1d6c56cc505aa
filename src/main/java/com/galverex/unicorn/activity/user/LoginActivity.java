/*
 * Signs a user in on this screen, either with an account and password or through WeChat
 * authorization. On success it stores the session in the static User fields and in SharedPref,
 * sends a user-refresh broadcast and closes the screen. The password path checks the input and
 * posts Login2; when the server answers with status -1 or -2, it also shows a picture code and
 * sends that code with later attempts. The WeChat path sends an authorization request tagged with
 * a per-screen nonce, then receives the code through a local broadcast. It trades that code for a
 * profile, posts OAuthLogin2 and loads the account with getUserInfo.
 */
package com.galverex.unicorn.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.model.WeChatUserInfo;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.BitmapUtils;
import com.galverex.unicorn.util.ShareUtils;
import com.galverex.unicorn.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    private Context mContext;
    private EditText etUserName;
    private EditText etUserPwd;
    private EditText etVerifyCode;
    private Button btnConfirm, btnWxLogin;
    private TextView actionFindPwd;
    private TextView actionRegister;
    private View layoutVerifyCode;
    private ImageView sendVerifyCode;
    /**
     * Nonce created once in onCreate. goWxLogin sends it as the authorization state, and the
     * receiver compares each incoming state with it, so replies to any other request are ignored.
     */
    private String req_code;
    /**
     * verifyParams fills userName and userPwd just before postParams reads them. verifyKey comes
     * from the latest getVerifyCode reply and is paired with the text typed into etVerifyCode.
     */
    private String userName, userPwd, verifyCode, verifyKey;
    private IWXAPI wxApi;

    /**
     * Becomes true after a password login fails with status -1 or -2, and nothing on this screen
     * resets it. From then on, every attempt carries verifyKey and code.
     */
    private boolean isVerifyCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        StatusBarCompat.setStatusBarColor(this); // 设置状态栏颜色
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("登录");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etUserName = findViewById(R.id.et_userName);
        etUserPwd = findViewById(R.id.et_userPassword);
        btnConfirm = findViewById(R.id.btn_confirm);
        actionFindPwd = findViewById(R.id.action_findPwd);
        actionRegister = findViewById(R.id.action_register);

        layoutVerifyCode = findViewById(R.id.layout_verify_code);
        etVerifyCode = findViewById(R.id.et_verifyCode);
        sendVerifyCode = findViewById(R.id.action_send_verify_code);
        btnWxLogin = findViewById(R.id.btn_wxLogin);

        // The code image also acts as its refresh button: each tap fetches a new image and
        // replaces verifyKey, so the typed code must match the newest image.
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postParams runs only when verifyParams accepts the input. verifyParams also
                // stores the trimmed values that postParams sends.
                if (verifyParams()) {
                    postParams();
                }
            }
        });


        actionFindPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ResetPasswordActivity.class);
                intent.putExtra("action", "findPwd");
                startActivity(intent);
            }
        });

        actionRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RegisterActivity.class));
            }
        });

        btnWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a session is already held, the WeChat button skips authorization and only
                // reloads the profile. getUserInfo re-authenticates by itself if the server
                // answers -81.
                if (TextUtils.isEmpty(User.session)) {
                    goWxLogin();
                } else {
                    getUserInfo();
                }
            }
        });

        // The nonce must exist before the receiver is registered, because onReceive calls
        // req_code.equals. goWxLogin also needs it as the request state.
        req_code = genNonceStr();
        regToWx(mContext);

        // Registered here and unregistered in onDestroy, so authorization replies are handled only
        // while this screen exists.
        regBroadcast();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow (enabled in onCreate) simply closes the screen, with no other
        // cleanup.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request here shows and dismisses the dialog through the shared newInstance()
        // accessor, so it is torn down with distroy() when the screen goes.
        LoadingDialog.newInstance().distroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }


    /**
     * Creates the SDK handle and registers the app id with it. goWxLogin dereferences wxApi, which
     * is safe only because onCreate calls this method first.
     */
    private void regToWx(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, ShareUtils.WX_APP_ID);
        wxApi.registerApp(ShareUtils.WX_APP_ID);
    }

    /**
     * 使用之前，检查手机是否安装了微信。
     */
    private void goWxLogin() {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showCenter("手机未安装微信");
            return;
        }

        SendAuth.Req wxReq = new SendAuth.Req();
        // The code returned for this request is later traded by getWxOpenid for a profile.
        // postWxParams2 then reads nickname, sex, photo, unionid and openid from that profile.
        wxReq.scope = "snsapi_userinfo";
        wxReq.state = req_code;//自定义请求码
        wxApi.sendReq(wxReq);//调起微信授权
    }


    /**
     * LocalBroadcastManager delivers this on the main thread. A matching reply starts getWxOpenid,
     * which opens the loading dialog that the later WeChat steps dismiss.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只接受本页发出的授权请求的回复（state 与请求码一致）
            if ("action_broadcast_wx_login_code".equals(intent.getAction())
                    && req_code.equals(intent.getStringExtra("wx_login_state"))) {
                String code = intent.getStringExtra("wx_login_code");
                getWxOpenid(code);
            }
        }
    };

    private void regBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_wx_login_code");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }


    /**
     * 生成随机请求码
     */
    private String genNonceStr() {
        // The random draw (0 to 9999) is added to the millisecond clock as a long before
        // formatting. For example, a draw of 42 with a clock of 1000 yields "better1042".
        Random random = new Random(System.currentTimeMillis());
        return String.format("better%s", random.nextInt(10000) + System.currentTimeMillis());
    }

    /**
     * 验证参数是否合法
     */
    private boolean verifyParams() {
        boolean result = false;
        userName = etUserName.getText().toString().trim();
        // The account must be exactly 11 characters after trimming. The password is read only if
        // that check passes, so only one toast appears, naming the first field that fails.
        if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
            userPwd = etUserPwd.getText().toString().trim();
            // The actual password rule lives in StringUtils.isLoginPwdValid; the toast text states
            // 6 to 12 characters.
            if (!StringUtils.isLoginPwdValid(userPwd)) {
                ToastUtils.showCenter("请输入6位至12位长度的密码！");
            } else {
                result = true;
            }
        } else {
            ToastUtils.showCenter("手机号码不正确！");
        }
        return result;
    }

    /**
     * openid and unionid are saved before the OAuthLogin2 post because doWxLogin resends exactly
     * these two values when getUserInfo later reports status -81.
     */
    private void doWxLoginOrWxReg(WeChatUserInfo bean) {
        SharedPref.put("wx_openid", bean.getOpenId());
        SharedPref.put("wx_unionid", bean.getUnionid());
        postWxParams2(bean);
    }

    /**
     * 发送参数到服务器
     */
    private void postParams() {
        // doLogin sends Login2 as well, with the account taken from SharedPref; type 0 and client
        // 5 are the same in both requests.
        final ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", userName);
        params.putParam("password", userPwd);
        params.putParam("type", 0);
        params.putParam("client", 5);
        // Only after a -1/-2 failure are the key and typed code attached. The key ties the code to
        // the image from the latest getVerifyCode reply.
        if (isVerifyCode) {
            verifyCode = etVerifyCode.getText().toString().trim();
            params.putParam("verifyKey", verifyKey);
            params.putParam("code", verifyCode);
        }
        // Shown here and dismissed first thing in both callbacks, so every outcome closes it.
        LoadingDialog.newInstance().show(mContext);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson body = response.body();
                    // A null body throws here and lands in the catch, which shows the generic
                    // network toast.
                    if (!body.isSuccess()) {
                        ToastUtils.showCenter(body.getMsg());
                        // Status -1 or -2 switches the screen into code mode: the code row appears
                        // and a first image is fetched, so the next confirm sends verifyKey and
                        // code.
                        if (body.getS() == -1 || body.getS() == -2) {
                            isVerifyCode = true;
                            layoutVerifyCode.setVisibility(View.VISIBLE);
                            getVerifyCode();
                        }
                        return;
                    }
                    // In getUserInfo's -81 branch, login_mode decides whether doLogin or doWxLogin
                    // re-authenticates.
                    SharedPref.put("login_mode", "login_default");
                    User.session = body.getData();
                    // Mine's refresh receiver does not set it; without it Mine never loads the member on resume
                    // and every login-needing click still leads back here.
                    User.isLogin = true;
                    User.account = userName;
                    SharedPref.put("account", userName);
                    // The token entry keeps the session across launches. auto_login is set true on
                    // this path and on both WeChat paths.
                    SharedPref.put("token", User.session);
                    SharedPref.put("auto_login", true);
                    // This path does not call getUserInfo. The profile fields in User stay
                    // unfilled here, and listeners learn of the new session only through this
                    // broadcast.
                    User.sendRefreshUserBroadcast(mContext);
                    finish();
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    private void postWxParams(String openid) {
        final ParameterFactory params = new ParameterFactory("OAuthLogin");
        params.putParam("openid", openid);
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson body = response.body();
                    if (!body.isSuccess()) {
                        ToastUtils.showCenter(body.getMsg());
                        return;
                    }
                    SharedPref.put("login_mode", "login_WeChat");
                    User.session = body.getData();
                    SharedPref.put("auto_login", true);
                    User.sendRefreshUserBroadcast(mContext);
                    finish();
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * Posts the WeChat profile to OAuthLogin2. On success it sets the session, isLogin and the
     * avatar, then calls getUserInfo, which fills the remaining User fields, broadcasts and
     * finishes. The loading dialog opened in getWxOpenid is dismissed when this reply arrives.
     */
    private void postWxParams2(final WeChatUserInfo bean) {
        final ParameterFactory params = new ParameterFactory("OAuthLogin2");
        params.putParam("invitation", null);//邀请码
        params.putParam("nick", bean.getNickName());
        params.putParam("sex", bean.getSex());
        params.putParam("photo", bean.getHeadImgUrl());
        params.putParam("unionid", bean.getUnionid());
        params.putParam("openid", bean.getOpenId());
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson body = response.body();
                    if (!body.isSuccess()) {
                        ToastUtils.showCenter(body.getMsg());
                        return;
                    }
                    // login_WeChat makes a later -81 reply in getUserInfo go through doWxLogin,
                    // using the openid and unionid saved in doWxLoginOrWxReg.
                    SharedPref.put("login_mode", "login_WeChat");
                    User.session = body.getData();
                    User.isLogin = true;
                    User.userIcon = bean.getHeadImgUrl();
                    SharedPref.put("auto_login", true);
                    getUserInfo();
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * Trades the authorization code for a profile, using doPostApp rather than doPost. Each
     * failure branch closes the dialog shown here; on success the dialog stays open until
     * postWxParams2's reply dismisses it.
     */
    private void getWxOpenid(String code) {
        ParameterFactory params = new ParameterFactory("GetWechatUser");
        params.putParam("code", code);
        params.putParam("type", "WeChatAndroid");
        LoadingDialog.newInstance().show(mContext);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson body = response.body();
                    if (body.isSuccess()) {
                        // If getDataJson cannot be parsed into WeChatUserInfo, the exception
                        // reaches the catch, which also closes the dialog.
                        WeChatUserInfo bean = WeChatUserInfo.objectFromData(body.getDataJson());
                        doWxLoginOrWxReg(bean);
                    } else {
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter("服务异常");
                    }
                } catch (Exception e) {
                    LoadingDialog.newInstance().dismiss();
                    ToastUtils.showCenter("网络异常，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Each call replaces verifyKey, so the key sent by postParams always belongs to the image
        // shown last.
        ParameterFactory params = new ParameterFactory("GetVerifyCode");
        params.putParam("length", "");
        params.putParam("outTime", "");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson body = response.body();
                    if (body.isSuccess()) {
                        // The data holds two entries. key is kept for the next Login2. value is a
                        // string that BitmapUtils.stringToBitmap turns into the bitmap drawn on
                        // the same view the user taps to refresh.
                        JSONObject obj = new JSONObject(body.getDataJson());
                        verifyKey = obj.getString("key");
                        GlideApp.with(mContext).load(BitmapUtils.stringToBitmap(obj.getString("value"))).into(sendVerifyCode);
                    } else {
                        ToastUtils.showCenter(body.getMsg());
                    }
                } catch (Exception e) {
                    ToastUtils.showCenter("网络异常，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * 获取用户资料
     */
    private void getUserInfo() {
        // Unlike the other requests, this one passes the current session to ParameterFactory
        // together with the method name. It neither shows nor dismisses the loading dialog.
        ParameterFactory params = new ParameterFactory(User.session, "GetSession");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        User.isLogin = false;
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson body = response.body();
                    // A null or failed body is handled in two ways. Status -81 triggers a re-login
                    // through the path recorded in login_mode, which calls this method again on
                    // success. Any other failure only clears isLogin and leaves the screen open.
                    if (body == null || !body.isSuccess()) {
                        if (body != null && body.getS() == -81) {
                            // A missing or empty login_mode falls through to doLogin.
                            if ("login_WeChat".equals(SharedPref.get("login_mode", ""))) {
                                doWxLogin();
                            } else {
                                doLogin();
                            }
                        } else {
                            User.isLogin = false;
                        }
                        return;
                    }
                    // getD() is serialized back to JSON with Gson and parsed into UserInfo. If the
                    // shape does not match, the exception lands in the catch and isLogin is
                    // cleared.
                    UserInfo userInfo = UserInfo.objectFromData(new Gson().toJson(body.getD()));
                    User.isLogin = true;
                    User.isSetPayPwd = userInfo.isPayPassword();
                    User.nickName = userInfo.getNick();
                    // Sex 0 maps to 男, and every other value maps to 女.
                    User.sex = userInfo.getSex() == 0 ? "男" : "女";
                    User.experience = userInfo.getExperience();
                    User.amount = userInfo.getAmount();
                    User.account = userInfo.getAccount();
                    User.inviteCode = userInfo.getInvitation();
                    User.uid = userInfo.getNumber();
                    User.phone = userInfo.getPhone();
                    User.IsAliBaiChuan = userInfo.getIsAliBaiChuan();
                    User.planSelect = userInfo.getPlanSelect();

                    // The session is saved only after the profile has loaded. By then a -81
                    // re-login may have replaced the session that was first sent.
                    SharedPref.put("token", User.session);

                    User.sendRefreshUserBroadcast(mContext);
                    finish();
                } catch (Exception e) {
                    User.isLogin = false;
                    ToastUtils.showCenter("网络异常，请重试");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                User.isLogin = false;
                ToastUtils.showCenter("网络异常");
            }
        });
    }

    /**
     * Re-authenticates with the openid and unionid saved by doWxLoginOrWxReg, sending empty
     * strings when none were saved. On success it stores the new session, marks the user logged in
     * and calls getUserInfo again.
     */
    private void doWxLogin() {
        final ParameterFactory params = new ParameterFactory("OAuthLogin2");
        params.putParam("openid", SharedPref.get("wx_openid", ""));
        params.putParam("unionid", SharedPref.get("wx_unionid", ""));
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        ToastUtils.showCenter("自动登录失败");
                        return;
                    }
                    ResultJson body = response.body();
                    // A non-null failed body shows the server message. A null body skips the toast
                    // and ends silently in the else branch below.
                    if (body != null && !body.isSuccess()) {
                        ToastUtils.showCenter(body.getMsg());
                        return;
                    }
                    if (body != null) {
                        User.session = body.getData();
                        User.isLogin = true;
                    } else {
                        return;
                    }
                    // The new session is saved before the profile request, so token holds it even
                    // if getUserInfo then fails.
                    SharedPref.put("token", User.session);
                    getUserInfo();
                } catch (Exception e) {
                    ToastUtils.showCenter("自动登录失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("自动登录失败");
            }
        });
    }

    /**
     * Follows the same flow as doWxLogin but sends the account and pwd entries from SharedPref,
     * with empty strings when they are absent. Success stores the session and reloads the profile
     * through getUserInfo.
     */
    private void doLogin() {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", SharedPref.get("account", ""));
        params.putParam("password", SharedPref.get("pwd", ""));
        params.putParam("type", 0);
        params.putParam("client", 5);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) { // 主要检验HTTP相关错误 404/500
                        ToastUtils.showCenter("自动登录失败");
                        return;
                    }
                    ResultJson body = response.body();
                    // Same split as in doWxLogin: a failed body shows the server message, and a
                    // null body returns silently below.
                    if (body != null && !body.isSuccess()) {
                        ToastUtils.showCenter(body.getMsg());
                        return;
                    }
                    if (body != null) {
                        User.session = body.getData();
                        User.isLogin = true;
                    } else {
                        return;
                    }
                    SharedPref.put("token", User.session);
                    getUserInfo();
                } catch (Exception e) {
                    ToastUtils.showCenter("自动登录失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("自动登录失败");
            }
        });
    }


}
