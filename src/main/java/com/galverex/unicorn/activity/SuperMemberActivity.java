/*
 * Shows the super-member page: a tall background image sized to the screen width, and a share
 * button that appears once the page is scrolled far enough. When the user is logged in, onCreate
 * asks the server for share data. The image named in the returned ShareBean is loaded by Glide
 * into simpleTarget, which keeps it as shareBitmap. A tap on the share button opens either the
 * login page or ShareDialog, and the chosen item goes through doShare to a WeChat share built from
 * bean and shareBitmap.
 */
package com.galverex.unicorn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.dialog.ShareDialog;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.ShareClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.ShareBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.AnimaUtils;
import com.galverex.unicorn.util.BitmapUtils;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SuperMemberActivity extends BaseActivity {

    private ImageView mImgBackground;
    private ScrollView mScrollView;
    private Button mBtnShare;

    private Bitmap shareBitmap;
    /**
     * Set in initView; showShareDialog gets the fragment manager through it.
     */
    private WeakReference<AppCompatActivity> activityWeakReference;

    private ShareBean bean;
    /**
     * Stays null until loadShareUrl runs while logged in, so onResume treats null as "no fetch
     * started yet".
     */
    private ShareUtils shareUtils;

    private boolean mIsVisible;
    private boolean slapFlag = true; //为真时，分享按钮再次出现需要播放动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_member);

        initToolBar();

        // Views must be found before setListener and initView use them.
        findViewById(); //获取页面组件

        setListener(); //设置组件监听事件

        initView(); //初始化页面

        initData(); //获取数据
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.title_super_member);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    protected void findViewById() {
        mImgBackground = $(R.id.share_background);
        mScrollView = $(R.id.share_scroll_view);
        mBtnShare = $(R.id.share_button);
    }

    protected void initView() {
        activityWeakReference = new WeakReference<AppCompatActivity>(this);

        initBackgroundImg();
    }


    protected void setListener() {
        // View.OnScrollChangeListener needs API 23. On older devices the button is always visible
        // and never animated.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Threshold in pixels of vertical scroll. Example: scrollY 401 with slapFlag
                    // true shows and animates the button once. Scrolling back to 399 hides it and
                    // re-arms the animation. At exactly 400 the button is hidden, but slapFlag
                    // keeps its value.
                    int h = 400;

                    mBtnShare.setVisibility(scrollY > h ? View.VISIBLE : View.GONE);

                    if (scrollY > h && slapFlag) {
                        AnimaUtils.BtnMove(mBtnShare, SuperMemberActivity.this);
                        slapFlag = false;
                    } else if (scrollY < h) {
                        slapFlag = true;
                    }

                }
            });
        } else {
            mBtnShare.setVisibility(View.VISIBLE);
        }

        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing needs both the login flag and a non-empty uid. Otherwise the login page
                // opens, and a later onResume can then fetch the share data.
                if (User.isLogin && !TextUtils.isEmpty(User.uid)) {
                    showShareDialog();
                } else {
                    startActivity(new Intent(SuperMemberActivity.this, LoginActivity.class));
                }
            }
        });
    }

    protected void initData() {
        loadShareUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who opened the page logged out and logged in since: the share data is fetched now
        if (shareUtils == null) {
            // Right after onCreate, a logged-in user already has shareUtils set, so the first
            // resume does not fetch twice.
            loadShareUrl();
        }
    }

    /**
     * 初始化背景图
     */
    private void initBackgroundImg() {
        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //按屏幕宽度和图片比例设置ImageView的布局参数
        ViewGroup.LayoutParams params = mImgBackground.getLayoutParams();
        params.width = dm.widthPixels;
        // Keeps the image's 750:1967 width-to-height ratio. Multiplying before dividing limits the
        // integer truncation. For example, width 1080 gives 1080 * 1967 / 750 = 2832.
        params.height = params.width * 1967 / 750;

        //应用修改后的布局参数
        mImgBackground.setLayoutParams(params);


        // The image is loaded at the computed size, not the drawable's own size.
        GlideUtils.loadLocalShareImg(this, R.mipmap.ic_share_background, params.width, params.height,
                mImgBackground);
    }


    /**
     * 助力链接对好友
     */
    private void ShareAssistanceUrl() {

        String share_url = bean.getShareUrl();

        // ShareAssistanceUrl and ShareAssisanceFriends differ only in the last argument, 0 or 1.
        // The dialog position 0 or 1 picks one of them in doShare.
        shareUtils.shareUrlByWx(share_url
                , bean.getTitle(),
                BitmapUtils.compressBitmap(shareBitmap, Bitmap.CompressFormat.PNG, 70)
                , bean.getNote(), 0);
    }

    private void ShareAssisanceFriends() {
        String share_url = bean.getShareUrl();

        shareUtils.shareUrlByWx(share_url
                , bean.getTitle(),
                BitmapUtils.compressBitmap(shareBitmap, Bitmap.CompressFormat.PNG, 70)
                , bean.getNote(), 1);
    }

    private void showShareDialog() {
        ShareDialog dialog = ShareDialog.newInstance();
        dialog.show(activityWeakReference.get().getFragmentManager(), "ShareDialog");
        dialog.setOnItemSelectedListener(new ShareDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position) {
                doShare(position);
            }
        });
    }

    private void doShare(int position) {
        // shareBitmap is null when the fetch has not finished, the user was logged out when it
        // would have run, or the image failed to load. It is set only after bean has been
        // assigned, so a non-null shareBitmap also means bean is set.
        if (shareBitmap == null) {
            ToastUtils.showCenter("图片加载失败！");
        } else {
            // Any position other than 0 or 1 does nothing.
            switch (position) {
                case 0:
                    ShareAssistanceUrl();
                    break;
                case 1:
                    ShareAssisanceFriends();
                    break;
            }
        }
    }

    private void loadShareUrl() {
        // Nothing is fetched when logged out. bean, shareUtils and shareBitmap then stay null until
        // a resume finds the user logged in.
        if (User.isLogin) {
            if (shareUtils == null)
                shareUtils = new ShareUtils(this);

            ShareClient.GetWeChatUrlShare(new DataResultCient() {
                @Override
                public void onSuccess(Object data, List<Object> objects, int status) {
                    // Assumes the client delivers a ShareBean on success. bean is assigned before
                    // the image load starts.
                    bean = (ShareBean) data;
                    //用 Glide 加载分享图片，跳过内存缓存
                    GlideApp.with(SuperMemberActivity.this)
                            .asBitmap()
                            .load(bean.getImgUrl())
                            .skipMemoryCache(true)
                            .into(simpleTarget);
                }

                @Override
                public <T> void onSuccessByT(Object data, List<T> datas, int status) {

                }

                @Override
                public void onFailure(Object data, int status) {
                    // The cast assumes data is a String; it is shown to the user only for the
                    // ERROR status.
                    showReasonError((String) data, status);
                }
            });
        }
    }

    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // The only place shareBitmap is assigned; a later successful fetch replaces it.
            shareBitmap = resource;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // shareBitmap keeps its earlier value, which is null on a first failure, so a share
            // attempt then shows doShare's error toast.
            ToastUtils.showCenter("图片获取失败");
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };

    /**
     * A status other than these three shows no message.
     */
    private void showReasonError(String data, int status) {
        if (status == MyConfig.NONETWORK) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (status == MyConfig.DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (status == MyConfig.ERROR) {
            ToastUtils.showCenter(data);
        }
    }
}
