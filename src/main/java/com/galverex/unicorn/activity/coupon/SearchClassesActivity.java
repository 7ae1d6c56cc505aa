/*
 * Runs a keyword search screen that sends the chosen keyword and marketplace to
 * SearchGoodsActivity. Keywords come from three places: a fixed set of hot-keyword labels, a
 * history list loaded from ACache, and the text box (by IME search action or button). Every search
 * path calls saveKey and then toSearch. The field array mirrors the cached history, and
 * historylist is rebuilt from it after each change. The bottom navigation sets searchType, which
 * is sent with every search.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.CacheHistoryAdapter;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.tool.ACache;
import com.galverex.unicorn.tool.StatusBarCompat;
import com.nex3z.flowlayout.FlowLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClassesActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Used both as the ACache key for the history array and as the JSON field name inside each
     * stored entry.
     */
    public static final String HISTORY_ITEM = "histroy_item";
    public static final int SEARCH_TAOBAO = 1;
    public static final int SEARCH_PDD = 2;
    public static final int SEARCH_JDCOM = 3;
    public static final String SEARCH_KEY = "search_key";
    public static final String SEARCH_TYPE = "search_type";
    private Button btnSearch;
    private EditText actionSearch;
    private TextView atcionClear;
    private FlowLayout flowView;
    private RecyclerView rvHistory;
    RelativeLayout noneSearch;
    LinearLayout haveSearch;
    private TabLayout tabLayout;
    private List<String> hotGoodslist;
    private List<String> historylist;
    private CacheHistoryAdapter adapter;
    private ACache mCache;

    /**
     * Starts as SEARCH_TAOBAO; onCreate replaces it from the intent, and onNavigationItemSelected
     * updates it afterwards.
     */
    private int searchType=SEARCH_TAOBAO;

    /**
     * Holds the history as JSON objects of the form {HISTORY_ITEM: keyword}, oldest first; it is
     * null until getHistroyCache finds a cached array or deleteKey creates an empty one.
     */
    private JSONArray array;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        // initial must run after setContentView because it looks up the toolbar in the inflated
        // layout.
        initial();
        actionSearch = findViewById(R.id.action_search);
        btnSearch = findViewById(R.id.search_button);
        flowView = findViewById(R.id.flow_view);
        rvHistory = findViewById(R.id.rv_history);
        atcionClear = findViewById(R.id.tv_clear_histroy);
        noneSearch = findViewById(R.id.layout_none_search);
        haveSearch = findViewById(R.id.layout_have_search);
        tabLayout = findViewById(R.id.tabLayout);
        // mCache is set before initData, because initData reads the history from it; searchType is
        // read before initTopNavigate selects the matching tab.
        mCache = ACache.get(this);
        searchType = getIntent().getIntExtra(SEARCH_TYPE,SEARCH_TAOBAO);
        initData();
        initTopNavigate();
        initFlowView();
        // initHistoryView creates the adapter before initListener registers item callbacks on it.
        initHistoryView();
        initListener();
    }

    private void initTopNavigate() {
        BottomNavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setItemIconTintList(null);
        // The listener is attached before the selection is set, so selecting an item can call
        // onNavigationItemSelected, which writes back the same searchType. Any other searchType
        // value leaves the view's default selection.
        navigationView.setOnNavigationItemSelectedListener(this);
        switch(searchType){
            case SEARCH_TAOBAO:
                navigationView.setSelectedItemId(R.id.navigation_taobao);
                break;
            case SEARCH_PDD:
                navigationView.setSelectedItemId(R.id.navigation_pdd);
                break;
            case SEARCH_JDCOM:
                navigationView.setSelectedItemId(R.id.navigation_jdcom);
                break;
        }
    }

    private void initial() {
        StatusBarCompat.setStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        hotGoodslist = Arrays.asList("苹果耳机", "Apple Watch", "IPhone 8", "钢化膜", "苹果液态手机壳", "AirPods", "无线充电", "IPhone X", "ins风手机壳", "IPhone数据线", "苹果原装手机壳");
        historylist = new ArrayList<>();
        getHistroyCache();
    }

    /**
     * Rebuilds historylist from the cache in stored order and reassigns array. If nothing is
     * cached, historylist ends up empty and array stays null. A malformed entry stops the loop,
     * keeping only the entries read before it.
     */
    private void getHistroyCache() {
        try {
            array = mCache.getAsJSONArray(HISTORY_ITEM);
            historylist.clear();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String keyword = object.getString(HISTORY_ITEM);
                    historylist.add(keyword);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initFlowView() {
        for (int i = 0; i < hotGoodslist.size(); i++) {
            TextView textView = buildLabel(hotGoodslist.get(i));
            flowView.addView(textView);
        }
    }

    private TextView buildLabel(String keyword) {
        TextView textView = new TextView(this);
        textView.setText(keyword);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // dpToPx scales by screen density, so on a 2.0-density screen 8 dp becomes 16 px and 6 dp
        // becomes 12 px.
        textView.setPadding(dpToPx(8), dpToPx(8), dpToPx(6), dpToPx(6));
        textView.setBackgroundResource(R.drawable.shape_search_grey);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a hot label records it in history before searching, just as a typed
                // search does.
                saveKey(keyword);
                toSearch(keyword);
            }
        });
        return textView;
    }

    private int dpToPx(float dp) {
        // The float result is truncated by the cast, so 1.5 dp at density 1.5 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initHistoryView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Turns off vertical scrolling in this list's own layout manager.
                return false;
            }
        };
        rvHistory.setLayoutManager(layoutManager);
        adapter = new CacheHistoryAdapter(historylist, this);
        rvHistory.setAdapter(adapter);
    }

    private void initListener() {
        actionSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The action is consumed only when the text is non-empty; returning false
                    // otherwise lets the default editor handling run. Unlike the button,
                    // whitespace-only text passes this check.
                    if (!"".equals(actionSearch.getText().toString()) && actionSearch.getText() != null) {
                        saveKey(actionSearch.getText().toString());
                        toSearch(actionSearch.getText().toString());
                        return true;
                    }
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check uses trimmed text, but the untrimmed text is what gets saved
                // and searched.
                if(!TextUtils.isEmpty(actionSearch.getText().toString().trim())){
                    saveKey(actionSearch.getText().toString());
                    toSearch(actionSearch.getText().toString());
                }
            }
        });

        atcionClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the cache is cleared, reloading gives an empty list, because
                // getHistroyCache finds no array and only clears historylist.
                mCache.clear();
                getHistroyCache();
                adapter.updateData(historylist);
            }
        });

        adapter.setOnItemSelectedListener(new CacheHistoryAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions are counted from the end of historylist, so with 5 entries position 0
                // reads index 4, the most recently saved keyword.
                String key = historylist.get(historylist.size() - position - 1);
                saveKey(key);
                toSearch(key);
            }

            @Override
            public void onItemDelete(int position) {
                String key = historylist.get(historylist.size() - position - 1);
                // deleteKey changes array in place and returns it, so the same array is written
                // back to the cache before the list is reloaded.
                mCache.put(HISTORY_ITEM, deleteKey(key));
                getHistroyCache();
                adapter.updateData(historylist);
            }
        });
    }

    private void toSearch(String keyword) {
        Intent intent = new Intent(this, SearchGoodsActivity.class);
        intent.putExtra(SEARCH_KEY, keyword);
        intent.putExtra(SEARCH_TYPE,searchType);
        startActivity(intent);
    }

    /**
     * The key is appended to historylist, and any equal entries are removed from array before the
     * key is appended there, so a repeated keyword moves to the end of the stored history.
     * historylist is not deduplicated here; onResume and the other reloads rebuild it from the
     * cache.
     */
    private void saveKey(String key) {
        historylist.add(key);
        deleteKey(key);
        try {
            // deleteKey has already created array if it was null, so this put always has an array
            // to append to.
            array.put(new JSONObject().put(HISTORY_ITEM, key));
            mCache.put(HISTORY_ITEM, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes entries whose keyword equals key by shifting later elements down in place. It
     * creates an empty array when none exists, so callers can always use the returned array.
     */
    private JSONArray deleteKey(String key) {
        try {
            if (array == null) {
                array = new JSONArray();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String keyword = object.getString(HISTORY_ITEM);
                if (key.equals(keyword)) {
                    array.remove(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading when the screen returns (for example after a search) makes the list match the
        // cache, which saveKey updated without refreshing the adapter.
        getHistroyCache();
        adapter.updateData(historylist);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        historylist.clear();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.navigation_taobao:
                searchType = SEARCH_TAOBAO;
                break;
            case R.id.navigation_jdcom:
                searchType = SEARCH_JDCOM;
                break;
            case R.id.navigation_pdd:
                searchType = SEARCH_PDD;
                break;
            default:
                // Unknown menu items return false, which leaves searchType unchanged.
                return false;
        }
        return true;
    }

    public  void setIndicator (TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
