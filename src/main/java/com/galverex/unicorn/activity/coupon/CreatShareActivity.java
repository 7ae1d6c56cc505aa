/*
 * Builds a share screen for one coupon's goods: initData reads the share URL, flag, coupon bean
 * and share text from the intent extras, fills a detached poster view (prices, coupon amount,
 * shop-name line, goods picture, a QR code of the share URL) and lists the product's images in a
 * horizontal RecyclerView fed by a server request. The adapter's type string holds the mode: "one"
 * for the poster and "more" for several picked images. The share button copies the share text to
 * the clipboard and opens a bottom popup, whose buttons share to moments or friends, or save to
 * the gallery. A single Glide target loads the poster picture, and the popOnPicture flag lets the
 * popup wait for that load. initView must run before initData, because initData writes into the
 * poster views initView looks up.
 */
package com.galverex.unicorn.activity.coupon;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galverex.unicorn.R;
import com.galverex.unicorn.adapter.IconAdapter;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.FontIconView;
import com.galverex.unicorn.customview.RecyclerViewDivider;
import com.galverex.unicorn.customview.RoundImageView;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.BitmapUtils;
import com.galverex.unicorn.util.CornersTransform;
import com.galverex.unicorn.util.PermissionUtil;
import com.galverex.unicorn.util.QRCodeUtil;
import com.galverex.unicorn.util.ShareManager;
import com.galverex.unicorn.util.ShareUtils;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建商品分享
 */

