/*
 * Shows one message, fetched from the server by its gid, in the title, time and content views, and
 * lets the user pull down to fetch it again. onCreate reads the gid from the launching intent and
 * binds the views. It then calls loadData, and the refresh listener later reuses the same gid.
 * loadData posts a "MessageGetContent" request with the current session. Its callback always stops
 * the refresh spinner, then either fills the views through setMessageUI or shows a toast for a
 * server error, HTTP error, network failure or exception. The views must be bound before loadData
 * runs, because the callback touches swipeRefresh and the text views.
 */
package com.galverex.unicorn.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MessageBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageContentActivity extends BaseActivity {

    private static final String TAG = "MessageContentActivity";

    /**
     * Used both as the intent extra key the caller must set and as the request parameter name, so
     * the two stay the same string.
     */
    public static final String GID = "gid";

    SwipeRefreshLayout swipeRefresh;

    private TextView tvTitle, tvTime, tvContent;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_content);

        initial();
        // Read once and captured by the refresh listener, so every refresh asks for the same
        // message; a missing extra gives null, which is passed on unchanged.
        final String gid = getIntent().getStringExtra(GID);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        tvContent = findViewById(R.id.tv_content);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(gid);
            }
        });
        // The first load does not call setRefreshing(true), so no spinner shows until the user
        // pulls down.
        loadData(gid);
    }

    /**
     * Shared toolbar setup: colours the status bar, installs the toolbar as the action bar and
     * enables the up arrow handled in onOptionsItemSelected.
     */
    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("消息详情");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void setMessageUI(MessageBean bean) {
        tvTitle.setText(bean.getTitle());
        tvTime.setText(bean.getTime());
        // The type is prefixed in brackets, for example type "notice" and content "Hi" give
        // "[notice]Hi".
        tvContent.setText("[" + bean.getType() + "]"
                + bean.getContent());
    }


    /**
     * 加载消息内容
     */
    private void loadData(String gid) {
        // The request carries the global User.session, so it depends on a session already being
        // set.
        ParameterFactory params = new ParameterFactory(User.session, "MessageGetContent");
        params.putParam(GID, gid);
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                // Stopped before any branch so the spinner clears on success, error and exception
                // alike.
                swipeRefresh.setRefreshing(false);
                try {
                    if (response.isSuccessful()) {
                        ResultJson json = response.body();
                        // A null body makes this line throw, and the catch below turns that into
                        // the generic error toast.
                        Log.d(TAG, "请求返回  " + json.toJsonString(json));
                        if (json.isSuccess()) {
                            MessageBean bean = MessageBean.objectFromData(json.getDataJson());
                            setMessageUI(bean);
                        } else {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    } else {
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            // Network-level failures also clear the spinner; the old content stays on screen.
            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
