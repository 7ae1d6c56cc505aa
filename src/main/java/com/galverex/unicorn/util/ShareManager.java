/*
 * Shares goods and pictures through two paths. setShareImage copies the list, turns each entry
 * into a file on a worker thread (downloading web images into the cache), wraps the files as
 * FileProvider content URIs and, back on the main thread, starts WeChat's friend or moments share
 * screen with read access granted. toSharePager needs a logged-in user, shows the loading dialog,
 * asks GoodsClient for a link by the coupon's origin (one request for "PinDuoDuo" and "JDCOM", two
 * for the rest), and opens CreatShareActivity through openSharePage. mContext is the only instance
 * state and is read only when setShareImage starts.
 */
package com.galverex.unicorn.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.galverex.unicorn.activity.coupon.CreatShareActivity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.dialog.LoadingDialog;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.model.GoodsInfoBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享管理：
 * <ul>
 * <li>toSharePager: gets the goods' share link and opens the share page (CreatShareActivity), the
 * same way the goods detail pages do.</li>
 * <li>setShareImage: shares several pictures to WeChat (friends or moments) through WeChat's own
 * share screens, which the SDK cannot do for more than one picture.</li>
 * </ul>
 */
public class ShareManager {

    private static final String WX_PACKAGE = "com.tencent.mm";
    /**
     * getUriForFile needs this to match the app's FileProvider authority and throws
     * IllegalArgumentException for a file outside that provider's paths.
     */
    private static final String FILE_PROVIDER = "com.galverex.unicorn.fileProvider";

    /**
     * Read only at the start of setShareImage; once onDestory nulls it, setShareImage returns at
     * once.
     */
    private Context mContext;

    public ShareManager(Context context) {
        this.mContext = context;
    }