public class CreatShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CreatShareActivity";

    private int share_index = -1;
    private String share_url;
    /**
     * Read from the extras in initData and changed in place later: its share text gains a hint
     * line, and its picture URL follows the image the user picks.
     */
    private CouponBean couponData;
    private String bitmap_path;
    private String content, flag;
    private Bitmap bitmap;
    private String description;
    /**
     * Re-rendered from mGoodsShareView on each showSharePop call, then used by the share and save
     * actions.
     */
    private Bitmap mShareBitmap; //分享的图片
    private String mShareUrl;
    private ShareUtils shareUtils;
    /**
     * Inflated with no parent and never added to the screen; it is only laid out and drawn into
     * mShareBitmap.
     */
    private View mGoodsShareView;
    private String mShareContent;

    private Bitmap mGoodsBitmap;
    private ArrayList<Bitmap> imgData;
    private ArrayList<String> imgList;
    private ArrayList<String> selectedItemImg;
    /**
     * Appended from several worker threads in svaeImg and shareToWechatf.
     */
    private ArrayList<Bitmap> shareBitmap = new ArrayList<>();

    private Context mContext;
    private TextView toolbarLeft;
    private TextView toolbarTitle;
    private ImageView toolbarRight;
    private ProgressBar progressBar;
    private TextView tv_title;
    private RecyclerView recycle_icon;
    private Button btn_share;
    private IconAdapter mAdapter;
    private String iconUrl;
    private RadioButton mBtnPoster;
    private RadioButton mBtnIcon;
    private TextView mTvDetail;
    private ConstraintLayout mContainer;
    private RoundImageView mGoodsIcon;

    private TextView mPrePrice;
    private TextView mPrice;
    private TextView mCouponMoney;
    private ImageView mIvQrcode;
    private FontIconView mTvShopName;
    private LinearLayout mLlHint;

    /**
     * The same list object is handed to IconAdapter, so appending to it and calling
     * notifyDataSetChanged is how new images reach the list.
     */
    private ArrayList<String> mUrlList;

    private Handler mHandler;
    /**
     * Only showPop sets it and only showWaitingPop clears it, so pictures loaded from item clicks
     * or from initData never open the popup.
     */
    private boolean popOnPicture; // showPop waits for the picture it asked for

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    /**
     * 需要进行检测的权限数组
     */
    private static String[] needPermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private Tencent mTencent;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_share);
        mContext = this;
        mHandler = new Handler();
        shareUtils = new ShareUtils(mContext);
        selectedItemImg = new ArrayList<>();

        mTencent = Tencent.createInstance(TENCENT_APP_ID, getApplicationContext());

        // Must be inflated before initView, which looks up the poster's child views inside it.
        mGoodsShareView = View.inflate(mContext, R.layout.goods_share_icon, null);

        PermissionUtil.checkPermissions(mContext, needPermissions);


        // setListener needs the views found by initView, and initData fills them, so this order is
        // required.
        initView();
        setListener();
        initData();

    }

    private void initView() {
        toolbarLeft = findViewById(R.id.toolbar_left);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarRight = findViewById(R.id.toolbar_right);
        tv_title = findViewById(R.id.tv_title);
        recycle_icon = findViewById(R.id.recyclerView);
        btn_share = findViewById(R.id.btn_share);
        progressBar = findViewById(R.id.progressBar);
        mTvDetail = findViewById(R.id.tv_detail);
        mBtnPoster = findViewById(R.id.btn_poster);
        mBtnIcon = findViewById(R.id.btn_icon);

        toolbarTitle.setText("创建分享");
        toolbarRight.setVisibility(View.GONE);

        // These come from the detached poster view, not from the activity layout.
        mTvShopName = mGoodsShareView.findViewById(R.id.tv_shop_name);
        mPrice = mGoodsShareView.findViewById(R.id.price);
        mCouponMoney = mGoodsShareView.findViewById(R.id.coupon_money);
        mPrePrice = mGoodsShareView.findViewById(R.id.pre_price);
        mGoodsIcon = mGoodsShareView.findViewById(R.id.goods_icon);
        mIvQrcode = mGoodsShareView.findViewById(R.id.iv_qrcode);
        mContainer = mGoodsShareView.findViewById(R.id.container);
        mLlHint = mGoodsShareView.findViewById(R.id.ll_hint);
    }

    private void setListener() {
        btn_share.setOnClickListener(this);
        toolbarLeft.setOnClickListener(this);
        mBtnIcon.setOnClickListener(this);
        mBtnPoster.setOnClickListener(this);
    }


    private StringBuilder builder;

    private void initData() {
        mUrlList = new ArrayList<>();
        // The extras must exist and hold non-null "flag" and "CouponData", because both are
        // dereferenced below without a null check.
        Bundle bundle = getIntent().getExtras();
        share_url = bundle.getString("share_url");
        flag = bundle.getString("flag");
        couponData = (CouponBean) bundle.getSerializable("CouponData");
        mShareContent = bundle.getString("shareContent");
        if (flag.equals("pdd")) {
            mShareUrl = share_url;
        } else {
            mShareUrl = share_url;
        }

        // 佣金比例和预计佣金标红显示
        String content = "你的佣金比例为" +
                "<font color='#FF521A'>" + couponData.getEstimateRate() + "%</font>" +
                "，预计为" +
                "<font color='#FF521A'>" +
                "¥" + couponData.getEstimateCommission() + "/</font>单";
        // Html.fromHtml turns the font tags into colour spans; for example, rate 20 and commission
        // 3.5 show "你的佣金比例为20%，预计为¥3.5/单" with "20%" and "¥3.5/" in the tag's colour.
        mTvDetail.setText(Html.fromHtml(content));

        // The fallback share text: used as the title for one origin, and copied to the clipboard
        // when the coupon has no share text.
        description = couponData.getName() + "\n" + "【价格】 " + couponData.getPrice() + "\n" +
                "【券后价】" + couponData.getPrePrice() + "\n" + "【点击链接】" + mShareUrl + " " +
                "再选择浏览器";
        // Asynchronous; its success callback appends the server's image URLs to mUrlList and
        // refreshes mAdapter.
        getProductImgList();
        // getOrigin() must not be null here, as equals is called on it directly.
        if (couponData.getOrigin().equals("Tmall") || couponData.getOrigin().equals("TaoBao")) {
            mUrlList.add(couponData.getPictureUrl());
            // This changes couponData itself. The added hint is also what goes to the clipboard
            // when sharing.
            // Without a share text from the server the goods name stands in for it.
            String sharewrite = couponData.getSharewrite() != null ? couponData.getSharewrite() : couponData.getName();
            couponData.setSharewrite(sharewrite.concat("\n").concat("进入【Tao宝】即可抢购"));
            tv_title.setText(couponData.getSharewrite());
        } else if (couponData.getOrigin().equals("PinDuoDuo")) {
            tv_title.setText(description);
        } else {
            tv_title.setText(couponData.getSharewrite());
        }


        iconUrl = couponData.getPictureUrl();
        mPrice.setText(String.format("¥%s", couponData.getPrePrice()));
        mPrePrice.setText(String.format("¥%s", couponData.getPrice()));
        if ("TaoBao".equals(couponData.getOrigin()) || "Tmall".equals(couponData.getOrigin())) {
            mTvShopName.setTTFTaobao(mContext);
            mLlHint.setBackgroundResource(R.mipmap.share_producte_tao_bg);
        } else {
            mTvShopName.setTTF(mContext);
            mLlHint.setBackgroundResource(R.mipmap.share_producte_pin_bg);
        }
        if ("TaoBao".equals(couponData.getOrigin())) {
            mTvShopName.setText(mContext.getResources().getString(R.string.ic_taobao) + couponData.getName());
        } else if ("Tmall".equals(couponData.getOrigin())) {
            mTvShopName.setText(mContext.getResources().getString(R.string.ic_tmall) + couponData.getName());
        } else if ("PinDuoDuo".equals(couponData.getOrigin())) {
            mTvShopName.setText(mContext.getResources().getString(R.string.ic_pdd) + couponData.getName());
        } else {
            mTvShopName.setText(mContext.getResources().getString(R.string.ic_jdcom) + couponData.getName());
        }

        // Cast to int before counting digits: an amount of 1500.0 gives "1500", 4 digits, so the
        // wider background is used; 999.9 gives "999" and keeps the default.
        if (String.valueOf((int) couponData.getAmount()).length() > 3) {
            mCouponMoney.setBackgroundResource(R.mipmap.icon_coupon_four_digit);
        }
        // Hidden when the amount is zero or the coupon type is "优惠".
        mCouponMoney.setVisibility(couponData.getAmount() == 0 || "优惠".equals(couponData.getType()) ? View.GONE : View.VISIBLE);
        // The int cast drops the fraction, so 12.8 shows as "¥12".
        mCouponMoney.setText(String.format("¥%s", (int) (couponData.getAmount())));
        SpannableString spanStr = new SpannableString(mTvShopName.getText());
        ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.RED);
        // Colours only the first character red; that character starts the icon string put in front
        // of the name above.
        spanStr.setSpan(spanColor, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvShopName.setText(spanStr);

        // popOnPicture is still false here, so this load only fills the poster's goods icon.
        Glide.with(mContext).asBitmap().load(couponData.getPictureUrl()).into(simpleTarget);


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerViewDivider dividerXY = new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 10, Color.parseColor("#FFFFFF"));//设置Recycleview间隔
        recycle_icon.setLayoutManager(layoutManager);
        recycle_icon.setHasFixedSize(true);
        recycle_icon.addItemDecoration(dividerXY);

        mAdapter = new IconAdapter(mContext, mUrlList);
        recycle_icon.setAdapter(mAdapter);
        // In poster mode a tap swaps the poster picture; in "more" mode taps change nothing here,
        // and selection is left to the adapter.
        mAdapter.setOnItemClickListener(new IconAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mBtnPoster.isChecked()) {
                    couponData.setPictureUrl(mUrlList.get(position));
                    Glide.with(mContext).asBitmap().load(couponData.getPictureUrl()).into(simpleTarget);
                }
                Log.d(TAG, "onItemClick: " + mUrlList.size() + "   " + couponData.getPictureUrl());
            }
        });
        // The QR code encodes mShareUrl as a square bitmap whose side comes from a dimension
        // resource.
        int qrcodesize = getResources().getDimensionPixelSize(R.dimen.share_qrcode_width_height);
        Bitmap itemBitmap;
        if (flag.equals("pdd")) {
            itemBitmap = QRCodeUtil.generateBitmap(mShareUrl, qrcodesize, qrcodesize);
        } else {
            itemBitmap = QRCodeUtil.generateBitmap(mShareUrl, qrcodesize, qrcodesize);

        }
        mIvQrcode.setImageBitmap(itemBitmap);

        // The screen opens in poster mode. setChecked does not fire the click listener, so the
        // text colours set in onClick are not applied here.
        mAdapter.setType("one");
        mAdapter.notifyDataSetChanged();

        mBtnPoster.setChecked(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.btn_share://分享

                // The copied text is the coupon's share text if set, else description; the popup
                // opens even if no clipboard service is returned.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("account", couponData.getSharewrite() != null ? couponData.getSharewrite() : description);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                }
                showPop();
                break;
            case R.id.btn_icon:
                // Only the adapter's type string holds the mode; the text colours are swapped by
                // hand because the layout does not restyle them.
                mAdapter.setType("more");
                mAdapter.notifyDataSetChanged();

                mBtnIcon.setChecked(true);
                mBtnIcon.setTextColor(getResources().getColor(R.color.white));
                mBtnPoster.setTextColor(getResources().getColor(R.color.btn_copy_id));
                break;
            case R.id.btn_poster:
                mAdapter.setType("one");
                mAdapter.notifyDataSetChanged();

                mBtnPoster.setChecked(true);
                mBtnPoster.setTextColor(getResources().getColor(R.color.white));
                mBtnIcon.setTextColor(getResources().getColor(R.color.btn_copy_id));
                break;
            default:
                break;
        }
    }

    private void showPop() {
        // In "more" mode with exactly one image selected, the popup behaves like poster mode and
        // reloads that picture, opening once it has reached the poster. With zero or several
        // selected, no preview is shown.
        if (!mAdapter.getType().equals("one")) {
            // The image URLs currently picked in the adapter.
            ArrayList<String> selectedItem = mAdapter.getSelectedItem();
            if (selectedItemImg != null) {
                if (selectedItem.size() == 1) {
                    couponData.setPictureUrl(selectedItem.get(0));
                    // Set before the load starts, so that either outcome of simpleTarget opens the
                    // popup once.
                    popOnPicture = true;
                    Glide.with(mContext).asBitmap().load(couponData.getPictureUrl()).into(simpleTarget);
                } else {
                    // Opens without the poster preview, since false skips loading it into the
                    // popup.
                    showSharePop(false);
                }

            }
        } else {
            showSharePop(true);
        }
    }

    private void showSharePop(boolean state) {
        // The detached view has no size until it is laid out here, and the bitmap is drawn
        // afterwards, so each popup shows the current poster picture.
        BitmapUtils.layoutView(mGoodsShareView, this);//加载布局，固定头跟生成的图一样
        mShareBitmap = BitmapUtils.loadBitmapFromView(mGoodsShareView);//将mGoodsShareView 中的内容 转换成Bitmap，用于分享显示图片
        final PopupWindow mPopupWindow;
        View rootView = View.inflate(mContext, R.layout.activity_creat_share, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        mPopupWindow = new PopupWindow();//分享Pop
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setContentView(contentView);

        // A background is given so that outside touches can dismiss the popup; the drawable is
        // fully transparent.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);//点击外部可以关闭
        mPopupWindow.setFocusable(true);
        mPopupWindow.getContentView().measure(0, 0);

        LinearLayout ll_wx_friend = contentView.findViewById(R.id.ll_wx_friend);// 打开朋友圈微信的按钮
        ImageView iv_icon = contentView.findViewById(R.id.iv_icon);//展示生成icon图片
        LinearLayout ll_wx = contentView.findViewById(R.id.ll_wx);//分享到微信好友
        LinearLayout ll_save_img = contentView.findViewById(R.id.ll_save_img);//保存图片到手机
        TextView btn_cancle = contentView.findViewById(R.id.btn_cancle);//取消分享

        // Glide refuses a request tied to a destroyed activity, so the preview is skipped in that
        // case.
        if (state && !((Activity) mContext).isDestroyed()) {
            GlideApp.with(mContext)
                    .load(mShareBitmap)
                    .transform(new CornersTransform(mContext, 20))
                    .into(iv_icon);
        }

        //打开朋友圈，微信分享
        ll_wx_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechatf(mPopupWindow);
            }
        });
        //直接给朋友分享图片
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Poster mode sends mShareBitmap with scene 0; "more" mode passes the selected
                // URLs, whatever their number, to ShareManager.
                if (mAdapter.getType().equals("one")) {
                    mPopupWindow.dismiss();
                    shareUtils.sharePicByWx(mShareBitmap, 0);
                } else { //分享多张图片给好友
                    mPopupWindow.dismiss();
                    ShareManager shareManager = new ShareManager(mContext);

                    shareManager.setShareImage(0, mAdapter.getSelectedItem(), "", "wchat");
                }
            }
        });
        //保存图片到手机
        ll_save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svaeImg();
            }
        });
        //取消分享
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void svaeImg() {
        // Saves the rendered poster, not the raw goods picture.
        if (mAdapter.getType().equals("one")) {// 保存一张图片
            BitmapUtils.saveImageToGallery(mContext, mShareBitmap);
            Log.d(TAG, "getShareData: " + bitmap_path);
        } else {
            ArrayList<String> selectedItem = mAdapter.getSelectedItem();
            Log.d(TAG, "onClick: " + selectedItem.size());
            // Two or more selected images are each saved. With zero or one selected the poster
            // bitmap is saved instead, as the moments path shares it.
            if (selectedItem.size() > 1) {
                // Counts down once per finished thread; with 3 images it goes 3, 2, 1, 0, and only
                // the thread reaching 0 shows the toast.
                AtomicInteger left = new AtomicInteger(selectedItem.size());
                for (int i = 0; i < selectedItem.size(); i++) {
                    int finalI = i;
                    // Each URL is fetched and saved on its own thread, so images reach the gallery
                    // in no fixed order. The last one to finish says they are saved.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtils.getBitmapByUrl(selectedItem.get(finalI));
                            CreatShareActivity.this.shareBitmap.add(bitmap);
                            BitmapUtils.saveImageToGallery(mContext, bitmap);
                            if (left.decrementAndGet() == 0) {
                                ToastUtils.showCenter("图片已保存到相册");
                            }
                        }
                    }).start();
                }
                // Returns so the toast below is not shown before the background saves have
                // finished.
                return;
            } else {
                BitmapUtils.saveImageToGallery(mContext, mShareBitmap);
            }
        }
        ToastUtils.showCenter("图片已保存到相册");
    }

    private void shareToWechatf(PopupWindow mPopupWindow) {
        // In "more" mode the popup closes first; what follows depends on how many images are
        // selected.
        if (!mAdapter.getType().equals("one")) {  //多张图片分享
            mPopupWindow.dismiss();
            ArrayList<String> selectedItem = mAdapter.getSelectedItem();
            Log.d(TAG, "onClick: " + selectedItem.size());
            // With two or more images, each one is downloaded and saved on its own thread, and the
            // dialog appears at once. Both dialog buttons only close it, since the saves have
            // already started.
            if (selectedItem.size() > 1) {
                for (int i = 0; i < selectedItem.size(); i++) {
                    int finalI = i;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtils.getBitmapByUrl(selectedItem.get(finalI));
                            CreatShareActivity.this.shareBitmap.add(bitmap);
                            BitmapUtils.saveImageToGallery(mContext, bitmap);
                        }
                    }).start();
                }
                new AlertDialog.Builder(mContext).setTitle("去朋友圈分享").setMessage("分享文案已自动复制，若点击确定，勾选图片将自动下载至您的相册，请前往微信发布朋友圈。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // With zero or one image selected, the poster bitmap is shared with scene 1, the
                // same as in poster mode.
                shareUtils.sharePicByWx(mShareBitmap, 1);
            }
        } else {//分一张图配置文字到朋友圈
            mPopupWindow.dismiss();
            shareUtils.sharePicByWx(mShareBitmap, 1);
        }
    }

    /**
     * One shared target for every poster load. Glide clears the earlier request on a target when a
     * new one starts, so a later pick replaces an earlier one that has not finished.
     */
    private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Kept and put on the poster's icon, so the next showSharePop render includes it.
            mGoodsBitmap = resource;
            mGoodsIcon.setImageBitmap(mGoodsBitmap);
            showWaitingPop();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A waiting popup still opens, with the picture the poster had
            showWaitingPop();
        }
    };

    /**
     * One-shot: the flag is cleared before the popup opens, so only the first result after showPop
     * opens it.
     */
    private void showWaitingPop() {
        if (popOnPicture) {
            popOnPicture = false;
            showSharePop(true);
        }
    }

    private void getProductImgList() {
        // The request takes the coupon's origin and id and the number 2; its callbacks fill
        // mUrlList.
        GoodsClient.getGetProductImgList(couponData.getOrigin(), couponData.getId(), 2, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List objects, int status) {
                // Items are cast to String, so the server list must hold URL strings; a
                // non-success status leaves the list as it is.
                if (status == GoodsClient.SUCCESS) {
                    for (Object url : objects) {
                        mUrlList.add((String) url);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> datas, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                // Failures pass the returned data, as a string, and the status to MyConfig; the
                // list is left unchanged.
                MyConfig.showReasonError(String.valueOf(data), status);
            }
        });
    }
}
