/*
 * Static helpers that wrap the app's backend and one external detail page in Retrofit calls and
 * report each outcome through a DataResultCient. Most methods build a parameter map with
 * ParameterFactory, often carrying User.session, post it with doPostApp and check three layers in
 * turn: the HTTP status, the ResultJson success flag and the shape of the data payload. The
 * outcome then reaches exactly one of onSuccess, onSuccessByT or onFailure, with a status code
 * from the constants below. Every call is asynchronous through enqueue, so results reach the
 * caller only through the callback object, never as a return value.
 */
package com.galverex.unicorn.httpclient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.ActiveLinkBean;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.model.GoodsDescBean;
import com.galverex.unicorn.model.GoodsInfoBean;
import com.galverex.unicorn.model.MenuBean;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no instance state: every method is static and reads shared values such as User.session and
 * User.account at the moment it builds its request.
 */
public class GoodsClient {

    /**
     * Log tag used by the Log.e calls in getGetProductImgList and CreateGoodsToken.
     */
    private static final String TAG = "GoodsClient";

    /* 成功 */
    public static final int SUCCESS = 1;
    /* 系统异常 */
    public static final int ERROR = -1;
    /* 无网络 */
    public static final int NONETWORK = 0;
    /* 数据异常 */
    public static final int DATAEXCEPTION = -2;
    /**
     * 淘宝 h5api 地址（以 "/" 结尾）：系统属性 unicorn.taobao.h5api，缺省 http://h5api.m.taobao.com/
     */
    public static final String TAOBAO_H5API = System.getProperty("unicorn.taobao.h5api", "http://h5api.m.taobao.com/");

