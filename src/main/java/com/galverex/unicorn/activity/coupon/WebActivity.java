/*
 * Shows a web page in an X5 WebView and intercepts the links it navigates to. The page to load,
 * its title and a routing mode come from the starting intent's "url", "title" and "type" extras.
 * In the default mode, shouldOverrideUrlLoading runs each web link through a chain of matchers.
 * Product links become coupon links through GoodsClient and open in the Kepler or Baichuan trade
 * SDKs, store links and custom schemes go to other apps through ACTION_VIEW, and token links are
 * uploaded. Many handoffs finish the activity, while the lifecycle methods keep the WebView, its
 * back history and the analytics session in step with the activity.
 */
package com.galverex.unicorn.activity.coupon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.base.BaseActivity;
import com.galverex.unicorn.customview.X5WebView;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.GoodsClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description：网页嵌套
 */
public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";

    //顶部工具条和进度条
    private TextView toolBarTitle;
    /**
     * The bar runs from 0 to 100 to match the values onProgressChanged delivers.
     */
    private ProgressBar mProgressBar;

    //腾讯WebView SDK
    private X5WebView mWebView;
    /**
     * The layout holds this container rather than the WebView itself: initWebView creates the view
     * in code and adds it here, and onDestroy removes it again.
     */
    private ViewGroup mViewParent;

    /**
     * This one attach parameter object is reused for every page that toJDCOMWeb opens through the
     * Kepler web view service.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    /**
     * onCreate overwrites the empty default with the "url" extra, which is null when the starting
     * intent lacks it.
     */
    private String mUrl = "";
    /**
     * Routing mode from the "type" extra. A value of 1 intercepts only search links, and any other
     * value, 0 by default, runs the full shopping-link chain in shouldOverrideUrlLoading.
     */
    private int mType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware acceleration is requested on the window for API 11 and later. Any failure while
        // parsing the SDK string or setting the flag is swallowed, so the page still opens.
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        //页面加载
        setContentView(R.layout.activity_web);
        //上一个页面传过来的网址

        mUrl = getIntent().getStringExtra("url");
        // Order matters here: the layout must be set before findViewById looks up views, and the
        // views must exist before the title is set and initWebView uses the bar and the container.
        mType = getIntent().getIntExtra("type", 0);
        findViewById();
        // 上一个页面传过来的标题（页面标题到达后替换）
        String title = getIntent().getStringExtra("title");
        // Without a title extra the toolbar keeps its layout text until onReceivedTitle supplies a
        // real page title.
        if (!TextUtils.isEmpty(title)) {
            toolBarTitle.setText(title);
        }
        //初始化页面
        initWebView();

    }

    @Override
    protected void findViewById() {
        toolBarTitle = $(R.id.tool_bar_title);
        mProgressBar = $(R.id.progressBar);
        mViewParent = $(R.id.webView);
        // The toolbar back icon closes the activity at once, without stepping back through the
        // WebView history the way the back key does.
        $(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
    }

    /**
     * 实例化WebView，并进行基本配置
     */
    private void initWebView() {
        mProgressBar.setMax(100);
        mProgressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.color_progressbar));

        // The WebView is built in code with a null attribute set and sized to fill the container.
        mWebView = new X5WebView(WebActivity.this, null);
        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //给WebView设置客户端
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The bar appears at each page start and is hidden at each finish, and
                // onProgressChanged fills it in between.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                boolean urlResult = false;

                //防止链接为空引起的崩溃
                try {
                    if (!TextUtils.isEmpty(url)) {
                        //链接不为空
                        if (mType == 1) {
                            // In search-only mode a web link is always consumed. Search links open
                            // SearchGoodsActivity, and every other web link is reloaded in this
                            // same WebView.
                            if (url.startsWith("http:") || url.startsWith("https:")) {
                                if (obtainHiqUrl(url)) {
                                    //淘宝搜索链接：www.hiq178.cn
                                } else {
                                    // 都不是则加载链接自身
                                    webView.loadUrl(url);
                                }
                                urlResult = true;
                            } else {
                                //直接跳转手机中携带的浏览器
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // Any non-web scheme is handed to whichever app handles it, and
                                // the activity closes. If no app takes it, startActivity throws
                                // and control goes to the catch below.
                                startActivity(intent);
                                finish();
                                urlResult = true;
                            }

                        } else {
                            //链接以HTTP或者HTTPS开头，在这里写解析京东，淘宝，拼多多等等解析方法，在这里就直接拦截跳转了。
                            if (url.startsWith("http:") || url.startsWith("https:")) {

                                // The matchers run in this order and the first one to return true
                                // wins. A link that none of them claims is loaded here.
                                // oauthTaobao never returns true, so a token link is both uploaded
                                // and loaded in the WebView.
                                if (obtainJdUrl(url)) {
                                    //京东优惠券链接处理：https://item.m.jd.com/product/ item.m.jd.com
                                } else if (obtainPdd(url)) {
                                    //拼多多优惠券链接处理： https://mobile.yangkeduo
                                } else if (obtainTaobao(webView, url)) {
                                    //淘宝优惠券链接处理，处理淘宝详情页
                                } else if (oauthTaobao(url)) {
                                    //淘宝授权链接处理
                                } else {
                                    webView.loadUrl(url);
                                }
                                urlResult = true;
                            } else if (url.startsWith("pinduoduo://")) {
                                //拼多多链接直接跳转
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                finish();
                                urlResult = true;
                            }
                        }

                    }
                } catch (Exception e) {
                    ExceptionAboutPdd(url);
                }

                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return urlResult;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                mProgressBar.setVisibility(View.GONE);
            }

        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (!TextUtils.isEmpty(title)) {
                    // A title that begins with "http", which also covers "https", is treated as a
                    // bare address rather than a page title, so the toolbar keeps its earlier
                    // text.
                    if ((title.startsWith("http") || title.startsWith("https"))) {
                        //无法获取标题
                    } else {
                        //获取到了标题
                        toolBarTitle.setText(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });

        //加载页面
        mWebView.loadUrl(mUrl);
    }

    /**
     * 淘宝授权链接处理
     * https://oauth.taobao.com/oauth2/token?grant_type=authorization_code
     *
     * @param url
     * @return
     */
    private boolean oauthTaobao(String url) {
        // The token is the text after "access_token=" up to the next '&': a link ending in
        // "access_token=abc&expires_in=60" gives "abc". The upload runs asynchronously and closes
        // the activity when it answers, while this method still returns false.
        if (url.startsWith("https://oauth.taobao.com/oauth2")) {
            //1、获取access_token
            String access_token = url.substring(url.indexOf("access_token=") + 13);
            if (access_token.contains("&")) {
                access_token = access_token.substring(0, access_token.indexOf("&"));
            }
            Log.e(TAG, "oauthTaobao: token received");

            saveTokenbyService(access_token);
            return false;
        }
        return false;
    }

    /**
     * 淘宝搜索链接：www.hiq178.cn
     *
     * @param url
     * @return
     */
    private boolean obtainHiqUrl(String url) {
        boolean urlResult;
        // The prefix is matched only on the plain http address of the search host. The same host
        // under https is not caught and ends up loaded in the WebView.
        if (url.startsWith("http://www.hiq178.cn")) {

            //关游捷径等----淘宝天猫
            getHiqUrlParams(url);
            urlResult = true;

        } else {
            urlResult = false;
        }

        return urlResult;
    }

    /**
     * 上传access_token给API
     *
     * @param access_token
     */
    private void saveTokenbyService(String access_token) {
        // Both answers close the activity, and a failure first shows its reason through
        // MyConfig.showReasonError. onSuccessByT is empty, so a result delivered that way leaves
        // the activity open.
        GoodsClient.saveScPublisherInfo(access_token, null, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                finish();
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                MyConfig.showReasonError(String.valueOf(data), status);
                finish();
            }
        });
    }

    private void getHiqUrlParams(String url) {
        // The link is percent-decoded before the key is pulled out, so the search screen receives
        // decoded text.
        String decodedUrl = GetQueryString(url);
        // The key is the value of the "key" parameter, up to the next '&'. For example,
        // "...?from=app&key=shoes&page=1" gives "shoes", and a link without a key gives "".
        Matcher matcher = Pattern.compile("[?&]key=([^&]*)").matcher(decodedUrl);
        String key = matcher.find() ? matcher.group(1) : "";
        //跳转到搜索页
        Intent intent = new Intent(this, SearchGoodsActivity.class);
        intent.putExtra("search_key", key);
        intent.putExtra("search_type", SearchClassesActivity.SEARCH_TAOBAO);
        startActivity(intent);
        // finish removes this page, so backing out of the search screen skips it.
        finish();
    }

    /**
     * 解析GET过来的乱码开头编码不一样问题
     *
     * @param url
     * @return
     */
    private String GetQueryString(String url) {
        String urlStr = null;
        try {
            // Every '%' that is not followed by two hex digits is first rewritten as "%25",
            // because URLDecoder throws on a malformed escape. For example, "50%off%20now" becomes
            // "50%25off%20now" and decodes to "50%off now". On any exception the method returns
            // null.
            urlStr = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    /**
     * 淘宝优惠券链接处理
     * <p>
     * URL: https://detail.tmall.com/item.htm
     * <p>
     * URL: https://detail.m.tmall.com/item.htm
     *
     * @param url 链接
     * @return boolean true淘宝请求被拦截 false淘宝请求不予拦截
     */
    private boolean obtainTaobao(WebView view, String url) {
        boolean urlResult = false;
        // For these detail and group-buy hosts the link is always consumed: a found id goes to
        // getTaobaoCouponUrl, and otherwise the page is loaded in the WebView. Either way,
        // oauthTaobao is never reached for these links.
        if (url.startsWith("https://detail.tmall.com/") ||
                url.startsWith("https://detail.m.tmall.com/") ||
                url.startsWith("https://h5.m.taobao.com") ||
                url.startsWith("https://detail.ju.taobao.com") ||
                url.startsWith("https://ju.taobao.com")) {
            //这里解析url，获取到ID
            String id = "";
            // The id runs from just after the matched marker to the end of the link and is cut at
            // the first '&' below. For "item.htm?id=123&spm=x" the first branch gives "123&spm=x"
            // and then "123". For "item.htm?a=1&item_id=456&b=2" neither "?id" nor "&id" occurs,
            // so the third branch gives "456&b=2" and then "456".
            if (url.contains("?id")) {
                if (url.contains("?id=")) {
                    id = url.substring(url.indexOf("?id=") + 4);
                } else {
                    id = url.substring(url.indexOf("&id=") + 4);
                }
            } else if (url.contains("&id")) {
                if (url.contains("?id=")) {
                    id = url.substring(url.indexOf("?id=") + 4);
                } else {
                    id = url.substring(url.indexOf("&id=") + 4);
                }
            } else if (url.contains("&item_id")) {
                if (url.contains("?id=")) {
                    id = url.substring(url.indexOf("?id=") + 9);
                } else if (url.contains("&item_id=")) {
                    id = url.substring(url.indexOf("&item_id=") + 9);
                } else {
                    id = url.substring(url.indexOf("&id=") + 9);
                }
            } else if (url.contains("?item_id")) {
                if (url.contains("?id=")) {
                    id = url.substring(url.indexOf("?id=") + 9);
                } else if (url.contains("?item_id=")) {
                    id = url.substring(url.indexOf("?item_id=") + 9);
                } else {
                    id = url.substring(url.indexOf("&id=") + 9);
                }
            }

            //有了id之后呢，通过我们的服务器去请求到详情

            if (!"".equals(id)) {
                //去掉id后面的其他参数
                if (id.contains("&")) {
                    id = id.substring(0, id.indexOf("&"));
                }
                //请求获取链接
                getTaobaoCouponUrl(id);
                urlResult = true;

            } else {
                //还是继续直接加载网址
                view.loadUrl(url);
                // When no marker matches, id stays empty and the link is loaded unchanged.
                urlResult = true;
            }
        }

        return urlResult;
    }

    //拉起淘宝APP
    private void goTaoBaoApp(CouponBean couponBean) {
        // Opens the coupon link of the returned bean through the Baichuan trade SDK in native
        // mode, with the current user id added under "tid". Success and failure only show a
        // centered toast and leave this activity open.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("tid", User.uid);

        //以做后续的信息反馈（同时传给百川）
        AlibcPage alibcPage = new AlibcPage(couponBean.getCouponUrl());
        // 使用方法一打开页面，优先使用手淘内核，手机未安装手淘/手淘版本过低，则以Webview打开，page除了使用url，也可以使用detail（item id），shop（shop id）和其他方式，详情查看api文档
        //设置页面打开方式
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        AlibcTrade.show(this, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showCenter("你可能未安装淘宝");
            }

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                ToastUtils.showCenter("淘宝登录成功");

            }
        });

    }

    //拉起淘宝APP
    private void goTaoBaoApp(String url) {
        // Follows the same flow as the CouponBean overload, but takes the link directly.
        Map<String, String> exParams = new HashMap<>();
        exParams.put("tid", User.uid);

        //以做后续的信息反馈（同时传给百川）
        AlibcPage alibcPage = new AlibcPage(url);
        // 使用方法一打开页面，优先使用手淘内核，手机未安装手淘/手淘版本过低，则以Webview打开，page除了使用url，也可以使用detail（item id），shop（shop id）和其他方式，详情查看api文档
        //设置页面打开方式
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        AlibcTrade.show(this, alibcPage, alibcShowParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showCenter("你可能未安装淘宝");
            }

            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                ToastUtils.showCenter("淘宝登录成功");

            }
        });

    }

    //获取淘宝的优惠券链接，再通过百川拉起淘宝App
    private void getTaobaoCouponUrl(String id) {
        Log.d(TAG, "getTaobaoCouponUrl: " + id);

        // The bean carries only the item id into CreateGoodsToken1. A failure is logged and its
        // reason shown, and the activity stays open.
        CouponBean couponBean = new CouponBean();
        couponBean.setId(id);

        GoodsClient.CreateGoodsToken1(couponBean, new DataResultCient() {
            @Override
            public void onSuccess(Object data, List<Object> list, int status) {
                // CreateGoodsToken1 hands back the bean with token, coupon URL and short URL
                // filled in; its coupon URL is what gets opened.
                goTaoBaoApp((CouponBean) data);
            }

            @Override
            public <T> void onSuccessByT(Object data, List<T> list, int status) {

            }

            @Override
            public void onFailure(Object data, int status) {
                Log.d(TAG, "onFailure: " + data.toString());
                MyConfig.showReasonError((String) data, status);
            }
        });
    }

    /**
     * 拼多多相关错误
     */
    private void ExceptionAboutPdd(String url) {
        if (url.startsWith("pinduoduo://")) {
            ToastUtils.showCenter("未安装拼多多！");
            finish();
        }
    }

    /**
     * 京东优惠券链接处理
     * <p>
     * https://item.m.jd.com/product/
     * <p>
     *
     * @param url 链接
     * @return boolean true  京东请求被拦截 false  京东请求不予拦截
     */
    private boolean obtainJdUrl(String url) {
        boolean urlResult = false;
        // Only mobile product links with a query string are claimed. For
        // ".../product/100012.html?sid=x", the part before '?' is stripped of the prefix and
        // ".html" to give "100012", then rebuilt as the desktop item page ".../100012.html". Links
        // under the other prefix, or without '?', return false and fall through to the next
        // matcher.
        if (url.startsWith("https://item.m.jd.com/product/") || url.startsWith("https://mitem.jd")) {
            //这里需要解析URL，拿到商品的ID，然后去api平台，找京东的领券的转链接口，调用接口返回领券的链接
            //截取？过滤后面的字符串
            String nowShop = null;
            String link = "https://item.jd.com/";
            if (url.contains("?")) {
                nowShop = url.substring(0, url.indexOf("?"));
            }
            if (nowShop != null) {
                if (nowShop.contains("https://item.m.jd.com/product/")) {
                    nowShop = nowShop.replaceAll("https://item.m.jd.com/product/", "");
                    nowShop = nowShop.replaceAll(".html", "");

                    //请求API接口获取优惠券链接，拉起京东的APP
                    getJDCOMCouponUrl(link + nowShop + ".html");
                    urlResult = true;
                }
            }
        }

        return urlResult;

    }

    //获取JDCOM的优惠券链接
    private void getJDCOMCouponUrl(String id) {

        // A user who is not logged in is sent to LoginActivity and the link is dropped. Otherwise
        // createJDshotUrl is asked for a coupon link for the product page that obtainJdUrl built.
        if (!User.isLogin) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            GoodsClient.createJDshotUrl(id, null, new DataResultCient() {
                @Override
                public void onSuccess(Object data, List<Object> list, int status) {
                    if (data == null || "".equals(data)) {
                        ToastUtils.showCenter("无优惠券，请直接购买");
                        // Without a coupon link the goods page itself is opened.
                        toJDCOMWeb(id);

                    } else {
                        // A non-empty result is the coupon link, and it opens in place of the
                        // product page.
                        toJDCOMWeb((String) data);
                    }
                }

                @Override
                public <T> void onSuccessByT(Object data, List<T> list, int status) {

                }

                @Override
                public void onFailure(Object data, int status) {
                    // On failure only the reason is shown, and nothing opens.
                    MyConfig.showReasonError((String) data, status);
                }
            });
        }
    }

    private void toJDCOMWeb(String url) {
        // Before each page opens, the two addresses are set as go-back ignored URLs on the Kepler
        // global parameter singleton.
        KeplerGlobalParameter.getSingleton().setGoBackIgnoredUrl(new String[]{
                "https://www.linkstars.com/click.php",
                "https://www.linkstars.com/click.php"});

        try {
            // A KeplerBufferOverflowException is only printed, so the user sees nothing when the
            // page fails to open.
            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(url, mKeplerAttachParameter);
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼多多优惠券链接处理
     * <p>
     * URL: https://mobile.yangkeduo.com/goods.html
     *
     * @param url 链接
     * @return boolean true 拼多多请求被拦截 false 拼多多请求不予拦截
     */
    private boolean obtainPdd(String url) {
        boolean urlResult = false;
        // Every link on the mobile store host goes to whatever app handles ACTION_VIEW for it, and
        // this activity closes.
        if (url.startsWith("https://mobile.yangkeduo")) {
            //这里不需要拦截首页分类的连接地址，直接拉起拼多多的App跳转到优惠券的地址
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
            urlResult = true;
        }

        return urlResult;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_share, menu);
        // Returning true lets the inflated share menu be shown.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //改成判断是否浏览完WebView地址
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() { // 监听到用户按了系统返回键时，finish 掉该 Activity
        //改成判断是否浏览完WebView
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // The WebView is paused and resumed together with the activity, and the MobclickAgent
            // calls are paired across onPause and onResume.
            mWebView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // clearCache(true) also removes the disk cache files. On Lollipop and later the view
            // is detached from its container before it is destroyed, and on older versions it is
            // destroyed first and detached afterwards.
            mWebView.clearCache(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mViewParent != null) {
                    mViewParent.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
            } else {
                mWebView.removeAllViews();
                mWebView.destroy();
                if (mViewParent != null) {
                    mViewParent.removeView(mWebView);
                }
            }

            // Clearing the field makes the null checks in onBackPressed, onPause and onResume skip
            // the destroyed view.
            mWebView = null;
        }
    }

}
