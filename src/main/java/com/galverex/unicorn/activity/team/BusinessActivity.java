/*
 * Shows the signed-in user's nickname, level and avatar from the User globals and lets them choose
 * one of three upgrade kinds from a dropdown dialog. Confirming opens UpgradeRuleActivity with the
 * chosen type code. selectedType starts at -1, and the confirm button does nothing until a dialog
 * choice sets it to 11, 12 or 13. onResume sends the BusinessList request every time the screen
 * becomes visible. The callbacks of that request dismiss the loading dialog that onCreate shows.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.dialog.SelectBusinessDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.GlideUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Function:选择升级类型
 */
public class BusinessActivity extends BaseActivity {
    private Context mContext;
    private TextView tvBack;
    private TextView actionSelect;
    /**
     * Rebuilt each time the dialog opens; its order must match the position switch in
     * showChangedPack.
     */
    private ArrayList<String> packList = new ArrayList<>();
    private TextView tvConfirm;
    /**
     * -1 means no choice made yet.
     */
    private int selectedType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_level);
        initial();
        ImageView icon = findViewById(R.id.user_icon);
        TextView tvNick = findViewById(R.id.tv_nick);
        TextView tvGrade = findViewById(R.id.tv_grade);
        tvBack = findViewById(R.id.tv_back);
        actionSelect = findViewById(R.id.action_select_level);
        tvConfirm = findViewById(R.id.tv_confirm);

        actionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangedPack();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedType != -1) {
                    Intent intent = new Intent(mContext, UpgradeRuleActivity.class);
                    intent.putExtra("type", selectedType);
                    startActivity(intent);
                }
            }
        });
        tvNick.setText(User.nickName);
        tvGrade.setText(String.format("会员等级：%s", User.level));
        GlideUtils.loadUserAvatar(this, User.userIcon, icon);
        // Dismissed by the loadData callbacks; onResume runs after onCreate, so the first request
        // closes it.
        LoadingDialog.newInstance().show(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from UpgradeRuleActivity.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }
    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    private void showChangedPack() {
        // Clearing first keeps repeated dialog openings from piling up duplicate labels.
        packList.clear();
        int[] location = new int[2];
        packList.add("服务商");
        packList.add("运营商");
        packList.add("运营中心");
        actionSelect.getLocationInWindow(location);

        // The dialog is placed at the selector's bottom edge: a top y of 300 with a height of 48
        // gives 348.
        SelectBusinessDialog dialog = SelectBusinessDialog.newInstance(packList, location[1] + actionSelect.getHeight());
        dialog.show(getFragmentManager(), "SelectBusinessDialog");
        dialog.setOnItemSelectedListener(new SelectBusinessDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                actionSelect.setText(packList.get(position));
                // Maps position 0, 1 and 2 to 11, 12 and 13; any other position leaves the earlier
                // value unchanged.
                switch (position) {
                    case 0:
                        selectedType = 11;
                        break;
                    case 1:
                        selectedType = 12;
                        break;
                    case 2:
                        selectedType = 13;
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared loading dialog instance.
        LoadingDialog.newInstance().distroy();
    }


    private void loadData() {
        ParameterFactory params = new ParameterFactory(User.session, "BusinessList");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new retrofit2.Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess() && json.isH()) {
                            // A data payload that is not a JSON array throws here and is handled
                            // by the catch below.
                            JSONArray array = new JSONArray(json.getDataJson());
                            if (array.length() > 0) {

                            }
                        } else {
                            // Shows the server message, or a fallback text when the body is null.
                            ToastUtils.showCenter(json == null ? "网络异常" : json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                LoadingDialog.newInstance().dismiss();
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }
}
