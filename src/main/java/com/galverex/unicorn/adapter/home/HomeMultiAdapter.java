/*
 * Builds the home screen list from HomeTypeData rows, with one layout per row type: a nested
 * five-column grid of menu entries, a single tappable image, or a row of up to five tappable
 * images. Taps go through clickIntent or gridClick, which either open a screen at once or first
 * call GoodsClient and open a web screen from its reply. Nested grid adapters and banners are
 * cached per adapter position in the two maps, so a later bind can reuse what an earlier one
 * built. Failures from both network calls become toasts in showReasonError.
 */
package com.galverex.unicorn.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.SearchCoupon2Activity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.ActiveLinkBean;
import com.galverex.unicorn.model.MenuBean;
import com.galverex.unicorn.model.home.HomeTypeData;
import com.galverex.unicorn.tool.MyGlideImageLoader;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.AlibcAuthorizeManager;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.ObjectUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMultiAdapter extends BaseMultiItemQuickAdapter<HomeTypeData, BaseViewHolder> {

    /**
     * Both maps are keyed by adapter position. Each position keeps the view or adapter it built,
     * so rebinds reuse it (a nested adapter only while its list is the holder's).
     */
    private Map<Integer, Banner> mBannerMap;
    private Map<Integer, BaseQuickAdapter> mAdapters;
    /**
     * Column count of the nested classify grid, set to 5 in the constructor.
     */
    private int mGridColumn;
    /**
     * Used for the Alibc login screen and the authorize page it opens, which take an Activity
     * rather than mContext.
     */
    private Activity activity;
    public HomeMultiAdapter(List<HomeTypeData> data, Activity activity) {
        super(data);
        mBannerMap = new HashMap<>();
        mAdapters = new HashMap<>();
        mGridColumn = 5;
        this.activity = activity;
        addItemType(HomeTypeData.ITEM_CLASSIFY, R.layout.item_rv);
        addItemType(HomeTypeData.ITEM_SINGLE_IMG, R.layout.item_single_image);
        addItemType(HomeTypeData.ITEM_FIVE_GRID, R.layout.item_five_grid);

    }


    @Override
    protected void convert(BaseViewHolder helper, HomeTypeData item) {
        // The view type is one of the three registered in the constructor; a row reporting any
        // other type throws the IllegalArgumentException below instead of binding an empty row.
        switch (helper.getItemViewType()) {
            case HomeTypeData.ITEM_CLASSIFY:
                createClassify(helper, item);
                break;
            case HomeTypeData.ITEM_SINGLE_IMG:
                createSingleImage(helper, item);
                break;
            case HomeTypeData.ITEM_FIVE_GRID:
                createFiveGrid(helper, item);
                break;
            default:
                throw new IllegalArgumentException("没有此类型的布局");
        }
    }

    private void createBanner(BaseViewHolder helper, final HomeTypeData item) {
        // A banner is built only once per adapter position; later binds at that position keep the
        // first images and click handler.
        if (mBannerMap.get(helper.getAdapterPosition()) == null) {
            Banner banner = helper.getView(R.id.banner);
            List<String> images = new ArrayList<>();
            // Collects at most two non-empty icon URLs in data order. Example: icons "", "a", "b",
            // "c" give images [a, b]: the empty first entry is skipped and the loop stops once two
            // are held.
            for (MenuBean menu : item.getHomeData()) {
                if (ObjectUtils.isEmpty(menu.getIcon())) continue;
                if (images.size() == 2) break;
                images.add(menu.getIcon());
            }
            banner.setImageLoader(new MyGlideImageLoader())
                    .setBannerStyle(BannerConfig.NUM_INDICATOR)
                    .setIndicatorGravity(BannerConfig.CENTER)
                    .setImages(images)
                    .isAutoPlay(true)
                    .setDelayTime(1000)
                    .start();
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Logged-out users go to the login screen; a logged-in tap passes the menu
                    // entry at the banner's position in item.getHomeData() to clickIntent.
                    if (!User.isLogin){
                        mContext.startActivity(new Intent(mContext,LoginActivity.class));
                    }else {
                        clickIntent(item.getHomeData().get(position));
                    }
                }
            });
            // Stored under the adapter position so setBannerScroll can reach every banner built so
            // far.
            mBannerMap.put(helper.getAdapterPosition(), banner);
        }
    }

    private void createClassify(BaseViewHolder helper, HomeTypeData item) {
        // On rebind into the list that shows it, only the data of the existing nested adapter is
        // swapped. The layout manager and click listener are set up once per list; another
        // holder's list gets its own.
        if (mAdapters.get(helper.getAdapterPosition()) != null
                && helper.<RecyclerView>getView(R.id.recyclerView).getAdapter() == mAdapters.get(helper.getAdapterPosition())) {
            ClassifyGridAdapter classifyGridAdapter = (ClassifyGridAdapter) mAdapters.get(helper.getAdapterPosition());
            classifyGridAdapter.setNewData(item.getHomeData());
        } else {
            // The grid never scrolls by itself: vertical scrolling is off in the layout manager
            // and nested scrolling is disabled, so the outer list does all the scrolling.
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, mGridColumn) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerView.setNestedScrollingEnabled(false);
            final ClassifyGridAdapter classifyGridAdapter = new ClassifyGridAdapter(R.layout.item_home_grid, item.getHomeData());
            // The listener reads adapter.getData() at click time, so after setNewData on a rebind
            // a tap still resolves to the current entries.
            classifyGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    gridClick((MenuBean) adapter.getData().get(position));
                }
            });
            recyclerView.setAdapter(classifyGridAdapter);
            mAdapters.put(helper.getAdapterPosition(), classifyGridAdapter);
        }
    }

    private void createSingleImage(BaseViewHolder helper, final HomeTypeData item) {
        ImageView singleImage = helper.getView(R.id.single_image);
        // Same tag check as the grid cells: the URL stored under R.id.single_image prevents
        // reloading an image already shown, and an empty icon keeps the old image.
        if (!ObjectUtils.isEmpty(item.getMenuBean().getIcon())) {
            if (!item.getMenuBean().getIcon().equals(singleImage.getTag(R.id.single_image))) {
                GlideUtils.load(mContext, item.getMenuBean().getIcon(), singleImage);
                singleImage.setTag(R.id.single_image, item.getMenuBean().getIcon());
            }
        }
        // The listener is replaced on every bind so a recycled view opens the current row's entry.
        singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickIntent(item.getMenuBean());
            }
        });
    }

    private void createFiveGrid(BaseViewHolder helper, HomeTypeData item) {
        // icon
        final Resources res = mContext.getResources();
        // Binds up to five entries to the views whose ids are named image1 to image5, looked up by
        // name at run time. Example: 3 entries bind image1 to image3, while image4 and image5 keep
        // their earlier image and listener; entries past the fifth are ignored.
        for (int i = 0; i < item.getHomeData().size() && i < 5; i++) {
            int id = res.getIdentifier("image" + (i + 1), "id", mContext.getPackageName());
            ImageView imageView = helper.getView(id);
            final MenuBean menuBean = item.getHomeData().get(i);
            if (!ObjectUtils.isEmpty(menuBean.getIcon())) {
                if (!menuBean.getIcon().equals(imageView.getTag(id))) {
                    GlideUtils.load(mContext, menuBean.getIcon(), imageView);
                    imageView.setTag(id, menuBean.getIcon());
                }
            }
            // menuBean is final per iteration, so each view's listener opens its own entry.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickIntent(menuBean);
                }
            });
        }


    }

    // 设置Banner滚动
    private void setBannerScroll(boolean scroll) {
        // All banners stored by createBanner are started or stopped together; empty map entries
        // are skipped.
        for (Banner banner : mBannerMap.values()) {
            if (ObjectUtils.isEmpty(banner)) continue;
            if (scroll)
                banner.startAutoPlay();
            else
                banner.stopAutoPlay();
        }
    }

    /**
     * Type "0" opens the search screen with the item's pack. Type "1" needs login: a logged-in
     * user goes through empower() and no activity starts here, otherwise the login screen opens.
     * Any other type opens nothing.
     */
    public void clickIntent(MenuBean bean) {
        if (bean != null) {
            Intent intent = null;
            if ("0".equals(bean.getType())) {
                intent = new Intent(mContext, SearchCoupon2Activity.class);
                intent.putExtra("pack", bean.getPack());
            } else if ("1".equals(bean.getType())) {
                SharedPref.get("token", "");
                if (User.isLogin) {                                             //判断是否处于登录状态
                    // empower() opens its web screen only after the server replies, so this branch
                    // returns without starting anything.
                    empower(bean.getUrl());
                    return;
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
            }
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Maps the entry name to a search type: four fixed name strings give 2, 1, 3 and 4, any other
     * name gives 5, and a null bean keeps the default 2.
     */
    private int getSearchType(MenuBean bean) {
        int searchType = 2;
        if (bean != null) {
            if("淘宝".equals(bean.getName())) {
                searchType = 2;
            } else if("天猫".equals(bean.getName())) {
                searchType = 1;
            } else if("拼券".equals(bean.getName())) {
                searchType = 3;
            } else if("京券".equals(bean.getName())) {
                searchType = 4;
            } else {
                searchType = 5;
            }
        }
        return searchType;
    }

    private void gridClick(MenuBean bean){
        if (bean != null) {
            int searchType = getSearchType(bean);
            Intent intent = null;
            if ("0".equals(bean.getType())) {
                intent = new Intent(mContext, SearchCoupon2Activity.class);
                // An unlisted name (5) is searched as type 2 with the entry's pack attached; the
                // four listed names send only their own type. Example: a name outside the four
                // gives 5, so the intent carries search_type 2 plus pack.
                if(searchType == 5){
                    searchType = 2;
                    intent.putExtra("pack", bean.getPack());
                }
                intent.putExtra("search_type", searchType);
            } else if ("1".equals(bean.getType())) {
                // Without an activity id the entry's own url opens directly; with one, the link is
                // fetched first and the screen opens from the reply.
                if(bean.getActivityId() == null || bean.getActivityId().equals("")){
                    intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("url", bean.getUrl());
                }else{
                    getActiveLink(bean.getActivityId());
                    return;
                }
            }
            // Types other than "0" and "1" leave intent null and open nothing.
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    // 领券活动链接
    private void getActiveLink(String activityId){
        GoodsClient.getActiveLink(activityId, new DataResultCient() {
            @Override
            public void onSuccess(Object object, List<Object> objects, int type) {
                // Only a reply of type 1 opens the page, using the link returned by getSpinchain
                // as its url.
                if (type == 1){
                    ActiveLinkBean activeLink = (ActiveLinkBean) object;
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("url", activeLink.getSpinchain());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public <T> void onSuccessByT(Object object, List<T> objects, int type) {

            }

            @Override
            public void onFailure(Object object, int type) {
                // The failure payload is cast to String, so the client has to pass a String or
                // null here.
                showReasonError((String) object, type);
            }
        });
    }

    // 获取授权淘宝链接
    private void empower(final String url){
        GoodsClient.empower(new DataResultCient() {
            @Override
            public void onSuccess(Object object, List<Object> objects, int type) {
                // A type 1 reply opens url with the user's account and session appended as query
                // parameters. Example: url "page", account "A" and session "S" give
                // "page?account=A&key=S".
                if (type == 1){
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("url", url + "?account=" + User.account + "&key=" + User.session + "");
                    mContext.startActivity(intent);
                }
            }

            @Override
            public <T> void onSuccessByT(Object object, List<T> objects, int type) {
                // This reply shows the Alibc login on the stored activity; after a successful
                // login the authorize page opens from that activity, and a failed login does
                // nothing.
                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                alibcLogin.showLogin(activity,new AlibcLoginCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", AlibcAuthorizeManager.AUTHORIZE_URL);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, String msg){

                    }
                });
            }

            @Override
            public void onFailure(Object object, int type) {
                showReasonError((String) object, type);
            }
        });
    }

    /**
     * Maps the failure type to a toast: 0 for a server or network failure, -2 for a data handling
     * failure, -1 for the server's own message in data; any other type shows nothing.
     */
    private void showReasonError(String data, int type) {
        if (type == 0) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (type == -2) {
            ToastUtils.showCenter("处理数据异常");
        } else if (type == -1) {
            ToastUtils.showCenter(data);
        }
    }
}
