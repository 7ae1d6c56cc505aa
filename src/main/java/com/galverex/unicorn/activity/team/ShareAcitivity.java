/*
 * Shows the logged-in user's share backgrounds as a horizontal gallery. When the user taps share,
 * it downloads a QR-code image that combines the user's account with the selected background and
 * offers it in a share popup. The image list comes from the network, or from the ACache entry that
 * each successful fetch writes and onDestroy removes. Whenever the gallery settles,
 * notifyBackgroundChange copies the centered card's color, index and background id into mArcView,
 * tvIndex and backimg, and downShareQRCode later reads backimg. onCreate finds the views and sets
 * up listeners before any request starts, and onResume chooses between rendering from the cache,
 * requesting images and fetching the session first.
 */
package com.galverex.unicorn.activity.team;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.adapter.CardAdapter;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.ArcView;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.Urls;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.ShareImgBean;
import com.galverex.unicorn.model.ShareTopBean;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.tool.ACache;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.BitmapUtils;
import com.galverex.unicorn.util.ShareManager;
import com.galverex.unicorn.util.ShareUtils;
import com.ryan.rv_gallery.GalleryRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分享
 */
public class ShareAcitivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareFragment";
    private GalleryRecyclerView rv_list;
    private Button btnShare;
    private TextView tvIndex;
    private ArcView mArcView;
    private PopupWindow mPopupWindow;
    /**
     * Set true only as the last step of onCreate, so lazyLoad's work waits until the views and
     * listeners exist; since onResume always follows onCreate, it is already true on the first
     * resume.
     */
    private boolean isPrepared = false;
    /**
     * Stays true until a GetGradeCode call succeeds, so every onResume retries loadData until one
     * success turns it off.
     */
    private boolean isLoad = true;
    /**
     * Parsed either from a fresh response or from the cached JSON, and read by
     * notifyBackgroundChange; it is null until one of those paths runs, and only those paths reach
     * showShareBackImg.
     */
    private ShareImgBean mShareImgBean;
    /**
     * share(...) reads only the first entry; when the list is empty it shares nothing and only
     * dismisses the popup.
     */
    private ArrayList<String> selectedItemImg = new ArrayList<>();
    /**
     * 存放微信分享的图片集合
     */
    private ArrayList<String> wxImg = new ArrayList<>();
    private Context mContext;
    private List<ShareTopBean.DataBean> dataList;
    private LinearLayout mLlInvitation;
    private LinearLayout mLlShareGoods;
    private TextView mTvShareGoods;
    private View mShareGoodsLine;
    private View mShareIconLine;
    private TextView mTvInvitation;
    private SmartRefreshLayout mRefreshLayout;
    private ImageView mIvOther;
    /**
     * Background id of the card at the scrolled position, kept current by notifyBackgroundChange
     * and embedded in the QR image URL; it is null until the gallery first renders.
     */
    private String backimg;
    /**
     * Created on resume by lazyLoad and cleared in onDestroy.
     */
    private ShareUtils shareUtils;
    /**
     * Set to null in onDestroy; loadImgData's callback treats null as a sign that the screen is
     * gone.
     */
    private ACache mCache;
    /**
     * Path returned by BitmapUtils.saveBitmap for the last downloaded QR image, shown by the save
     * row's toast.
     */
    private String mBitmap_path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mContext = this;
        // The views must be found first, because initListener and initList dereference them.
        initView();
        initData();
        initListener();
        initList();
        // Starts a request at once; onResume may also render from the cache or request again, so
        // showShareBackImg can run more than once, each time with a new adapter.
        loadImgData();
        isPrepared = true;
    }

    private void initData() {
        dataList = new ArrayList<>();
        mCache = ACache.get(this);
        // One-time cache flush: while the flag is missing it reads as false, so the cached share
        // data is dropped and the flag is stored as true; after that, the cache survives restarts
        // until onDestroy removes it.
        boolean isUpdate = SharedPref.get("isUpdate", false);
        if (!isUpdate) {
            mCache.remove(MyConfig.CACHE_FRAGMENT_SHARE);
            SharedPref.put("isUpdate", true);
        }
    }

    private void initView() {
        rv_list = findViewById(R.id.rv_list);
        btnShare = findViewById(R.id.btn_share);
        tvIndex = findViewById(R.id.tv_index);
        mArcView = findViewById(R.id.arcview);
        mLlInvitation = findViewById(R.id.ll_invitation);
        mLlShareGoods = findViewById(R.id.ll_share_goods);
        mTvShareGoods = findViewById(R.id.tv_share_goods);
        mShareGoodsLine = findViewById(R.id.share_goods_line);
        mShareIconLine = findViewById(R.id.share_icon_line);
        mTvInvitation = findViewById(R.id.tv_invitation);
        mRefreshLayout = findViewById(R.id.smart_refresh_layout);
        // Pull-to-refresh starts off for the invitation tab, and only the goods tab turns it on.
        mRefreshLayout.setEnabled(false);
        mIvOther = findViewById(R.id.iv_other);
        // Sharing stays disabled until an image list has been parsed, either in loadImgData's
        // callback or from the cache in onResume; both paths enable the button.
        btnShare.setEnabled(false);
    }

    private void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh only empties dataList (nothing else on the goods tab loads), so it ends
                // at once.
                dataList.clear();
                refreshLayout.finishRefresh();
            }
        });
        // Invitation tab: shows the gallery, index, share button and side image, moves the
        // underline to this tab and enlarges its label to 18 against 14 for the other tab.
        mLlInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshLayout.setEnabled(false);
                rv_list.setVisibility(View.VISIBLE);
                tvIndex.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                mIvOther.setVisibility(View.VISIBLE);

                mShareGoodsLine.setVisibility(View.GONE);
                mShareIconLine.setVisibility(View.VISIBLE);

                mTvInvitation.setTextSize(18);
                mTvShareGoods.setTextSize(14);

            }
        });
        // Goods tab, the mirror of the invitation tab: it hides the gallery controls, enables
        // refreshing and swaps the underline and label sizes.
        mLlShareGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshLayout.setEnabled(true);
                rv_list.setVisibility(View.GONE);
                tvIndex.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
                mIvOther.setVisibility(View.GONE);

                mShareIconLine.setVisibility(View.GONE);
                mShareGoodsLine.setVisibility(View.VISIBLE);

                mTvShareGoods.setTextSize(18);
                mTvInvitation.setTextSize(14);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the login flag and a non-empty uid are required; otherwise the user goes to
                // LoginActivity and nothing is downloaded.
                if (User.isLogin && !TextUtils.isEmpty(User.uid)) {
                    downShareQRCode();
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }


    /**
     * 获取淘口令
     */
    private void createLinkUrl(ShareTopBean.DataBean dBean) {
        // The session and action name, plus the item's id, picture URL, name and origin, form the
        // request; on success the "content" string from the data JSON goes to the clipboard and
        // the share popup opens, while a network failure does nothing.
        ParameterFactory params = new ParameterFactory(User.session, "OnekeyExtension_Tpwd");
        params.putParam("id", dBean.getId());
        params.putParam("pictururl", dBean.getPictureurl());
        params.putParam("name", dBean.getName());
        params.putParam("origin", dBean.getOrigin());

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                ResultJson resultJson = response.body();
                // A null body or a result that is not a success leaves the screen unchanged.
                if (resultJson != null && resultJson.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultJson.getDataJson());
                        String content = jsonObject.getString("content");

                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        ClipData clipData = ClipData.newPlainText("content", content);
                        // The toast and popup appear only when the clipboard service is available.
                        if (cm != null) {
                            cm.setPrimaryClip(clipData);
                            ToastUtils.showCenter("商品描述已复制到剪切板！");
                            showPop();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * 分享弹出泡泡
     */
    private void showPop() {
        // Kept in mPopupWindow, unlike showSharePop's popup, so that onClick(View) and share(...)
        // can dismiss it; its three rows route to this activity's onClick.
        mPopupWindow = new PopupWindow();

        View root = View.inflate(this, R.layout.fragment_share, null);
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_extension_share, null);

        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(popView);
        // A non-null background together with outside-touchable and focusable lets a tap outside
        // the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        LinearLayout ll_wx_friend = popView.findViewById(R.id.ll_wx_friend);
        LinearLayout ll_wx = popView.findViewById(R.id.ll_wx);
        TextView btn_cancle = popView.findViewById(R.id.btn_cancle);

        ll_wx_friend.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);

        mPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享弹出泡泡
     */
    private void showSharePop(Bitmap bitmap) {
        // This popup is not the mPopupWindow field, so the btn_cancle case in onClick(View)
        // dismisses only the popup from showPop, never this one.
        PopupWindow sharePopup = new PopupWindow();

        View root = View.inflate(this, R.layout.fragment_share, null);
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_share, null);

        sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setContentView(popView);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);

        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        LinearLayout ll_wx_friend = popView.findViewById(R.id.ll_wx_friend);
        ImageView iv_icon = popView.findViewById(R.id.iv_icon);
        LinearLayout ll_wx = popView.findViewById(R.id.ll_wx);
        LinearLayout ll_save_img = popView.findViewById(R.id.ll_save_img);
        TextView btn_cancle = popView.findViewById(R.id.btn_cancle);

        // The preview shows the freshly downloaded QR bitmap.
        iv_icon.setImageBitmap(bitmap);
        ll_wx_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                // The friend row passes 1 and the other row passes 0, the same mapping
                // onClick(View) uses; the gallery is set up again after sharing.
                shareUtils.sharePicByWx(bitmap, 1);
                rv_list.setUp();
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                shareUtils.sharePicByWx(bitmap, 0);
                rv_list.setUp();
            }
        });
        ll_save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap was already written to disk in onResourceReady, so this row only
                // reports the path and leaves the popup open.
                ToastUtils.showCenter("图片已保存到" + mBitmap_path);
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        sharePopup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private void initList() {
        // Horizontal and not reversed, so the cards page left to right from position 0.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_list.setLayoutManager(layoutManager);
    }

    private void loadImgData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's putOpt skips a null value, so a null account yields "{}" as the d
            // parameter.
            jsonObject.putOpt("account", User.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is appended to the URL as it is, with no encoding step here.
        String url = Api.ShareBackDropQrCodeUrl + "&d=" + jsonObject.toString();
        Api.getApiService().getImgList(url).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // onDestroy has cleared mCache: the screen is gone.
                if (mCache == null) {
                    return;
                }
                // An HTTP error shows a toast; an HTTP success whose result is not a success is
                // silent and leaves the button disabled.
                if (!response.isSuccessful()) {
                    ToastUtils.showCenter("网络异常，请重试");
                } else {
                    ResultJson json = response.body();
                    if (json != null && json.isSuccess()) {
                        //缓存
                        mCache.put(MyConfig.CACHE_FRAGMENT_SHARE, json.getDataJson());
                        btnShare.setEnabled(true);
                        mShareImgBean = ShareImgBean.objectFromData(json.getDataJson());
                        showShareBackImg();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {

            }
        });
    }

    private void loadUserInfo() {
        // Reached from onResume when the user is logged in but the account is empty; success
        // stores the account and then loads the images, while any failure clears User.isLogin, so
        // later resumes skip loading entirely.
        ParameterFactory params = new ParameterFactory(User.session, "GetSession");
        Log.d(TAG, "loadUserInfo: ");
        Api.getApiService().doPost(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        User.isLogin = false;
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess()) {
                            UserInfo userInfo = UserInfo.objectFromData(json.getDataJson());
                            User.account = userInfo.getAccount();

                            loadImgData();
                        }
                    }
                } catch (Exception e) {
                    User.isLogin = false;
                    ToastUtils.showCenter("网络异常，请重试");
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                User.isLogin = false;
                ToastUtils.showCenter("网络异常");
                Log.e(TAG, "", t);
            }
        });
    }

    private void showShareBackImg() {
        // A new adapter is built from mShareImgBean on every call, with mode 0.
        CardAdapter cardAdapter = new CardAdapter(this, mShareImgBean, 0);
        rv_list.setAdapter(cardAdapter);
        rv_list.initFlingSpeed(9000);
        rv_list.initPageParams(0, 50);
        rv_list.setAnimFactor(0.1f);
        rv_list.setAnimType(0);
        rv_list.autoPlay(false);
        rv_list.intervalTime(2000);
        // Starting at position 0 means the first background drives the initial color, index and
        // backimg.
        rv_list.initPosition(0);
        rv_list.setUp();
        // Only now is there a list to read, so the background hook is attached after the adapter
        // is set.
        initBlurBackground();
    }

    private void initBlurBackground() {
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The update runs only once the scroll settles, not on every frame, so
                // intermediate cards do not flash their colors.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyBackgroundChange();
                }
            }
        });
        // The first update runs immediately, so the arc, index and backimg match the starting card
        // before any scroll.
        notifyBackgroundChange();
    }

    private void notifyBackgroundChange() {
        int scrolledPosition = rv_list.getScrolledPosition();
        // A position at or beyond the list size leaves the previous color, index and backimg
        // unchanged.
        if (scrolledPosition < mShareImgBean.getImgUrls().size()) {
            String color = mShareImgBean.getImgUrls().get(scrolledPosition).getColor();
            mArcView.setColor(color);
            // The concatenation runs left to right before format: with position 1 and 3 images, 1
            // + 1 gives 2, the pattern becomes "2/%s", and the result is "2/3".
            tvIndex.setText(String.format(scrolledPosition + 1 + "/%s", mShareImgBean.getImgUrls().size()));
            backimg = mShareImgBean.getImgUrls().get(scrolledPosition).getBackimg();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without login nothing loads; otherwise a known account with cached data renders from the
        // cache, a known account without it requests the list, and an empty account fetches the
        // session first, which then requests the list.
        if (User.isLogin) {
            lazyLoad();
            if (!TextUtils.isEmpty(User.account)) {
                // mCache is still set here because only onDestroy clears it.
                if (!TextUtils.isEmpty(mCache.getAsString(MyConfig.CACHE_FRAGMENT_SHARE))) {
                    Log.d(TAG, "onResume: 111");
                    btnShare.setEnabled(true);
                    mShareImgBean = ShareImgBean.objectFromData(mCache.getAsString(MyConfig.CACHE_FRAGMENT_SHARE));
                    showShareBackImg();
                } else {
                    loadImgData();
                }
            } else {
                loadUserInfo();
            }
        }
    }

    private void lazyLoad() {
        // loadData repeats on every resume until one success clears isLoad.
        if (isPrepared && isLoad) {
            loadData();
        }
        // shareUtils is created once and reused until onDestroy clears it.
        if (isPrepared && shareUtils == null) {
            shareUtils = new ShareUtils(this);
        }
    }

    private void loadData() {
        // A request without a session whose only effect here is its success flag.
        ParameterFactory params = new ParameterFactory("GetGradeCode");
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // The shared loading dialog is dismissed on any response, before the result is
                // checked.
                LoadingDialog.newInstance().dismiss();
                try {
                    if (!response.isSuccessful()) {
                        ToastUtils.showCenter("网络异常，请重试");
                    } else {
                        ResultJson json = response.body();
                        if (json != null && json.isSuccess()) {
                            isLoad = false;
                        } else if (json != null) {
                            ToastUtils.showCenter(json.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                    ToastUtils.showCenter("抱歉，出现异常");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                ToastUtils.showCenter("网络异常，请重试");
            }
        });
    }

    /**
     * 下载分享二维码 中间背景图
     */
    private void downShareQRCode() {
        // %22 is an encoded double quote, so account "abc" and backimg "b1" append "abc","b1"] to
        // the base URL; a null backimg becomes the text null through string concatenation.
        String imgUrl = Urls.GET_SHAREQRCODE_IMAGE + "%22" + User.account + "%22,%22" + backimg + "%22]";
        LoadingDialog.newInstance().show(this);
        // Disk and memory caching are both skipped, so every tap fetches a fresh image, which is
        // delivered to simpleTarget.
        GlideApp.with(this)
                .asBitmap()
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(simpleTarget);

    }

    /**
     * Holds the last downloaded QR bitmap, which showSharePop and its share rows use.
     */
    Bitmap bitmap;
    /**
     * On success it dismisses the loading dialog, saves the bitmap and opens the share popup; on
     * failure it dismisses the dialog, shows a toast and reloads the image list, which rebuilds
     * the gallery.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            LoadingDialog.newInstance().dismiss();
            bitmap = resource;
            // The bitmap is saved before the popup opens, so the save row already has a path to
            // report.
            mBitmap_path = BitmapUtils.saveBitmap(getBaseContext(), bitmap);
            showSharePop(bitmap);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            LoadingDialog.newInstance().dismiss();

            ToastUtils.showCenter("图片获取失败");
            loadImgData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rv_list != null) {
            // rv_list is released only when it was found in initView.
            rv_list.release();
        }
        LoadingDialog.newInstance().distroy();
        // Removing the cached entry makes the next opening fetch the list again, and nulling
        // mCache makes pending loadImgData callbacks return early.
        mCache.remove(MyConfig.CACHE_FRAGMENT_SHARE);
        mCache = null;
        shareUtils = null;
    }

    @Override
    public void onClick(View v) {
        // Only the rows of showPop's popup reach this method; showSharePop's rows have their own
        // listeners.
        switch (v.getId()) {
            case R.id.btn_cancle:
                mPopupWindow.dismiss();
                break;
            case R.id.ll_wx:
                // The app name is passed as the share title for both rows.
                share(0, getString(R.string.app_name));
                break;
            case R.id.ll_wx_friend:
                share(1, getString(R.string.app_name));
                break;
            default:
                break;
        }
    }

    private void share(int sharetype, String name) {
        Log.d(TAG, "share: " + selectedItemImg.size());
        // With no selected image nothing is shared, but the popup is still dismissed below.
        if (selectedItemImg.size() >= 1) {
            if (sharetype == 0) {
                // Type 0 goes through a ShareManager that is built, given the wxImg list and the
                // "wchat" tag, and disposed within this call; type 1 shares the first path through
                // shareUtils.
                wxImg.add(selectedItemImg.get(0));
                ShareManager shareManager = new ShareManager(this);
                shareManager.setShareImage(sharetype, wxImg, name, "wchat");
                shareManager.onDestory();
            } else {
                shareUtils.sharePicByWx(selectedItemImg.get(0), 1);
            }
        }
        mPopupWindow.dismiss();
    }
}
