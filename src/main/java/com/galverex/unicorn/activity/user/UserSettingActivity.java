/*
 * A settings screen that shows the logged-in user's profile from the shared static User fields and
 * sends each row tap to another screen, a dialog or a server call. onCreate binds the views
 * through initViews, registers this activity as the click listener for every row and fills the
 * fields, and onResume refreshes the phone and referrer rows that the bind screens can change. The
 * avatar path runs in a fixed order: permission check, a camera/album sheet, UploadImgManagr
 * launching that source, onActivityResult sending the image to cropping, then the cropped bitmap
 * saved to a file and uploaded as multipart. Nickname, sex and logout each post a ParameterFactory
 * map built from User.session and a command name, and change the view, User.sex or the screen only
 * when the response body reports success.
 */
package com.galverex.unicorn.activity.user;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.wallet.PayPasswordActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.dialog.SingleInputDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.GlideCacheUtils;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.DateUtils;
import com.galverex.unicorn.util.FileUtils;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.PermissionUtil;
import com.galverex.unicorn.util.StringUtils;
import com.galverex.unicorn.util.UploadImgManagr;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    RelativeLayout actionUserIcon;
    RelativeLayout actionUserPhone;
    RelativeLayout actionReferrerPhone;
    RelativeLayout actionResetPwd;
    RelativeLayout actionPayPwd;
    RelativeLayout actionClearCache;
    RelativeLayout actionAboutUs;
    RelativeLayout actionFeedback;
    ImageView ivUserIcon;
    TextView tvBack;
    private TextView tvUserPhone;
    private TextView tvReferrerPhone;
    private TextView tvNickName;
    private TextView tvSex;
    private TextView tvCacheSize;

    private static final String TAG = "UserSettingActivity";

    /**
     * Holds this activity so the anonymous callbacks and runnables below can pass a Context
     * without naming the outer class.
     */
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        mContext = this;
        // The camera may still be open when this screen is recreated; its target comes back here.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        StatusBarCompat.setStatusBarColor(this);

        // Must run before the listener registrations below, because every action and text field
        // stays null until initViews assigns it.
        initViews();

        // The back label is looked up here rather than in initViews, but still before its listener
        // is set.
        tvBack = findViewById(R.id.tv_back);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        }


        actionUserIcon.setOnClickListener(this);
        actionUserPhone.setOnClickListener(this);
        actionReferrerPhone.setOnClickListener(this);
        actionResetPwd.setOnClickListener(this);
        actionPayPwd.setOnClickListener(this);
        actionAboutUs.setOnClickListener(this);
        actionFeedback.setOnClickListener(this);
        actionClearCache.setOnClickListener(this);
        // These fields are declared further down the class but are already assigned by initViews
        // at this point.
        actionNickName.setOnClickListener(this);
        actionSex.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        ivInvitationCode.setOnClickListener(this);
        tvBack.setOnClickListener(this);


        // The default icon shows until GlideUtils.loadUserAvatar below replaces it with
        // User.userIcon.
        ivUserIcon.setImageResource(R.mipmap.ic_user_default);
        // The stored number goes through StringUtils.hideMobilePhone4 before display, and onResume
        // sets it again the same way.
        tvUserPhone.setText(StringUtils.hideMobilePhone4(User.phone));
        // onResume overwrites this on every return to the foreground and shows a placeholder text
        // when the code is empty.
        tvReferrerPhone.setText(User.inviteCode);
        // The uid shown here as the invitation code is the same value the copy icon puts on the
        // clipboard.
        tvInvitationCode.setText(User.uid);
        // Read once here and again by refreshCache after the disk cache is cleared.
        tvCacheSize.setText(GlideCacheUtils.getInstance().getCacheSize(mContext));
        tvNickName.setText(User.nickName);
        tvSex.setText(User.sex);
        tvVersionName.setText(getVersionName());


        GlideUtils.loadUserAvatar(this, User.userIcon, ivUserIcon);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and each time this screen returns from BindPhoneActivity or
        // BindReferrerActivity, so changes made there show without recreating the screen.
        tvUserPhone.setText(StringUtils.hideMobilePhone4(User.phone));

        if (TextUtils.isEmpty(User.inviteCode)) {
            tvReferrerPhone.setText("未绑定推荐人");
        } else {
            tvReferrerPhone.setText(User.inviteCode);
        }
    }

    /**
     * Declared here but assigned in initViews, which onCreate calls before using any of them.
     */
    private RelativeLayout actionNickName;
    private RelativeLayout actionSex;
    private Button btnLogout;
    private TextView tvInvitationCode;
    private ImageView ivInvitationCode;
    private TextView tvVersionName;


    private void initViews() {
        actionUserIcon = findViewById(R.id.action_userIcon);
        actionUserPhone = findViewById(R.id.action_userPhone);
        actionReferrerPhone = findViewById(R.id.action_referrerPhone);
        actionResetPwd = findViewById(R.id.action_resetPwd);
        actionPayPwd = findViewById(R.id.action_payPwd);
        actionAboutUs = findViewById(R.id.action_aboutUS);
        actionFeedback = findViewById(R.id.action_feedback);
        actionClearCache = findViewById(R.id.action_clearCache);

        actionNickName = findViewById(R.id.action_nickName);
        actionSex = findViewById(R.id.action_sex);

        ivUserIcon = findViewById(R.id.iv_userIcon);
        tvUserPhone = findViewById(R.id.tv_userPhone);
        tvReferrerPhone = findViewById(R.id.tv_referrerPhone);
        tvInvitationCode = findViewById(R.id.tv_invitation_code);
        ivInvitationCode = findViewById(R.id.iv_invitation_code);
        tvCacheSize = findViewById(R.id.tv_cacheSize);
        tvNickName = findViewById(R.id.tv_nickName);
        tvSex = findViewById(R.id.tv_sex);
        tvVersionName = findViewById(R.id.tv_versionName);
        btnLogout = findViewById(R.id.btn_logout);
    }

    /**
     * 获取版本信息
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        // Stays empty if the package lookup throws, so the version row then shows blank text.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 清除Glide的磁盘和内存缓存
     */
    private void clearCache() {
        // Memory is cleared first on the UI thread; the disk clear runs on a worker thread and
        // refreshes the size and toast only when it ends.
        clearMemoryCache();
        clearDiskCache();
    }

    private void clearMemoryCache() {
        // Glide's clearMemory has to run on the main thread; onClick is already there, so
        // runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearMemory();
            }
        });
    }

    //清除缓存不可在UI线程中使用
    private void clearDiskCache() {
        Runnable clearRunnable = new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearDiskCache();
                // Called only after the disk clear returns, so the size read in refreshCache
                // reflects the emptied disk cache.
                refreshCache();
            }
        };
        // Each tap on the clear-cache row starts its own new thread.
        Thread thread = new Thread(clearRunnable);
        thread.start();
    }

    private void refreshCache() {
        // Posted to the UI thread because refreshCache is called from the worker thread in
        // clearDiskCache and touches a toast and a TextView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showCenter("清除缓存成功");

                tvCacheSize.setText(GlideCacheUtils.getInstance().getCacheSize(mContext));
            }
        });
    }

    /**
     * 安全退出对话框
     */
    private void showLogoutConfirmDialog() {
        // Logout only proceeds through OnConfirm; dismissing the dialog leaves the session as it
        // is.
        ConfirmDialog dialog = ConfirmDialog.newInstance("安全退出", "您确认要退出登录吗", "确认", getBaseContext());
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                doLogout();
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    private void copyToClipboard(String data) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy and its toast happen only when the clipboard service is returned; otherwise the
        // tap does nothing visible.
        ClipData clipData = ClipData.newPlainText("ym_data", data);
        if (cm != null) {
            cm.setPrimaryClip(clipData);
            ToastUtils.showCenter("已复制到剪贴板");
        }
    }

    private void showSheet() {
        // This activity is the listener, so the button order 相机 then 相册 must match index 0 and 1
        // in onOtherButtonClick.
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                // 取消按钮
                .setCancelButtonTitle("取消")
                // 设置点击外部是否消失
                .setCancelableOnTouchOutside(true)
                // 监听器
                .setListener(this)
                .setOtherButtonTitles("相机", "相册").show();
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    private void showSexDialog() {
        // A separate anonymous listener is used so these indexes go to doChoiceSex instead of the
        // camera/album handler on this activity.
        ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("男", "女")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        doChoiceSex(index);
                    }
                })
                .show();
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    /**
     * 显示输入昵称弹窗
     */
    private void showNickNameDialog() {
        // Whatever text the dialog returns is passed to doModifyNickName as entered.
        SingleInputDialog dialog = SingleInputDialog.newInstance("设置昵称", "请输入昵称");
        dialog.show(getFragmentManager(), "SingleInputDialog");
        dialog.setOnClickListener(new SingleInputDialog.OnConfirmListener() {
            @Override
            public void OnConfirmClick(View view, String data) {
                doModifyNickName(data);
            }
        });

    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Bitmap photo) {
        // The new avatar appears in the ImageView right away, before the upload runs, and is kept
        // whatever the upload result.
        Drawable drawable = new BitmapDrawable(null, photo);

        ivUserIcon.setImageDrawable(drawable);

        // The yyyyMMddHHmmss pattern gives 14 digits, so the file is named JPEG_ plus 14 digits
        // plus .jpg, unique to the second.
        String fileName = "JPEG_" + DateUtils.getCurrentTime("yyyyMMddHHmmss") + ".jpg";

        // The path returned by FileUtils.saveFile goes straight to uploadPicture, which stops with
        // a toast if it is empty.
        String iconPath = FileUtils.saveFile(mContext, fileName, photo);

        uploadPicture(iconPath);

    }

    /**
     * 上传照片
     */
    private void uploadPicture(String path) {
        // A null or empty path ends here, before any request is built or the loading dialog is
        // shown.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showCenter("未能获取到选中的图片");
            return;
        }
        File file = new File(path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The multipart form carries the session as t, the command SetMemberInfo as c, an empty
        // JSON object as d and the image file as the files part; SetMemberInfo is the same command
        // used for nickname and sex.
        MultipartBody.Part t = MultipartBody.Part.createFormData("t", User.session);
        MultipartBody.Part c = MultipartBody.Part.createFormData("c", "SetMemberInfo");
        MultipartBody.Part d = MultipartBody.Part.createFormData("d", "{}");
        MultipartBody.Part partFile = MultipartBody.Part.createFormData("files", file.getName(), requestBody);
        // Shown before enqueue; both callbacks dismiss it through the same newInstance call.
        LoadingDialog.newInstance().show(mContext);
        Api.getApiService().uploadFile(t, c, d, partFile).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    // An HTTP error status toasts and returns, while a 2xx response with a null
                    // body falls through with no message.
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                        return;
                    }
                    ResultJson json = response.body();
                    // On success only the icon-refresh broadcast goes out, since setPicToView
                    // already put the new bitmap in the ImageView.
                    if (json != null && json.isSuccess()) {
                        // 发送更新头像广播
                        User.sendRefreshUserIconBroadcast(mContext);
                    } else {
                        if (json != null) {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (final Exception e) {
                    // Any exception while handling the response gives the same toast as an HTTP
                    // error status, and is also logged.
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常");
                Log.e(TAG, "", t);
            }
        });
    }

    /**
     * 修改昵称
     */
    private void doModifyNickName(final String nickName) {
        // The session and command name go into ParameterFactory first, the nick field is added,
        // and getParamMap is what doPost sends.
        ParameterFactory params = new ParameterFactory(User.session, "SetMemberInfo");
        params.putParam("nick", nickName);

        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        // An HTTP error returns with no message, and onFailure below is empty, so
                        // in both cases the old name stays with no feedback.
                        return;
                    }
                    ResultJson json = response.body();
                    // The view changes only on server success; User.nickName is not assigned here,
                    // so only the TextView and the refresh broadcast carry the new name.
                    if (json != null && json.isSuccess()) {
                        tvNickName.setText(nickName);
                        User.sendRefreshUserBroadcast(mContext);
                    } else {
                        if (json != null) {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (final Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * 选择性别
     */
    private void doChoiceSex(final int sex) {
        // The value sent is the raw sheet index from showSexDialog.
        ParameterFactory params = new ParameterFactory(User.session, "SetMemberInfo");
        // The sheet index is sent unchanged as the sex value: 0 for "男", 1 for "女", as UserInfo.sex.
        params.putParam("sex", sex);
        // As with the nickname, an HTTP error or network failure leaves tvSex and User.sex
        // unchanged with no message.
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson json = response.body();
                    if (json != null && json.isSuccess()) {
                        // Index 0 of the sex sheet is "男" and any other index is stored as "女",
                        // the same decoding as the login paths (UserInfo.sex 0 男 / 1 女); the
                        // button order in showSexDialog must stay matched to this.
                        User.sex = sex == 0 ? "男" : "女";
                        tvSex.setText(User.sex);
                    } else {
                        if (json != null) {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (final Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * 安全退出
     */
    private void doLogout() {
        // SessionLogOut needs only the session, so no further parameters are added.
        ParameterFactory params = new ParameterFactory(User.session, "SessionLogOut");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    ResultJson json = response.body();
                    // Both branches with a non-null body broadcast logout and finish, so a server
                    // refusal still logs out locally; only an HTTP error, a null body or a failure
                    // keeps this screen open.
                    if (json != null && json.isSuccess()) {
                        User.sendLogoutUserBroadcast(mContext);
                        finish();
                    } else {
                        if (json != null) {
                            User.sendLogoutUserBroadcast(mContext);
                            finish();
                        }

                    }
                } catch (final Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // A network failure leaves the session and this screen as they are, with only a
                // toast.
                ToastUtils.showCenter("网咯异常");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives here and closes the screen the same way as the
        // back label.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.action_userIcon:
                // The sheet opens only when checkPermissions returns true for both
                // needPermissions; otherwise this tap shows nothing.
                if (PermissionUtil.checkPermissions(mContext, needPermissions)) {
                    showSheet();
                }
                break;
            case R.id.action_userPhone:
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                // The action_type extra tells BindPhoneActivity whether to bind a first number or
                // change the existing one, chosen by whether User.phone is empty.
                if (TextUtils.isEmpty(User.phone)) {
                    intent.putExtra("action_type", "action_bind_phone");
                } else {
                    intent.putExtra("action_type", "action_change_phone");
                }
                startActivity(intent);
                break;
            case R.id.action_referrerPhone:
                Intent bindIntent = new Intent(mContext, BindReferrerActivity.class);
                // Same pattern as the phone row: bind a referrer when no invite code is stored,
                // otherwise open the view-existing mode.
                if (TextUtils.isEmpty(User.inviteCode)) {
                    bindIntent.putExtra("action_type", "action_bind_references");
                } else {
                    bindIntent.putExtra("action_type", "action_check_references");
                }
                startActivity(bindIntent);
                break;
            case R.id.action_resetPwd:
                Intent resetPwdIntent = new Intent(mContext, ResetPasswordActivity.class);
                resetPwdIntent.putExtra("action", "resetPwd");
                startActivity(resetPwdIntent);
                break;
            case R.id.action_payPwd:
                // A pay password needs a bound phone, so without one only a toast appears.
                if (TextUtils.isEmpty(User.phone)) {
                    ToastUtils.showCenter("请先绑定手机号码");
                } else {
                    startActivity(new Intent(mContext, PayPasswordActivity.class));
                }
                break;
            case R.id.action_aboutUS:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.action_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.action_clearCache:
                clearCache();
                break;
            case R.id.action_nickName:
                showNickNameDialog();
                break;
            case R.id.action_sex:
                showSexDialog();
                break;
            case R.id.iv_invitation_code:
                copyToClipboard(User.uid);
                break;
            case R.id.btn_logout:
                // When not logged in there is no session to end, so the button just closes the
                // screen.
                if (User.isLogin) {
                    showLogoutConfirmDialog();
                } else {
                    finish();
                }

                break;
            default:
                break;
        }
    }

    /**
     * ActionSheet
     *
     * @param actionSheet
     * @param isCancel
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the shared loading dialog and clears the UploadImgManagr instance that was
        // created with this activity.
        LoadingDialog.newInstance().distroy();
        UploadImgManagr.instance(this).clear();
    }

    /**
     * Holds the camera target between launching the camera and its result, kept across a
     * recreation of this screen.
     */
    private Uri imageUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is written when no camera shot is pending, and onCreate reads it back under the
        // same key.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * ActionSheet: 0 拍照，1 相册
     *
     * @param actionSheet
     * @param index
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Only the camera branch stores a Uri, because the album result brings its Uri back in the
        // result intent instead.
        if (index == 0) {
            imageUri = UploadImgManagr.instance(this).uploadCameraPicture();
        } else if (index == 1) {
            UploadImgManagr.instance(this).uploadLocalPicture();
        }
    }


    /**
     * Both permissions must be granted before the avatar sheet opens in onClick.
     */
    private static String[] needPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 请求权限回调
     *
     * @param requestCode  请求对应码
     * @param permissions  请求获取的权限数组
     * @param grantResults 请求获取权限执行结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial only shows a toast; a grant does not reopen the sheet, so the user taps the
        // avatar row again.
        if (requestCode == PermissionUtil.REQUEST_CODE_PERMISSION) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                ToastUtils.showCenter("缺少相应的权限");
            }
        }
    }


    /**
     * 拍照或相册选图后交给裁剪，裁剪完成后设置并上传头像
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // 调用父方法
        // Any cancelled step, whether camera, album or crop, ends the avatar flow here with
        // nothing saved or uploaded.
        if (resultCode == RESULT_OK) {  // 判断返回码是否成功
            switch (requestCode) {
                case UploadImgManagr.ALBUM_REQUEST_CODE: // 图库
                    // 图库返回的是URI对象
                    UploadImgManagr.instance(this).toCropHandler(data.getData(), System.currentTimeMillis() + ".jpg");
                    break;
                case UploadImgManagr.CAMERA_REQUEST_CODE: // 拍照
                    // 拍照的URI是预先申请好了的，直接使用即可
                    UploadImgManagr.instance(this).toCropHandler(imageUri, System.currentTimeMillis() + ".jpg");
                    break;
                case UploadImgManagr.CROP_REQUEST_CODE:  // 裁剪完成
                    // The cropped bitmap goes to setPicToView, which shows it, saves it to a file
                    // and starts the upload.
                    Bitmap photo = UploadImgManagr.instance(this).getCropPicture(data, null);
                    setPicToView(photo);
                    break;
            }
        }
    }
}
