/*
 * Lets the user either look up and bind a referrer by code, or view the referrer already bound,
 * with the mode taken from the starting intent's ACTION_TYPE extra. In bind mode, typing a code
 * enables the check button, and a lookup through GetMembersByAccount fills the referrer panel. The
 * add button then asks for confirmation and sends SetInvitation. In view mode, the lookup runs at
 * startup with User.inviteCode and fills the parent-referrer card. actionType, set once during
 * creation, picks the title, the visible cards and which views setReferrer fills.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ConfirmDialog;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindReferrerActivity extends BaseActivity {

    /**
     * Key of the intent extra whose value must equal one of the two action constants below; any
     * other value, or none, matches neither mode.
     */
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_BIND_REFERENCES = "action_bind_references"; //绑定推荐人
    public static final String ACTION_CHECK_REFERENCES = "action_check_references"; //查看推荐人
    /**
     * Set in loadData and then read by initial, changeView and setReferrer, so it has to be
     * assigned before any of them runs.
     */
    private String actionType;

    private Context mContext;
    private CardView parentCard, searchCard; //查看推荐人、添加人卡片
    private View space;

     //用户信息
    private TextView tvNick;
    private ImageView ivIcon;

    //已有上级推荐人
    private ImageView parentReferrerIcon;
    private TextView tvParentReferrerNick, tvParentReferrerInfo;

    //推荐码
    private EditText etCode;
    private ImageButton btnClearInput;
    private Button btnCheck;

    //需要绑定的推荐人信息
    private View referrerPanel;
    private TextView tvReferrerNick;
    private TextView tvReferrerCode;
    private ImageView ivReferrerIcon;
    private ImageButton btnAdd;

    //推荐人
    private String referrerCode;
    /**
     * These fields are filled only by a successful lookup; referrerCode gates the add button and
     * is the code sent on confirm, and referrerNick goes into the confirm message.
     */
    private String referrerNick;
    private String referrerRole;
    private String referrerPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_referrer);
        mContext = this;
        // In view mode this already starts the network lookup, before the view fields below are
        // bound; Retrofit delivers the callback on the main thread after onCreate returns, so the
        // fields are set by the time setReferrer uses them.
        initial();

        parentCard = findViewById(R.id.cv_parentCard);
        searchCard = findViewById((R.id.cv_searchCard));
        space = findViewById(R.id.v_space);
        tvNick = findViewById(R.id.tv_nickName);
        ivIcon = findViewById(R.id.user_icon);
        parentReferrerIcon = findViewById(R.id.parentReferrer_icon);  //上级推荐人
        tvParentReferrerNick = findViewById(R.id.tv_parentReferrerNick);
        tvParentReferrerInfo = findViewById(R.id.tv_parentReferrerInfo);

        etCode = findViewById(R.id.et_inviteCode);
        btnClearInput = findViewById(R.id.btn_clearInput);
        btnCheck = findViewById(R.id.btn_check);

        referrerPanel = findViewById(R.id.referrerPanel);
        tvReferrerNick = findViewById(R.id.tv_referrerNick);
        tvReferrerCode = findViewById(R.id.tv_referrerCode);
        ivReferrerIcon = findViewById(R.id.iv_referrerIcon);
        btnAdd = findViewById(R.id.btn_add);


        //加载用户基本信息
        tvNick.setText(User.nickName);
        GlideUtils.loadUserAvatar(this, User.userIcon, ivIcon);
        // Runs after actionType is known and all cards are bound, so the layout matches the mode.
        changeView();

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check button is enabled and the clear button shown only while the input
                // holds at least one character.
                if (s.length() > 0) {
                    refreshView(true);
                } else {
                    refreshView(false);
                }
            }
        });

        btnClearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCode.setText("");
            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etCode.getText().toString())) {
                    ToastUtils.showCenter("请输入推荐码");
                } else {
                    loadReferrerInfo(etCode.getText().toString());
                }

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty until a lookup succeeds, so adding requires a prior successful check.
                if (TextUtils.isEmpty(referrerCode)) {
                    ToastUtils.showCenter("请先查看推荐人");
                } else {
                    showConfirmDialog();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * loadData must run before the title is chosen because it sets actionType; a missing or
     * unknown type falls to the "my referrer" title.
     */
    private void initial() {
        mContext = this;
        loadData();
        StatusBarCompat.setStatusBarColor(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (ACTION_BIND_REFERENCES.equals(actionType)) {
            toolbar.setTitle("添加推荐人");
        } else {
            toolbar.setTitle("我的推荐人");
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadData() {
        if (getIntent() != null) {
            actionType = getIntent().getStringExtra(ACTION_TYPE);
            // User.inviteCode holds the account stored by doSetInviteCode after a bind, so looking
            // it up shows the currently bound referrer.
            if (ACTION_CHECK_REFERENCES.equals(actionType)) {
                loadReferrerInfo(User.inviteCode);
            }
        }
    }

    private void changeView() {
        // If actionType matches neither mode, no visibility is changed and the layout defaults
        // stay.
        if (ACTION_BIND_REFERENCES.equals(actionType)) {
            parentCard.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
            searchCard.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.VISIBLE);
            tvNick.setVisibility(View.VISIBLE);
        } else if (ACTION_CHECK_REFERENCES.equals(actionType)) {
            parentCard.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            searchCard.setVisibility(View.GONE);
            ivIcon.setVisibility(View.GONE);
            tvNick.setVisibility(View.GONE);
        }
    }

    /**
     * flag is true when the code input has text, as passed by the TextWatcher.
     */
    private void refreshView(boolean flag) {
        if (flag) {
            btnClearInput.setVisibility(View.VISIBLE);
            btnCheck.setFocusable(true);
            btnCheck.setEnabled(true);
            btnCheck.setBackgroundResource(R.drawable.btn_selector);
        } else {
            btnClearInput.setVisibility(View.GONE);
            btnCheck.setFocusable(false);
            btnCheck.setEnabled(false);
            btnCheck.setBackgroundResource(R.drawable.btn_selector_11);

        }
    }

    /**
     * [设置推荐人]
     */
    private void setReferrer(String paramNick, String paramCode, String paramIcon, String paramPhone, String role) {
        // Bind mode fills the search result panel and shows it; view mode fills the parent card
        // instead, and the role and phone go only there.
        if (ACTION_BIND_REFERENCES.equals(actionType)) {
            referrerPanel.setVisibility(View.VISIBLE);
            tvReferrerNick.setText(paramNick);
            tvReferrerCode.setText(String.format("推荐码：%s", paramCode));
            GlideUtils.loadUserAvatar(this, paramIcon, ivReferrerIcon);
        } else if (ACTION_CHECK_REFERENCES.equals(actionType)) {
            tvParentReferrerNick.setText(paramNick);
            // Joins role and phone on two lines, e.g. role "member" and phone "123" give
            // "member\n123".
            tvParentReferrerInfo.setText(String.format(role + "\n" + "%s", paramPhone));
            GlideUtils.loadUserAvatar(this, paramIcon, parentReferrerIcon);
        }
    }

    /**
     * [绑定操作确认]
     */
    private void showConfirmDialog() {
        // referrerNick comes from the last successful lookup, the same one that set referrerCode.
        String msg = String.format("您确认将【%s】绑定为您的推荐人吗（绑定后不允许修改）？", referrerNick);
        ConfirmDialog dialog = ConfirmDialog.newInstance("绑定推荐人确认", msg, "确认", getBaseContext());
        dialog.setOnClickListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void OnConfirm() {
                // Reads referrerCode when confirm is pressed, not when the dialog was built.
                doSetInviteCode(referrerCode);
            }
        });
        dialog.show(getFragmentManager(), "ConfirmDialog");
    }

    /**
     * [获取推荐人信息]
     */
    private void loadReferrerInfo(String member) {
        // Each callback path below dismisses this dialog first, on success, error or failure.
        LoadingDialog.newInstance().show(mContext);
        ParameterFactory params = new ParameterFactory(User.session, "GetMembersByAccount");
        params.putParam("account", member);

        Api.getApiService().doPostApp(params.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.newInstance().dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常");
                                return;
                            }
                            ResultJson result = response.body();
                            // All three must hold: a body, a success flag and isH; otherwise the
                            // result panel is hidden and the server message, or a system error
                            // when the body is null, is shown.
                            if (result != null && result.isSuccess() && result.isH()) {
                                JSONObject rtnObj = new JSONObject(result.getDataJson());
                                // getString throws JSONException when a key is absent; the catch
                                // below only prints it, and fields assigned before the missing key
                                // keep their new values.
                                referrerCode = rtnObj.getString("account");
                                referrerNick = rtnObj.getString("nick");
                                referrerPhone = rtnObj.getString("phone");
                                referrerRole = rtnObj.getString("role");
                                setReferrer(rtnObj.getString("nick"), rtnObj.getString("account"), rtnObj.getString("photo"),rtnObj.getString("phone"), referrerRole);

                            } else {
                                referrerPanel.setVisibility(View.GONE);
                                ToastUtils.showCenter(result == null ? "系统异常" : result.getMsg());
                            }
                        } catch (Exception e) {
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
     * [保存推荐码]
     *
     * @param code 推荐码
     */
    private void doSetInviteCode(String code) {
        LoadingDialog.newInstance().show(mContext);
        // Sends the chosen code under the current session; unlike the lookup, this goes through
        // doPost.
        ParameterFactory params = new ParameterFactory(User.session, "SetInvitation");
        params.putParam("invitation", code);

        Api.getApiService().doPost(params.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        LoadingDialog.newInstance().dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常");
                                return;
                            }
                            ResultJson result = response.body();
                            if (result != null && result.isSuccess()) {
                                ToastUtils.showCenter("成功绑定推荐人");
                                // Storing the bound code here is what lets a later view-mode
                                // launch look this referrer up.
                                User.inviteCode = referrerCode;
                                finish();
                            } else {
                                ToastUtils.showCenter(result == null ? "系统异常" : result.getMsg());
                            }
                        } catch (Exception e) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loading dialog used by both requests when the screen is destroyed.
        LoadingDialog.newInstance().distroy();
    }

}