    /**
     * 请求加载配置信息
     */
    public static void loadMenuConfig(final DataResultCient result) {

        // This factory is built without a session, unlike the methods further down that pass
        // User.session as the first argument.
        ParameterFactory params = new ParameterFactory("GetSysCfgListApp");
        params.putParam("client", 5);


        // Uses doPost, while every other backend call in this class uses doPostApp.
        Api.getApiService().doPost(params.getParamMap()) .enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {

                // A null or non-2xx response is reported as ERROR; NONETWORK is kept for transport
                // failures reaching onFailure below.
                if (response == null || !response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }

                try {

                    ResultJson json = response.body();

                    // HTTP success alone is not enough: the body's own isSuccess flag must also
                    // hold before its data is read.
                    if (json == null || !json.isSuccess()) {
                        result.onFailure(json.getM(), ERROR);
                        return;
                    }

                    // A malformed payload makes the JSONArray constructor throw, which the catch
                    // turns into DATAEXCEPTION.
                    JSONArray jsonArray = new JSONArray(json.getDataJson());

                    if (jsonArray.length() < 0) {
                        return;
                    }

                    List<Object> data = new ArrayList<>();

                    // Each element holds a nested JSON string under "value" that becomes a
                    // MenuBean, with the sibling "remark" copied onto it. Example: three entries
                    // where one has an empty icon give a list of two beans.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MenuBean bean = MenuBean.objectFromData((jsonArray.getJSONObject(i).optString("value")));
                        bean.setRemark((jsonArray.getJSONObject(i)).optString("remark"));
                        if (TextUtils.isEmpty(bean.getIcon())) {
                            continue;
                        }
                        data.add(bean);
                    }

                    // The menu list travels as the second argument with a null first argument; an
                    // empty array yields an empty list, not a failure.
                    result.onSuccess(null, data, SUCCESS);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown while parsing or building beans, not only JSON errors,
                    // lands here as DATAEXCEPTION.
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@Nullable Call<ResultJson> call, @Nullable Throwable t) {
                // Reached when the request could not complete at all, so the code is NONETWORK
                // rather than ERROR.
                result.onFailure(null, NONETWORK);
            }
        });
    }

    /**
     * 获取商品图片列表
     *
     * @param itemId 商品ID
     */
    public static void getGetProductImgList(String origin, String itemId, int count, final DataResultCient result) {

        // Built without a session; the origin, the item id as productId and a fixed platform value
        // make up the request.
        ParameterFactory params = new ParameterFactory("GetProductImgList");
        params.putParam("origin", origin);
        params.putParam("productId", itemId);
        params.putParam("platform", 2);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                // There is no isSuccessful check here. Retrofit leaves body() null for a non-2xx
                // response, so json.isSuccess() throws and the catch reports DATAEXCEPTION.
                try {
                    ResultJson json = response.body();
                    if (json.isSuccess()) {
                        JSONArray jsonArray = new JSONArray(json.getDataJson());
                        if (jsonArray.length() >= 0) {
                            List<Object> urls = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is read as a plain string. Example: an array
                                // of three URLs gives a list of three strings in the same order.
                                urls.add(jsonArray.getString(i));
                            }
                            result.onSuccess(null, urls, SUCCESS);
                        }
                    } else {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                // Unlike loadMenuConfig, a transport failure here is reported as ERROR rather than
                // NONETWORK.
                result.onFailure(null, ERROR);
            }
        });
    }

    /**
     * 生成拼夕夕链接
     */
    public static void createPddShotUrl(String productId, boolean shareFlag, int type, final DataResultCient result) {

        // A session-bearing request; shareFlag is sent as a boolean value, not as text.
        ParameterFactory params = new ParameterFactory(User.session, "CreateShotLink_PDD");
        params.putParam("productId", productId);
        params.putParam("shareFlag", shareFlag);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {

                // A non-2xx status ends the call with ERROR before the body is read.
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }

                try {
                    ResultJson json = response.body();
                    if (json.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(json.getDataJson());
                        // type selects the field. type 2 returns "pddShortUrl", and any other
                        // value returns "pddUrl". A missing key makes getString throw, which is
                        // reported as DATAEXCEPTION.
                        result.onSuccess(type == 2 ? jsonObject.getString("pddShortUrl") : jsonObject.getString("pddUrl"), null, SUCCESS);
                    } else {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    result.onFailure(null, DATAEXCEPTION);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }

    /**
     * 生成拼夕夕链接
     */
    public static void createPddShotUrl1(String productId, boolean shareFlag, final DataResultCient result) {

        // Same endpoint and parameters as createPddShotUrl, but the caller receives the raw data
        // JSON string and must pick the field itself.
        ParameterFactory params = new ParameterFactory(User.session, "CreateShotLink_PDD");
        params.putParam("productId", productId);
        params.putParam("shareFlag", shareFlag);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {

                // Here both a non-2xx status and a transport failure report NONETWORK, while
                // createPddShotUrl reports ERROR for both.
                if (!response.isSuccessful()) {
                    result.onFailure(null, NONETWORK);
                    return;
                }

                try {
                    ResultJson json = response.body();
                    // The null checks keep a missing body from reaching isSuccess or getM.
                    if (json != null && json.isSuccess()) {
                        result.onSuccess(json.getDataJson(), null, SUCCESS);
                    } else if (json != null) {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    result.onFailure(null, DATAEXCEPTION);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, NONETWORK);
            }
        });
    }


    /**
     * 生成京东推广链接
     */

    public static void createJDshotUrl(String skuIds, String couponurl, final DataResultCient result) {
        // The skuIds argument is sent under the key materialId and couponurl under couponUrl.
        ParameterFactory params = new ParameterFactory(User.session, "BySubUnionid_JDCOM");
        params.putParam("materialId", skuIds);
        params.putParam("couponUrl", couponurl);
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }

                try {
                    ResultJson json = response.body();
                    if (json.isSuccess()) {
                        // Reads the plain data string through getData instead of parsing
                        // getDataJson, so the server's data value is passed on unchanged as the
                        // link.
                        String shorturl = json.getData();
                        result.onSuccess(shorturl, null, SUCCESS);
                    } else {
                        result.onFailure(json.getM(), ERROR);
                    }

                } catch (Exception ex) {
                    result.onFailure(null, DATAEXCEPTION);
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);

            }
        });
    }

    /**
     * Posts a collect request with the type turned into text. Example: type 3 is sent as "3".
     */
    public static void RememberTaoBaoHandler(int type, String coupon, final DataResultCient result) {

        ParameterFactory params = new ParameterFactory(User.session, "SetCollect");
        params.putParam("type", type + "");
        params.putParam("coupon", coupon);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }

                // The body is read outside the try, but its first use is inside, so a null body
                // fails at isSuccess and is reported as DATAEXCEPTION.
                ResultJson json = response.body();
                try {
                    if (json.isSuccess()) {
                        // Success carries no payload; callers only learn that the collect request
                        // was accepted.
                        result.onSuccess(null, null, SUCCESS);
                    } else {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }

    /**
     * Copies the CouponBean fields into a SetCollect2 request. The bean must be non-null, since
     * its getters run before any request is made. The type is sent as text here, while
     * collectGoods sends it as an int.
     */
    public static void RememberAlimamaHandler(CouponBean bean, int type, final DataResultCient result) {
        ParameterFactory params = new ParameterFactory(User.session, "SetCollect2");
        params.putParam("type", type + "");
        params.putParam("name", bean.getName());
        params.putParam("origin", bean.getOrigin());
        params.putParam("sales", bean.getSales());
        params.putParam("couponType", bean.getType());
        params.putParam("price", bean.getPrice());
        params.putParam("amount", bean.getAmount());
        params.putParam("discount", bean.getDiscount());
        params.putParam("couponurl", bean.getCouponUrl());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("shop", bean.getShop());
        params.putParam("id", bean.getId());
        params.putParam("detailurl", bean.getDetailUrl());
        params.putParam("validstart", bean.getValidstart());
        params.putParam("validend", bean.getValidEnd());
        params.putParam("commissionrate", bean.getCommissionRate());
        params.putParam("seller", bean.getSeller());
        params.putParam("shelfdtt", bean.getShelfdtt());
        params.putParam("coupontoken", bean.getCouponToken());

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                ResultJson json = response.body();
                try {
                    if (json.isSuccess()) {
                        // Type 4 returns the plain data string as the share URL. Any other type,
                        // such as 2, carries no payload.
                        if (type != 4) {
                            result.onSuccess(null, null, SUCCESS);
                        } else {
                            // The share URL comes from getData as a plain string, not from parsed
                            // JSON.
                            String shareUrl = json.getData();
                            result.onSuccess(shareUrl, null, SUCCESS);
                        }
                    } else {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }


    public static void CreateCouponToken(final CouponBean bean, final DataResultCient result) {

        // Built without a session. The coupon URL sent here comes from getShareUrl, not
        // getCouponUrl.
        ParameterFactory params = new ParameterFactory("Tpwd3");
        params.putParam("couponid", bean.getCouponId());
        params.putParam("itemid", bean.getId());
        params.putParam("couponurl", bean.getShareUrl());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("couponname", bean.getName());

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                ResultJson json = response.body();
                try {
                    if (json.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(json.getDataJson());
                        // Only the "pwd" field of the data object is returned; a missing key
                        // throws and becomes DATAEXCEPTION.
                        String token = jsonObject.getString("pwd");
                        result.onSuccess(token, null, SUCCESS);

                    } else {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }

    /**
     * Same Tpwd2 endpoint as CreateGoodsToken but also sends User.account, and it fills in the
     * caller's bean instead of returning just a string.
     */
    public static void CreateGoodsToken1(final CouponBean bean, final DataResultCient result) {

        ParameterFactory params = new ParameterFactory("Tpwd2");
        params.putParam("id", bean.getId());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("couponname", bean.getName());
        params.putParam("account", User.account);


        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, NONETWORK);
                    return;
                }
                ResultJson json = response.body();
                try {
                    // Success needs both isSuccess and isH. A body that is successful but fails
                    // isH goes to the failure branch with getMsg.
                    if (json != null && json.isSuccess() && json.isH()) {
                        JSONObject jsonObject = new JSONObject(json.getDataJson());
                        String couponToken = jsonObject.getString("token");
                        // The bean passed in is changed in place. The setters run one after
                        // another, so if "url" or "short_url" is missing, the fields set before it
                        // stay updated even though DATAEXCEPTION is reported.
                        bean.setCouponToken(couponToken);
                        String couponUrl = jsonObject.getString("url");
                        bean.setCouponUrl(couponUrl);
                        String shortUrl = jsonObject.getString("short_url");
                        bean.setShortUrl(shortUrl);
                        // The same bean object, now carrying the token, URL and short URL, is
                        // handed back as the result.
                        result.onSuccess(bean, null, SUCCESS);
                    } else if (json != null) {
                        // Failures here use getMsg, where the earlier methods use getM.
                        result.onFailure(json.getMsg(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, NONETWORK);
            }
        });
    }


    public static void CreateGoodsToken(final CouponBean bean, final DataResultCient result) {

        // Sends only the id, picture URL and name, with no account and no session.
        ParameterFactory params = new ParameterFactory("Tpwd2");
        params.putParam("id", bean.getId());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("couponname", bean.getName());
        // Logs the whole parameter map at error level on each call, before the request is queued.
        Log.e(TAG, "CreateGoodsToken: " + params.getParamMap().toString() );
        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }

                ResultJson json = response.body();
                try {
                    if (json!=null && json.isSuccess() && json.isH()) {
                        JSONObject jsonObject = new JSONObject(json.getDataJson());
                        String token = jsonObject.getString("token");
                        // Only the "token" string is returned; the bean is not changed.
                        result.onSuccess(token, null, SUCCESS);
                    } else if (json!=null){

                        result.onFailure(json.getMsg(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // A transport failure is reported as ERROR here, where CreateGoodsToken1 uses
                // NONETWORK.
                result.onFailure(null, ERROR);
            }
        });
    }

    public static void collectGoods(final CouponBean bean, int type, final DataResultCient result) {

        // The endpoint depends on the type: 4 selects SetCollect2 and any other value SetCollect5.
        // Example: type 2 posts to SetCollect5.
        String url = "SetCollect5";
        if (type == 4) {
            url = "SetCollect2";
        }
        ParameterFactory params = new ParameterFactory(User.session, url);
        // The type goes in as an int, not as text as in RememberAlimamaHandler.
        params.putParam("type", type);
        params.putParam("name", bean.getName());
        params.putParam("origin", bean.getOrigin());
        params.putParam("sales", bean.getSales());
        params.putParam("couponType", bean.getType());
        params.putParam("price", bean.getPrice());
        params.putParam("amount", bean.getAmount());
        params.putParam("discount", bean.getDiscount());
        params.putParam("couponurl", bean.getCouponUrl());
        params.putParam("pictureurl", bean.getPictureUrl());
        params.putParam("shop", bean.getShop());
        params.putParam("id", bean.getId());
        params.putParam("detailurl", bean.getDetailUrl());
        params.putParam("validstart", bean.getValidstart());
        params.putParam("validend", bean.getValidEnd());
        params.putParam("commissionrate", bean.getCommissionRate());
        params.putParam("seller", bean.getSeller());
        params.putParam("shelfdtt", bean.getShelfdtt());
        params.putParam("coupontoken", bean.getCouponToken());

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                // The HTTP status check sits inside the try, so an exception thrown anywhere in
                // this handler is reported as DATAEXCEPTION.
                try {
                    if (!response.isSuccessful()) {
                        result.onFailure(null, NONETWORK);
                        return;
                    }

                    ResultJson json = response.body();
                    if (json != null && json.isSuccess()) {
                        // The raw data JSON string is returned for the caller to interpret.
                        result.onSuccess(json.getDataJson(), null, SUCCESS);
                    } else if (json != null) {
                        result.onFailure(json.getMsg(), ERROR);
                    }
                } catch (Exception e) {
                    result.onFailure(null, DATAEXCEPTION);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, NONETWORK);
            }
        });
    }


    /**
     * 淘宝商品长描述
     *
     * @param itemId 商品ID
     */
    public static void getGoodsDescInfo(String itemId, final DataResultCient result) {

        // The current time in milliseconds goes into the t query parameter of the page request.
        long t = new Date().getTime();
        // The full URL is built by string concatenation. The item id is placed between quotes
        // inside the data JSON, and the callback name mtopjsonp1 set here is the one stripped from
        // the response below.
        String needGetUrl = TAOBAO_H5API + "h5/mtop.taobao.detail.getdesc/6.0/?jsv=2.4.11&appKey=YOUR_APP_KEY&t=" + t + "&api=mtop.taobao.detail.getdesc&v=6.0&type=jsonp&dataType=jsonp&timeout=20000&callback=mtopjsonp1&data={\"id\":" + "\"" + itemId + "\"" + ",\"type\":\"0\",\"f\":\"\"}&qq-pf-to=pcqq.discussion'";


        // This call returns the raw response text as a String instead of a ResultJson, because the
        // reply is JSONP rather than the backend's envelope.
        Api.getApiService().getGoodsDescInfo(needGetUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (!response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                // 去掉 JSONP 回调名及外层括号
                String content = (response.body()).replaceAll("mtopjsonp1", "");
                // Removes the first and last characters, the parentheses around the payload.
                // Example: "mtopjsonp1({...})" becomes "({...})" after the replace and "{...}"
                // after this substring.
                String descJson = content.substring(1, content.length() - 1);
                try {
                    List<GoodsDescBean> goodsDescBeanList = new ArrayList<>();
                    // Parses the inner JSON into beans; a parse error is reported as
                    // DATAEXCEPTION.
                    goodsDescBeanList.addAll(GoodsDescBean.arrayFromData(descJson));
                    // Uses onSuccessByT, passing both the JSON text and the typed list, instead of
                    // onSuccess.
                    result.onSuccessByT(descJson, goodsDescBeanList, SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }


    /**
     * 保存发布者信息
     */
    public static void saveScPublisherInfo(String sessionKey, String note, final DataResultCient result) {
        // sessionKey is sent in addition to the session passed to the factory.
        ParameterFactory params = new ParameterFactory(User.session, "SaveScPublisherInfo");
        // The sessionKey argument is sent as its own parameter, besides the session given to the
        // factory.
        params.putParam("sessionKey", sessionKey);
        params.putParam("note", note);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                ResultJson json = response.body();
                try {
                    if (json != null && json.isSuccess()) {
                        // Success carries no payload, only the SUCCESS code.
                        result.onSuccess(null, null, SUCCESS);
                    } else if (json != null) {
                        result.onFailure(json.getMsg(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(json.getMsg(), DATAEXCEPTION);

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, NONETWORK);
            }
        });
    }

    /**
     * 淘宝商品转化
     */
    public static void getTBConvert(final CouponBean bean, final DataResultCient result) {
        // Sends the item id, name, shop id, price, amount, coupon id and picture URL for
        // conversion, under the user's session.
        ParameterFactory params = new ParameterFactory(User.session, "TbkItemConvertUrl");
        params.putParam("id", bean.getId());
        params.putParam("couponname", bean.getName());
        params.putParam("shopid", bean.getShopid());
        params.putParam("price", bean.getPrice());
        params.putParam("amount", bean.getAmount());
        // Falls back to getCoupon when getCouponId is null. Example: a null coupon id and a coupon
        // value of "abc" send "abc" as couponid.
        params.putParam("couponid", bean.getCouponId() ==null?bean.getCoupon():bean.getCouponId());
        params.putParam("pictureurl", bean.getPictureUrl());

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                ResultJson json = response.body();
                try {
                    if (json != null && json.isSuccess()) {
                        // The data JSON becomes a GoodsInfoBean that is passed as the result
                        // object.
                        GoodsInfoBean goodsInfoBean = GoodsInfoBean.objectFromData(json.getDataJson());
                        result.onSuccess(goodsInfoBean, null, SUCCESS);
                    } else if (json != null) {
                        // A status of -20 is reported through onSuccessByT with null values and
                        // the SUCCESS code, so callers tell it apart from a normal success by
                        // which callback fires.
                        if (json.getS()==-20){
                            result.onSuccessByT(null, null, SUCCESS);
                        }else {
                            // For any other failure the message is shown as a centered toast
                            // before onFailure is called, so callers need not show it again.
                            ToastUtils.showCenter(json.getMsg());
                            result.onFailure(json.getMsg(), ERROR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(json.getMsg(), DATAEXCEPTION);

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Unlike the other methods, the throwable's message is passed along with
                // NONETWORK.
                result.onFailure(t.getMessage(), NONETWORK);
            }
        });
    }

    /**
     * 获取专属链接
     */
    public static void getActiveLink(String promotionSceneId, DataResultCient result) {

        // The parameter key PromotionSceneId is capitalized, unlike the other keys in this class.
        ParameterFactory params = new ParameterFactory(User.session, "GetActiveLink");
        params.putParam("PromotionSceneId", promotionSceneId);

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {

                try {
                    if (!response.isSuccessful()) {
                        result.onFailure(null, NONETWORK);
                    }
                    ResultJson json = response.body();

                    if (json != null && json.isSuccess()) {
                        // The data JSON becomes an ActiveLinkBean that is passed as the result
                        // object.
                        ActiveLinkBean bean =ActiveLinkBean.objectFromData(json.getDataJson());
                       result.onSuccess(bean, null, SUCCESS);
                    } else if (json != null) {
                        result.onFailure(json.getM(), ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, NONETWORK);
            }
        });
    }

    /**
     * 添加赋能链接
     */
    public static void empower(DataResultCient result) {

        // The request carries only the session and the method name.
        ParameterFactory params = new ParameterFactory(User.session, "Empower");

        Api.getApiService().doPostApp(params.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {

                try {
                    if (!response.isSuccessful()) {
                        result.onFailure(null, NONETWORK);
                    }
                    ResultJson json = response.body();

                    if (json != null && json.isSuccess()) {
                        result.onSuccess(null, null, SUCCESS);
                    } else if (json != null) {
                        // Handles a status of -20 the same way as getTBConvert: onSuccessByT with
                        // null values, while other failures show a toast and call onFailure.
                        if (json.getS()==-20){
                            result.onSuccessByT(null, null, SUCCESS);
                        }else {
                            ToastUtils.showCenter(json.getMsg());
                            result.onFailure(json.getMsg(), ERROR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailure(null, DATAEXCEPTION);

                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null, NONETWORK);
            }
        });
    }

}