    /**
     * 分享多张图片到微信。type 0 = 好友, 1 = 朋友圈; urls are web addresses or local file paths; text
     * goes along as the description; platform "wchat" = 微信 (the only one). The pictures are fetched
     * on a worker thread, then WeChat's share screen opens.
     */
    public void setShareImage(final int type, final ArrayList<String> urls, final String text, String platform) {
        if (mContext == null || urls == null || urls.isEmpty() || !"wchat".equals(platform)) {
            return;
        }
        // The worker and the main-thread step keep only the application context, so no activity is
        // held, and startWxShare must add FLAG_ACTIVITY_NEW_TASK.
        final Context appContext = mContext.getApplicationContext();
        if (!isInstalled(appContext, WX_PACKAGE)) {
            ToastUtils.showCenter("您还没有安装微信");
            return;
        }
        // Copied so changes the caller makes to urls afterwards do not reach the worker thread.
        final List<String> items = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                for (String item : items) {
                    // Entries that cannot be found or downloaded are skipped, so 3 URLs with one
                    // bad link share 2 pictures; only an empty result shows the failure toast.
                    File file = toLocalFile(appContext, item);
                    if (file != null) {
                        uris.add(FileProvider.getUriForFile(appContext, FILE_PROVIDER, file));
                    }
                }
                // The toast and startActivity are posted to the main looper, since the loop above
                // runs on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (uris.isEmpty()) {
                            ToastUtils.showCenter("图片获取失败");
                            return;
                        }
                        startWxShare(appContext, type, uris, text);
                    }
                });
            }
        }).start();
    }

    /**
     * Releases the context. A share already started still finishes (it runs on the application
     * context).
     */
    public void onDestory() {
        mContext = null;
    }

    private static void startWxShare(Context context, int type, ArrayList<Uri> uris, String text) {
        Intent intent = new Intent();
        // Only type 1 opens the moments screen; 0 and any other value open the friend share
        // screen.
        intent.setComponent(new ComponentName(WX_PACKAGE, type == 1
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        // One picture goes as ACTION_SEND with a single EXTRA_STREAM Uri; two or more need
        // ACTION_SEND_MULTIPLE with the whole list.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("Kdescription", text);
        }
        // Read permission lets WeChat open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.showCenter("分享失败，请检查微信版本");
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A local path is used as it is; a web address is downloaded into the cache (share folder).
     */
    private static File toLocalFile(Context context, String item) {
        if (TextUtils.isEmpty(item)) {
            return null;
        }
        // An existing local file is shared in place; anything else is treated as a URL.
        if (FileUtils.isFileExists(item)) {
            return new File(item);
        }
        Bitmap bitmap = BitmapUtils.getBitmapByUrl(item);
        if (bitmap == null) {
            return null;
        }
        // Downloads land in cache/share as JPEG at quality 100, so transparency is lost; the name
        // joins the time and the absolute hash of the URL.
        return BitmapUtils.writeBitmap(new File(context.getCacheDir(), "share"),
                "share_" + System.currentTimeMillis() + "_" + Math.abs(item.hashCode()) + ".jpg",
                bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * 进入商品分享页。Needs login (else LoginActivity opens). The share link comes from the server:
     * PinDuoDuo through CreateShotLink_PDD, JD through BySubUnionid_JDCOM, Taobao/Tmall through the
     * 淘宝客转链 (TbkItemConvertUrl) and SetCollect2, as on the goods detail page. A Taobao user who must
     * authorise again logs in to Taobao and gets the authorise page.
     */
    public static void toSharePager(final CouponBean bean, final Context context) {
        if (bean == null || context == null) {
            return;
        }
        if (!User.isLogin) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // Only a live Activity gets the dialog; each path closes it through
        // LoadingDialog.newInstance().dismiss() once its last request answers or fails.
        showLoading(context);
        if ("PinDuoDuo".equals(bean.getOrigin())) {
            // data is cast to String, so the link must arrive as text.
            GoodsClient.createPddShotUrl(bean.getId(), true, 3, new LinkResult() {
                @Override
                public void onSuccess(Object data, List<Object> objects, int status) {
                    LoadingDialog.newInstance().dismiss();
                    openSharePage(context, bean, "pdd", (String) data, null);
                }
            });
        } else if ("JDCOM".equals(bean.getOrigin())) {
            // The JD link is built from the goods id and its coupon URL.
            GoodsClient.createJDshotUrl(bean.getId(), bean.getCouponUrl(), new LinkResult() {
                @Override
                public void onSuccess(Object data, List<Object> objects, int status) {
                    LoadingDialog.newInstance().dismiss();
                    openSharePage(context, bean, "jd", (String) data, null);
                }
            });
        } else {
            GoodsClient.getTBConvert(bean, new LinkResult() {
                @Override
                public void onSuccess(Object data, List<Object> objects, int status) {
                    // First of two requests: the convert result fills the token, coupon URL and
                    // short URL on the bean, which collectGoods then sends to get the share link;
                    // the dialog stays up meanwhile.
                    GoodsInfoBean goodsInfo = (GoodsInfoBean) data;
                    final String sharewrite = goodsInfo == null ? null : goodsInfo.getSharewrite();
                    if (goodsInfo != null) {
                        bean.setCouponToken(goodsInfo.getTpwd());
                        bean.setCouponUrl(goodsInfo.getCoupon_url());
                        bean.setShortUrl(goodsInfo.getShort_url());
                    }
                    // CreatShareActivity appends to the share text of Taobao goods, so it must not
                    // be null.
                    bean.setSharewrite(sharewrite == null ? bean.getName() : sharewrite);
                    GoodsClient.collectGoods(bean, 4, new LinkResult() {
                        @Override
                        public void onSuccess(Object data, List<Object> objects, int status) {
                            LoadingDialog.newInstance().dismiss();
                            // A null link closes the dialog and opens nothing.
                            if (data == null) {
                                return;
                            }
                            String shareUrl = String.valueOf(data);
                            // A JSON string value arrives with its quotes.
                            if (shareUrl.indexOf("\"") == 0 && shareUrl.lastIndexOf("\"") == shareUrl.length() - 1) {
                                shareUrl = shareUrl.replace("\"", "");
                            }
                            // sharewrite is the server text, possibly null, while the bean holds
                            // the name fallback; openSharePage leaves out an empty shareContent.
                            openSharePage(context, bean, "other", shareUrl, sharewrite);
                        }
                    });
                }

                @Override
                public <T> void onSuccessByT(Object data, List<T> datas, int status) {
                    // 需要重新授权
                    LoadingDialog.newInstance().dismiss();
                    // Besides closing the dialog this sends the user through Taobao login and then
                    // the authorise page; a non-Activity context gets only the dismiss.
                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        AlibcLogin.getInstance().showLogin(activity, new AlibcLoginCallback() {
                            @Override
                            public void onSuccess() {
                                // Same hand-off as AlibcAuthorizeManager: WebActivity gets
                                // AUTHORIZE_URL as its "url" extra.
                                Intent intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("url", AlibcAuthorizeManager.AUTHORIZE_URL);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * flag is "pdd", "jd" or "other"; the extras go under the keys flag, share_url, CouponData and
     * shareContent.
     */
    private static void openSharePage(Context context, CouponBean bean, String flag, String shareUrl, String shareContent) {
        Intent intent = new Intent(context, CreatShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putString("share_url", shareUrl);
        bundle.putSerializable("CouponData", bean);
        // Left out when null or empty, so the pdd and jd paths, which pass null, never send it.
        if (!TextUtils.isEmpty(shareContent)) {
            bundle.putString("shareContent", shareContent);
        }
        intent.putExtras(bundle);
        // A non-Activity context, such as the application, needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void showLoading(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            LoadingDialog.newInstance().show(context);
        }
    }

    /**
     * Share-link callback: failures close the loading dialog and show the reason.
     */
    private abstract static class LinkResult implements DataResultCient {

        /**
         * Default: only closes the dialog; the Taobao convert callback overrides it to start
         * re-authorising.
         */
        @Override
        public <T> void onSuccessByT(Object data, List<T> datas, int status) {
            LoadingDialog.newInstance().dismiss();
        }

        @Override
        public void onFailure(Object data, int status) {
            LoadingDialog.newInstance().dismiss();
            // String.valueOf turns a null reason into the text "null".
            MyConfig.showReasonError(String.valueOf(data), status);
        }
    }
}
