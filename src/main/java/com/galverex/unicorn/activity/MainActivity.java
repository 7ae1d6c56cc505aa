/*
 * Hosts the app's bottom-tab fragments in one container and switches them with show/hide
 * transactions, using each radio button id as the fragment tag. On the first window focus it
 * closes the splash screen, restores the login session from the stored token, fetches the user
 * profile and registers a push alias for the account. Each resume checks the clipboard and asks
 * the server for a newer version until one version request succeeds. A newer package is downloaded
 * on a worker thread and saved under external storage, and the main-thread handler then offers it
 * and starts its installation. The network callbacks, the download thread and the handler share
 * the fields mUpdateData and mProgressDialog.
 */
package com.galverex.unicorn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ClipDataDialog;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.UpdateDialog;
import com.galverex.unicorn.fragment.ClassifyFragment;
import com.galverex.unicorn.fragment.HomeFragment;
import com.galverex.unicorn.fragment.MineFragment;
import com.galverex.unicorn.fragment.PostageFragment;
import com.galverex.unicorn.fragment.ShareFragment;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.ConfigDataClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.UpdateBean;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.statusbar.StatusBarUtils;
import com.galverex.unicorn.tool.ClipUtils;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.FileUtils;
import com.galverex.unicorn.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    /**
     * Runtime permissions that onCreate checks before any view is set up.
     */
    static String[] needPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Directory for downloaded packages, computed once at class load. The trailing slash lets
     * updateApp append a file name with concat.
     */
    private final static String PATH_DOWNLOADAPK = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/";
    private RadioGroup mTabRadioGroup;
    /**
     * Stays true until the window first gains focus, so the splash activity is finished only once.
     */
    private boolean isFirstInWindowFocusChanged = true;
    /**
     * Set in onCreate and cleared on the first focus gain, so session, profile and config loading
     * run once for each creation.
     */
    private boolean isFirstLaunch;
    /**
     * Profile from the session request. It stays null until loadUserInfo succeeds, and
     * setJpushAlia dereferences it.
     */
    private UserInfo userInfo;
    private boolean mHasTMSUMInit = false;
    private UpdateDialog mDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Reply of the version request. updateApp sets its package path, writeFileApk sets it again,
     * and the handler and the install click read it.
     */
    private UpdateBean mUpdateData;
    /**
     * Runs on the main thread. A what of 1 means the download finished and 2 means it failed. Any
     * other value, including the 0 posted by the alias retry, attempts alias registration again.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                mProgressDialog.setMessage("下载完成");
                mProgressDialog.dismiss();
                // The dialog comes back in install-only mode and installation starts at once, but
                // only if the written file is really there.
                if (mUpdateData != null && !TextUtils.isEmpty(mUpdateData.getSdcardApkFilePath()) && FileUtils.isFileExists(mUpdateData.getSdcardApkFilePath())) {
                    showPop(mUpdateData.getUrl(), mUpdateData.getDescribe(), mUpdateData.getIsupdate(), mUpdateData.getVersion(), false);
                    installApk(MainActivity.this, mUpdateData.getSdcardApkFilePath());
                }
            } else if (msg.what == 2) {
                mProgressDialog.dismiss();
                ToastUtils.showCenter("下载失败，请重试");
            } else {
                setJpushAlia();
            }
            return false;
        }
    });
    /**
     * Result of alias registration. Code 0 stores the account, so setJpushAlia skips it next time.
     * Code 6002 (timeout) schedules a retry. Other codes are only logged.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.e("TAG", logs);
                    SharedPref.put("jpush_alia", userInfo.getAccount());
                    // Registrations made later in this activity pass a null callback, so their
                    // results go unhandled.
                    mAliasCallback = null;
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    // obtainMessage() carries what 0, which sends the handler to its retry branch.
                    // The delay 1000 * 60 ms is 60 s.
                    handler.sendMessageDelayed(handler.obtainMessage(), 1000 * 60);
                    Log.e("TAG", logs);
                    break;
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e("TAG", logs);
            }
        }
    };
    /**
     * Set after a successful version reply, so later onResume calls skip the request. A failed
     * request leaves it false, and the next resume tries again.
     */
    private boolean mIsRqSuccess = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Checked before the layout work, on every creation.
        PermissionUtil.checkPermissions(MainActivity.this, needPermissions);

        findViewById();
        initView();

        // The network work waits for onWindowFocusChanged, where this flag is read.
        isFirstLaunch = true;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtils.setTranslucentForImageViewInFragment(this, null);
        StatusBarUtils.setStatusBarLightMode(getWindow(), true);
    }

    @Override
    protected void findViewById() {
        mTabRadioGroup = $(R.id.main_radio_group);
    }

    protected void initView() {
        // Mine is created first and Home second. The second call hides Mine and leaves Home
        // visible, so both fragments exist from the start.
        int checkedViewId = R.id.main_radio_button_mine;
        showHideFragment(checkedViewId);
        // Mine must be added before Home's transaction looks for the fragments to hide
        getSupportFragmentManager().executePendingTransactions();
        checkedViewId = R.id.main_radio_button_home;
        showHideFragment(checkedViewId);

        // The listener is attached only after the initial fragments are in place.
        initBottomRadioGroup();

        // Home is the starting tab, so the window starts without light-status-bar mode, matching
        // the listener's choice for Home.
        setAndroidNativeLightStatusBar(MainActivity.this, false);
    }

    @SuppressWarnings("ResourceType")
    private void initBottomRadioGroup() {
        // Each tab change shows that tab's fragment. Home turns light-status-bar mode off, and
        // every other tab turns it on (dark icons).
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showHideFragment(checkedId);
                if (checkedId == R.id.main_radio_button_home) {
                    Log.v("*****", "*****************-----------*********");
                    setAndroidNativeLightStatusBar(MainActivity.this, false);
                } else {
                    setAndroidNativeLightStatusBar(MainActivity.this, true);
                }

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can return many times, for example after dialogs or other screens, so the flags
        // limit the work to the first gain.
        if (hasFocus) {
            if (isFirstInWindowFocusChanged) {
                SplashActivity.finishActivity();
            }
            if (isFirstLaunch) {
                initUserInfo();
                loadUserInfo();
                loadWeChatConfig();
            }
            isFirstLaunch = false;


            isFirstInWindowFocusChanged = false;
        }
    }

    /**
     * 显示或隐藏fragment
     */
    private void showHideFragment(int checkedId) {
        boolean hasFragment = false; //fragment已经创建了
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();//获取集合中已有的Fragment对象。
        FragmentTransaction ft = fm.beginTransaction();
        //当重建时，fm会帮助重建之前的保存下来的Fragment对象，我们只需从集合中查找到该对象，该对象添加一次了，那么hasFragment = true
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                String tag = String.valueOf(checkedId);

                // Tags are the radio id as a decimal string, the same form that the overload gives
                // when it adds the fragment.
                if (tag.equals(fragment.getTag())) {
                    hasFragment = true;
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);//如果不隐藏的话，重建时，这会出现重叠。
                }
            }
        }
        //如果没有，只添加一次该对象(false)
        if (!hasFragment) {
            // The overload adds the new fragment in this same transaction, so the hides above and
            // the add are committed together.
            showHideFragment(checkedId, ft);
        } else {
            //提交更改
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Maps a radio id to a new tab fragment, adds it tagged with the id string and commits the
     * caller's transaction. Later switches find the fragment by its tag, so each tab is created
     * once for each fragment manager.
     */
    private void showHideFragment(int checkedId, FragmentTransaction ft) {
        Fragment fragment = null;
        switch (checkedId) {
            case R.id.main_radio_button_class:
                fragment = new ClassifyFragment();
                break;
            case R.id.main_radio_button_home:
                fragment = new HomeFragment();
                break;
            case R.id.main_radio_button_mine:
                fragment = new MineFragment();
                break;
            case R.id.main_radio_button_postage:
                fragment = new PostageFragment();
                break;
            case R.id.main_radio_button_super_member:
                fragment = new ShareFragment();
                break;
            default:
                break;
        }
        ft.add(R.id.main_fragment_container, fragment, String.valueOf(checkedId));
        // Commits even after the state has been saved, at the cost that the change may be missing
        // after a restore.
        ft.commitAllowingStateLoss();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and replaced by the exit dialog, so Back never finishes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出确认对话框
     */
    private void showExitDialog() {
        final ConfirmDialog dialog = ConfirmDialog.newInstance("提示", "您确定要退出吗？", "退出", getBaseContext());
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                // Ends the whole process, not only this activity.
                System.exit(0);
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    /**
     * 显示超级会员
     */
    public void showSuperMember() {
        // check() fires the group listener, which switches the fragment and the status bar mode.
        mTabRadioGroup.check(R.id.main_radio_button_super_member);
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // An empty token leaves the User fields untouched, so the session stays logged out.
        String token = SharedPref.get("token", "");
        if (!TextUtils.isEmpty(token)) {
            User.session = token;
            User.isLogin = true;
        }
    }


    /**
     * Asks for "GetSession" with the stored token. On success it fills the User fields from the
     * profile and registers the push alias. An HTTP error or an exception clears the login flag. A
     * null body or an unsuccessful result keeps the flag, and a transport failure only shows a
     * toast.
     */
    private void loadUserInfo() {
        if (User.isLogin) {
            ParameterFactory params = new ParameterFactory(SharedPref.get("token", ""), "GetSession");
            Api.getApiService().doPost(params.getParamMap())
                    .enqueue(new retrofit2.Callback<ResultJson>() {
                        @Override
                        public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                            try {

                                if (!response.isSuccessful()) {
                                    User.isLogin = false;
                                    ToastUtils.showCenter("网络异常，请重试");
                                } else {
                                    ResultJson json = response.body();
                                    if (json == null) {
                                        return;
                                    }

                                    if (json.isSuccess()) {
                                        // Round-trips getD() through JSON with Gson to turn the
                                        // generic payload into a UserInfo.
                                        userInfo = UserInfo.objectFromData(new Gson().toJson(json.getD()));
                                        User.uid = userInfo.getNumber();

                                        User.account = userInfo.getAccount();

                                        setJpushAlia();

                                    }
                                }
                            } catch (Exception e) {
                                User.isLogin = false;
                                ToastUtils.showCenter("网络异常，请重试");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                            ToastUtils.showCenter("网络异常");
                        }
                    });
        }
    }

    /**
     * 设置极光推送别名
     */
    private void setJpushAlia() {
        // Registers only when the account is non-empty and differs from the one stored after the
        // last successful registration. For example, if "a1" is stored and the account is "a1",
        // nothing happens, while a new account registers again. The tag set is always empty.
        if ((userInfo.getAccount() != null && !"".equals(userInfo.getAccount())) && !userInfo.getAccount().equals(SharedPref.get("jpush_alia", ""))) {
            Set<String> tags = new HashSet<>();
            /**
             * 设置别名
             */
            if (userInfo.getAccount() != null && !"".equals(userInfo.getAccount()))
                JPushInterface.setAliasAndTags(getApplicationContext(), userInfo.getAccount(), tags, mAliasCallback);
        }
    }

    private void loadWeChatConfig() {
        // Only failures are shown to the user. Both success callbacks do nothing here.
        ConfigDataClient.loadWeCharConfig(new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> datas, int status) {

            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                // The failure payload is cast to String, so a client passing any other type would
                // throw here.
                showReasonError((String) data, status);
            }
        });
    }

    private void showReasonError(String data, int status) {
        // Statuses other than these three show nothing.
        if (status == MyConfig.NONETWORK) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == MyConfig.DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == MyConfig.ERROR) {
            ToastUtils.showCenter(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks run on every resume, including returns from other screens.
        initClipData();
        updateApp();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initClipData() {
        if (ClipUtils.isClipStatus(getBaseContext())) {
            openSearchClipDialog();
        }
    }

    /**
     * 打开粘贴板搜索dialog
     */
    private void openSearchClipDialog() {
        ClipDataDialog clipDataDialog = new ClipDataDialog();
        // The dialog receives the clipboard text that ClipUtils reads from the base context.
        clipDataDialog.setClipData(ClipUtils.getClipData(getBaseContext()));
        clipDataDialog.show(getFragmentManager(), "MainActivity");
    }

    /**
     * Sends the installed versionName and the platform to "GetVersionUrl". When the reply marks a
     * newer version, the file name is the text after the last '/' of the url. For example,
     * ".../pkg/app-2.apk" gives PATH_DOWNLOADAPK + "app-2.apk". If that file already exists, the
     * dialog hides the update button and offers only installation.
     */
    private void updateApp() {
        //app版本更新检查
        if (!mIsRqSuccess) {
            String version = getVersionName(this);

            ParameterFactory parm = new ParameterFactory("GetVersionUrl");
            parm.putParam("version", version);
            parm.putParam("brand", "android");

            Api.getApiService().doPostApp(parm.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
                @Override
                public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                    ResultJson resultJson = response.body();
                    if (resultJson != null && resultJson.isSuccess()) {
                        // An empty payload returns before mIsRqSuccess is set, so the request
                        // repeats on the next resume.
                        if (TextUtils.isEmpty(resultJson.getDataJson())) {
                            return;
                        }
                        Gson gson = new Gson();
                        UpdateBean mResult = gson.fromJson(resultJson.getDataJson(), UpdateBean.class);
                        mUpdateData = mResult;
                        if (mResult != null && mResult.isNewest()) {
                            String appName = mUpdateData.getUrl().substring(mUpdateData.getUrl().lastIndexOf("/") + 1, mUpdateData.getUrl().length());
                            mUpdateData.setSdcardApkFilePath(PATH_DOWNLOADAPK.concat(appName));
                            boolean isShowUpdateButton = true;
                            if (!TextUtils.isEmpty(mUpdateData.getSdcardApkFilePath()) && FileUtils.isFileExists(mUpdateData.getSdcardApkFilePath())) {
                                isShowUpdateButton = false;
                            }
                            showPop(mUpdateData.getUrl(), mUpdateData.getDescribe(), mUpdateData.getIsupdate(), mUpdateData.getVersion(), isShowUpdateButton);
                        }
                        // Set after any successful reply, whether or not a newer version was
                        // reported.
                        mIsRqSuccess = true;
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

                }
            });
        }
    }

    //获取版本号
    public static String getVersionName(Context context) {
        // Returns null if the package lookup fails. That null is then sent as the version
        // parameter.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    private void showPop(final String url, String describe, int isupdate, String version, boolean isShowUpdateButton) {
        // The dialog cannot be cancelled. The update click downloads from url, and the install
        // click installs from the stored package path.
        mDialog = UpdateDialog.newInstance(describe, version, isupdate, isShowUpdateButton);
        mDialog.show(getFragmentManager(), "UpdateDialog");
        mDialog.setCancelable(false);
        mDialog.setUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
            @Override
            public void onUpdateClick() {
                mDialog.dismiss();
                downLoadApk(url);
            }

            @Override
            public void onInstallClick() {
                installApk(MainActivity.this, mUpdateData.getSdcardApkFilePath());
            }
        });
    }

    private void downLoadApk(final String url) {
        // Retrofit on Android delivers enqueue callbacks on the main thread. The progress dialog
        // is therefore created there, and the body is streamed on a new thread, because network
        // reads on the main thread are refused by the platform.
        Api.getApiService().updateVersion(url).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                createProgress(MainActivity.this);
                Thread mThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        writeFileApk(response, url);
                    }
                };
                mThread.start();

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });

    }

    private void createProgress(Context context) {
        mProgressDialog = new ProgressDialog(context);
        // A maximum of 100 makes the progress value a percentage.
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在下载...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }


    /**
     * Creates the directory if needed and streams the body in 1 KB chunks to PATH_DOWNLOADAPK plus
     * the url's file name, updating the percentage as it goes. It then records the file path and
     * posts what 1. Errors post what 2 so the dialog is dismissed.
     */
    private void writeFileApk(Response<ResponseBody> response, String url) {
        try {
            File file = new File(PATH_DOWNLOADAPK);
            if (!file.exists())
                file.mkdirs();
            int index = url.lastIndexOf("/");
            String appName = url.substring(index + 1, url.length());
            File appFile = new File(PATH_DOWNLOADAPK, appName);
            long currentLength = 0;
            InputStream is = response.body().byteStream();
            long max = response.body().contentLength();
            OutputStream os = new FileOutputStream(appFile);
            byte data[] = new byte[1024];
            int len;
            try {
                while ((len = is.read(data)) != -1) {
                    os.write(data, 0, len);
                    currentLength += len;
                    // Percentage from bytes. For example, 512000 of 1024000 bytes gives 512000 *
                    // 100 / 1024000 = 50.
                    mProgressDialog.setProgress((int) (currentLength * 100 / max));
                }
            } finally {
                os.close();
                is.close();
            }
            // The end of the stream completes the download, also when there is no Content-Length (max = -1).
            mUpdateData.setSdcardApkFilePath(appFile.getPath());
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } catch (NullPointerException e) {
            // An error status has no body: the progress dialog must not stay
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        } catch (IOException e) {
            e.printStackTrace();
            // A part of the package must not be offered for installing at the next start
            new File(mUpdateData.getSdcardApkFilePath()).delete();
            handler.sendEmptyMessage(2);
        }

    }

    //安装应用的流程
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startInstallPermissionSettingActivity(@NonNull Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // From API 24, file URIs cannot be handed to other apps, so a content URI from this app's
        // FileProvider authority is used, together with a read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    context, "com.galverex.unicorn.fileProvider", new File(filePath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before API 24 a plain file URI works, and NEW_TASK lets a non-activity context start
            // the installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Both modes keep LAYOUT_FULLSCREEN so content draws under the status bar. With dark set,
     * LIGHT_STATUS_BAR gives dark icons. Otherwise LAYOUT_STABLE replaces it, since
     * setSystemUiVisibility overwrites all earlier flags.
     */
    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

}
