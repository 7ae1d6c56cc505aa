/*
 * Shows one level of a team hierarchy, chosen by the "type" extra (0, 1 or 2), and lists its rows
 * in a RecyclerView with summary counts above them. onCreate reads the extras, wires
 * pull-to-refresh, builds the list and starts the first load behind a loading dialog. The reply to
 * loadTeamList appends the server's Teamlist to mList and stores two server totals in fields;
 * setTotal and updateUI then redraw the header and the choice between list and empty view. Tapping
 * a row at type 0 or 1 opens another instance of this screen one level deeper for that row's
 * region. mList is the same object the adapter holds, so it is changed in place and each change is
 * followed by notifyDataSetChanged.
 */
package com.galverex.unicorn.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.BusinessTeamAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.BusinessTeamBean;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTeamActivity extends BaseActivity {

    private static final String TAG = "BusinessTeamActivity";

    /**
     * Intent extra keys, used by outside callers and by this class itself when it opens the next
     * level.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_REGION_ID = "regionId";
    public static final String PARAM_FIRST = "isFirst";

    TextView emptyView;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;

    BusinessTeamAdapter adapter;
    List<BusinessTeamBean> mList;
    private Context mContext;

    private TextView tvTotal;
    private TextView localTotal;
    private TextView partnerTotal;
    /**
     * type picks the toolbar title, the request command, the click behaviour and the counting
     * rule; for a value other than 0, 1 or 2 the title is not set and setTotal writes no text.
     */
    private int type;
    /**
     * Server totals from the latest reply (PartnerStaticas and memberStaticas), shown by setTotal
     * for types 0 and 1; they are separate from the per-row counts setTotal works out itself.
     */
    private int partnerNum;
    private int memberNum;
    private int regionId;
    private boolean isFirst;

    private int nextPage = 1;
    private int currentPage = 1;
    private int countPage = 0;
    private int lastVisibleItem = 0;
    private String grade = "";
    private boolean isRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_team);
        // initial must run first: it sets mContext and type, which initRecyclerView, the adapter
        // and loadTeamList all read.
        initial();
        tvTotal = findViewById(R.id.tv_total);
        localTotal = findViewById(R.id.tv_local_total);
        partnerTotal = findViewById(R.id.tv_partner_total);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadTeamList appends with addAll, so the list is cleared and redrawn before the
                // request; the reply then replaces the rows instead of doubling them.
                mList.clear();
                nextPage = 1;
                currentPage = 0;
                countPage = 0;
                lastVisibleItem = 0;

                adapter.notifyDataSetChanged();
                loadTeamList();
            }
        });
        initRecyclerView();
        // The dialog is shown only for this first load; a refresh uses the swipe indicator
        // instead, and the callback ends both.
        LoadingDialog.newInstance().show(mContext);
        loadTeamList();
    }

    private void initial() {
        mContext = this;
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Defaults when an extra is missing: type 0, region 1, isFirst false.
        type = getIntent().getIntExtra(PARAM_TYPE, 0);
        regionId = getIntent().getIntExtra(PARAM_REGION_ID, 1);
        isFirst = getIntent().getBooleanExtra(PARAM_FIRST, false);
        if (type == 0) {
            toolbar.setTitle("我的城市代理");
        } else if (type == 1) {
            toolbar.setTitle("我的区县代理");
        } else if (type == 2) {
            toolbar.setTitle("我的招商团队");
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initRecyclerView() {
        mList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.HORIZONTAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this exact list instance, so later addAll and clear calls on mList are
        // what it shows.
        adapter = new BusinessTeamAdapter(mList, type);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BusinessTeamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BusinessTeamBean businessTeamBean) {
                // Type 0 rows open type 1 for the row's region, and type 1 rows open type 2; type
                // 2 rows do nothing. No isFirst extra is put, so the new screen reads false and
                // sends the region request.
                if (type == 0) {
                    Intent intent = new Intent(mContext, BusinessTeamActivity.class);
                    intent.putExtra(PARAM_TYPE, 1);
                    intent.putExtra(PARAM_REGION_ID, businessTeamBean.getRegionId());
                    BusinessTeamActivity.this.startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(mContext, BusinessTeamActivity.class);
                    intent.putExtra(PARAM_TYPE, 2);
                    intent.putExtra(PARAM_REGION_ID, businessTeamBean.getRegionId());
                    BusinessTeamActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        swipeRefresh.setRefreshing(true);
        this.mList.clear();
        this.nextPage = 1;
        this.currentPage = 0;
        this.countPage = 0;
        this.lastVisibleItem = 0;
    }

    /**
     * 统计列表中的人数并显示合计
     */
    private void setTotal() {
        // These locals shadow the partnerNum field; the code below uses this.partnerNum and
        // this.memberNum for the server figures and the bare names for these counts.
        int partnerNum = 0;
        int localNum = 0;
        for (BusinessTeamBean bean : mList) {
            if (type == 0) {
                // For types 0 and 1, a row whose nick is exactly "空缺" counts toward localNum and
                // any other row toward partnerNum. Example: nicks "A", "空缺", "B" at type 0 give 2
                // and 1, shown as "2/1".
                if (bean.getNick().equals("空缺")) {
                    localNum = localNum + 1;
                } else {
                    partnerNum = partnerNum + 1;
                }
            } else if (type == 1) {
                if (bean.getNick().equals("空缺")) {
                    localNum = localNum + 1;
                } else {
                    partnerNum = partnerNum + 1;
                }
            } else if (type == 2) {
                // At type 2 the count is keyed on name instead: rows named "合伙人" go to partnerNum,
                // all others to localNum.
                if ("合伙人".equals(bean.getName())) {
                    partnerNum = partnerNum + 1;
                } else {
                    localNum = localNum + 1;
                }
            }
        }

        if (type == 0) {
            tvTotal.setText(String.format("城市代理\n %s/%s", partnerNum, localNum));
            localTotal.setText(String.format("区域会员\n %s", this.memberNum));
            partnerTotal.setText(String.format("合伙人\n %s", this.partnerNum));
        } else if (type == 1) {
            tvTotal.setText(String.format("区县代理\n%s/%s", partnerNum, localNum));
            localTotal.setText(String.format("区域会员\n %s", this.memberNum));
            partnerTotal.setText(String.format("合伙人\n %s", this.partnerNum));
        } else if (type == 2) {
            // Type 2 shows both of its counts in the first two views and blanks the third.
            tvTotal.setText(String.format("合伙人\n%s", partnerNum));
            localTotal.setText(String.format("高级合伙人\n%s", localNum));
            partnerTotal.setText("");
        }
    }

    private void updateUI(final boolean flag) {
        // runOnUiThread lets this be called from any thread; on the main thread it runs the block
        // at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateListData(List<BusinessTeamBean> list) {
        mList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void loadTeamList() {
        // The default command carries only the session. For types 1 and 2, unless isFirst was
        // passed as true, the command switches and the region id and type are added to the
        // request.
        final ParameterFactory parameterFactory = new ParameterFactory(User.session, "BusinessStatistic_G");
        if (type != 0 && isFirst == false) {
            parameterFactory.setC("SwitchBusinessStatistic_G");
            parameterFactory.putParam("regionID", regionId);
            parameterFactory.putParam(PARAM_TYPE, type);

        }
        Api.getApiService()
                .doPostApp(parameterFactory.getParamMap())
                .enqueue(new Callback<ResultJson>() {
                    @Override
                    public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                        // Both indicators are stopped before parsing, so they end even when the
                        // parsing below throws.
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.newInstance().dismiss();
                        try {
                            if (!response.isSuccessful()) {
                                ToastUtils.showCenter("网络异常，请重试");
                            } else {
                                ResultJson json = response.body();
                                // A reply is used only when the body exists and both isSuccess and
                                // isH hold; otherwise the server message, or a fixed text for an
                                // empty body, is shown.
                                if (json != null && json.isSuccess() && json.isH()) {
                                    JSONObject object = new JSONObject(json.getDataJson());
                                    // getInt and getJSONArray throw when a key is missing; that
                                    // lands in the catch below, before anything has been added to
                                    // mList.
                                    partnerNum = object.getInt("PartnerStaticas");
                                    memberNum = object.getInt("memberStaticas");
                                    mList.addAll(BusinessTeamBean.arrayFromData(object.getJSONArray("Teamlist").toString()));
                                    adapter.notifyDataSetChanged();
                                    setTotal();
                                    // The empty view appears when the list is still empty after
                                    // this reply's rows are appended.
                                    if (mList.size() > 0) {
                                        updateUI(true);
                                    } else {
                                        updateUI(false);
                                    }
                                } else {
                                    ToastUtils.showCenter(json == null ? "系统异常" : json.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                            ToastUtils.showCenter("抱歉，出现异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultJson> call, Throwable t) {
                        swipeRefresh.setRefreshing(false);
                        LoadingDialog.newInstance().dismiss();
                        ToastUtils.showCenter("网络异常，请重试");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled; only Home does anything.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared loading dialog gets its distroy call as this screen goes away.
        LoadingDialog.newInstance().distroy();
    }
}
