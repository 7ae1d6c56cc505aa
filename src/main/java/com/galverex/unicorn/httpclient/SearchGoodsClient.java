/*
 * Sends keyword goods searches to four back-end API names through the shared Retrofit service, and
 * reports each result later to a DataResultCient. Each method fills a ParameterFactory with
 * paging, sort, price-range and coupon options and adds User.account when it is non-empty. It then
 * enqueues the call, and the callback turns the ResultJson body into a list of CouponBean objects
 * or a status code. Listeners get one of the four int codes below as the last argument, so they
 * must read that code as well as the callback that fired.
 */
package com.galverex.unicorn.httpclient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.DataJson;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.CouponBean;
import com.galverex.unicorn.tool.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGoodsClient {

    /**
     * Status codes passed as the last argument of onSuccess or onFailure; listeners compare
     * against these values, so changing one changes how a result is read.
     */
    public static final int SUCCESS = 1;
    public static final int NODATA = 0;
    public static final int DATAEXCEPTION = -2;
    public static final int ERROR = -1;

    /**
     * Requests one page of 20 items; a rangeFrom or rangeTo of 0 is sent as null, so rangeFrom 0
     * with rangeTo 50 sends only an upper bound.
     */
    public static void loadPddGoodsByKeyword(int nextPage, int sortDirect, String keyword, boolean withCoupon,
                                             int rangeFrom, int rangeTo, final DataResultCient result){

        ParameterFactory pf = new ParameterFactory("CouponSearch_PDD_API");
        pf.putParam("pageSize",20); //每页商品数量
        pf.putParam("currentPage",nextPage); //当前页数
        pf.putParam("sort", sortDirect);
        pf.putParam("keyword",keyword);
        pf.putParam("opt_id",null); //可选参数
        pf.putParam("with_coupon",withCoupon); //是否有券
        pf.putParam("range_from",rangeFrom == 0? null: rangeFrom ); //可选参数
        pf.putParam("range_to",rangeTo == 0? null: rangeTo ); //可选参数
        // TextUtils.isEmpty is true for both null and "", so the account key is left out unless
        // User.account holds text.
        if(!TextUtils.isEmpty(User.account))
            pf.putParam("account",User.account);
        // enqueue returns at once and the callback runs later, so this method returns before any
        // result reaches the listener.
        Call<ResultJson> c = Api.getApiService().doPostApp(pf.getParamMap());
        c.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                try{
                    // A non-2xx HTTP status shows a centred toast and reports NODATA with a null
                    // message; the body is not read.
                    if(!response.isSuccessful()){
                        ToastUtils.showCenter("网络异常，请重试");
                        result.onFailure(null,NODATA);
                    }else{
                        ResultJson data = response.body();
                        // Parsing happens only when both isSuccess and isH are true; otherwise the
                        // server message from getM goes out with ERROR.
                        if(data.isSuccess() && data.isH()){
                            // The data must be a JSON array string. A JSONException here is caught
                            // by the outer catch, which reports DATAEXCEPTION.
                            JSONArray jsonArray = new JSONArray(data.getDataJson());
                            List<Object> goodsList = new ArrayList<Object>();
                            // A missing key or wrong type in any one item abandons the whole page,
                            // reported as DATAEXCEPTION.
                            try{
                            // An empty array still counts as SUCCESS and delivers an empty,
                            // non-null list, while the other search methods pass a null list for
                            // an empty page.
                            if(jsonArray.length() > 0) {
                                for(int i = 0;i < jsonArray.length();i++){
                                    // Items are mapped key by key, and the JSON keys do not always
                                    // match the setter names (smallImages feeds setPictureUrl,
                                    // validend feeds setValidEnd), so renaming a key on either
                                    // side breaks the mapping.
                                    CouponBean coupon = new CouponBean();
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    coupon.setName(item.getString("name"));
                                    coupon.setOrigin(item.getString("origin"));
                                    coupon.setSales(item.getInt("sales"));
                                    coupon.setType(item.getString("type"));
                                    coupon.setPrice(item.getInt("price"));
                                    coupon.setAmount(item.getInt("amount"));
                                    coupon.setDiscount(item.getInt("discount"));
                                    coupon.setPictureUrl(item.getString("smallImages"));
                                    coupon.setShop(item.getString("shop"));
                                    coupon.setId(item.getString("id"));
                                    coupon.setValidstart(item.getString("validstart"));
                                    coupon.setValidEnd(item.getString("validend"));
                                    coupon.setCommissionRate(item.getString("commissionrate"));
                                    coupon.setShelfdtt(item.getString("shelfdtt"));
                                    coupon.setEstimateCommission(item.getString("EstimateCommission"));
                                    coupon.setShareCommission(item.getString("ShareCommission"));
                                    coupon.setOuterCommission(item.getString("OuterCommission"));
                                    coupon.setMaxCommission(item.getString("MaxCommission"));
                                    goodsList.add(coupon);
                               }
                                result.onSuccess(null,goodsList,SUCCESS);
                            }
                            else{
                                result.onSuccess(null,goodsList,SUCCESS);
                            }
                            }catch(JSONException e){
                                e.printStackTrace();
                                result.onFailure(null,DATAEXCEPTION);
                            }
                        }else{
                            result.onFailure(data.getM(),ERROR);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    result.onFailure(null,DATAEXCEPTION);
                }

            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onSuccess(null,null,NODATA);
            }
        });
    }

    /**
     * Note the parameter order: priceTo comes before priceFrom, so callers pass the upper bound
     * first; either bound at 0 is sent as null, and isCoupon, sortName and sort are sent as given.
     */
    public static void loadJDGoodsByKeyWord(int nextPage, String keyword,
                                            int priceTo, int priceFrom,int isCoupon, String sortName, String sort, final DataResultCient result){
        ParameterFactory pf = new ParameterFactory("OpenGoodsQuery_JDCOM");
        pf.putParam("keyword",keyword);
        pf.putParam("priceFrom",priceFrom == 0? null : priceFrom);
        pf.putParam("priceTo",priceTo == 0? null :priceTo);
        pf.putParam("pageIndex",nextPage);
        pf.putParam("page_size",20); //每页商品数量
        pf.putParam("isCoupon",isCoupon); //是否有券
        pf.putParam("sortName",sortName);
        pf.putParam("sort", sort);
        if(!TextUtils.isEmpty(User.account))
            pf.putParam("account",User.account);
        Call<ResultJson> c = Api.getApiService().doPostApp(pf.getParamMap());
        c.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                assert response != null;
                if(!response.isSuccessful()){
                    result.onFailure(null,NODATA);
                }else{
                    ResultJson res = response.body();
                    try{
                        assert res != null;
                        if(res.isSuccess() && res.isH()){
                            JSONObject jsonObj = new JSONObject(res.getDataJson());
                            // The data is an object whose "data" key holds the items; if that key
                            // is missing or not an array, getJSONArray throws into the catch below
                            // instead of returning.
                            if(jsonObj.getJSONArray("data") != null && jsonObj.getJSONArray("data").length() > 0){
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                // The total value is read only after the array check, and a
                                // missing total also throws into the catch; it is handed to the
                                // listener as the first onSuccess argument.
                                int totalPage = jsonObj.getInt("total");
                                List<Object> goodsList = new ArrayList<Object>();
                                // CouponBean.arrayFromData parses the array's string form, so this
                                // path does not use the key-by-key mapping of the first search.
                                goodsList.addAll(CouponBean.arrayFromData(jsonArray.toString()));
                                result.onSuccess(totalPage,goodsList,SUCCESS);
                            }else{
                                // An empty array is reported as SUCCESS with neither a total nor a
                                // list.
                                result.onSuccess(null,null,SUCCESS);
                            }
                        }else{
                            result.onFailure(res.getM(),ERROR);
                        }
                    }catch (Exception e){
                        // On Android, org.json reports a JSON null where an object or array is
                        // needed with a message that begins "Value null", for example when data is
                        // null; such an exception becomes an empty SUCCESS, and any other becomes
                        // DATAEXCEPTION.
                        if(!handlerJSONNullpointException(e))
                            result.onFailure(null,DATAEXCEPTION);
                        else
                            result.onSuccess(null,null,SUCCESS);
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null,NODATA);
            }
        });

    }

    /**
     * 解决JSON数据解析空指针异常用
     */
    private static boolean  handlerJSONNullpointException(Exception e) {
        // Matches on message text only, so it depends on the exception wording; a null message
        // returns false and sends the caller down the DATAEXCEPTION path.
        if(e.getMessage() != null && e.getMessage().contains("Value null"))
            return true;
        return false;
    }

    /**
     * 根据关键字获取商品列表
     */
    public static void loadTaobaoGoodsByKeyWord(int nextPage, String keyword, int startPrice, int endPrice,
                                                String sort, boolean withCoupon, final DataResultCient result) {

        // Asks for 5 items per page, not the 20 used by the other searches, and fixes several
        // filters: platform 2, both boolean flags false, and the dsr, rate and itemloc keys null.
        ParameterFactory pf = new ParameterFactory("SearchAlimama3");
        pf.putParam("perPageSize", 5);
        pf.putParam("toPage", nextPage);
        pf.putParam("key", keyword);
        pf.putParam("platform", 2);
        pf.putParam("start_dsr", null);
        pf.putParam("end_tk_rate", null);
        pf.putParam("start_tk_rate", null);
        // As in the other searches, a price bound of 0 is sent as null.
        pf.putParam("end_price", endPrice == 0? null : endPrice);
        pf.putParam("start_price", startPrice == 0? null : startPrice);
        pf.putParam("is_overseas", false);
        pf.putParam("is_tmall", false);
        pf.putParam("sort", sort);
        pf.putParam("itemloc", null);
        pf.putParam("has_coupon", withCoupon);
        if(!TextUtils.isEmpty(User.account))
            pf.putParam("account",User.account);
        Call<ResultJson> c = Api.getApiService().doPostApp(pf.getParamMap());
        c.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try{
                if (!response.isSuccessful()) {
                    result.onFailure(null, NODATA);
                } else {
                    ResultJson res = response.body();
                    List<Object> goodsList = new ArrayList<Object>();
                    // Only isSuccess is checked here; isH is not consulted, unlike the first two
                    // searches.
                    if (res.isSuccess() ) {
                        JSONArray pageList = new JSONArray(res.getDataJson());
                        if (pageList.length() > 0) {
                            goodsList.addAll(CouponBean.arrayFromData(pageList.toString()));
                            result.onSuccess(null, goodsList, SUCCESS);
                        }else {
                            result.onSuccess(null, null,SUCCESS);
                        }
                    }else if("无结果".equals(res.getM())){
                        result.onSuccess(null, null,SUCCESS);
                    }else{
                        result.onFailure(res.getM(),ERROR);
                    }
                }
                }catch (Exception e){
                    result.onFailure(null,NODATA);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null,NODATA);
            }
        });

    }

    /**
     * 根据关键字获取商品列表
     */
    public static void SearchCouponGoods(int nextPage, String keyword, String sortDirect, String pack, String channel,
                                         String sort, int searchType, final DataResultCient result){

        // Requests 20 items per page; sort and sortDirect are sent as two separate keys, both
        // taken as given.
        ParameterFactory pf = new ParameterFactory("CouponSearch");
        pf.putParam("pageSize",20); //每页商品数量
        pf.putParam("currentPage",nextPage); //当前页数
        pf.putParam("keyword",keyword);
        pf.putParam("sort", sort);
        pf.putParam("sortDirect", sortDirect);
        pf.putParam("channel", channel);
        // searchType picks the origin filter: 1 sets one fixed origin and forces pack to null, 2
        // sets the other fixed origin and keeps pack, and any other value, such as 0, sends no
        // origin key and keeps pack.
        if(searchType == 1) {
            pf.putParam("origin", "Tmall");
            pf.putParam("pack",null);
        } else if(searchType == 2) {
            pf.putParam("origin", "TaoBao");
            pf.putParam("pack",pack);
        } else {
            pf.putParam("pack",pack);
        }
        if(!TextUtils.isEmpty(User.account))
            pf.putParam("account",User.account);
        Call<ResultJson> c = Api.getApiService().doPostApp(pf.getParamMap());
        c.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(Call<ResultJson> call, Response<ResultJson> response) {
                try{

                if(!response.isSuccessful()){
                    result.onFailure(null,NODATA);
                }else{
                    ResultJson res = response.body();
                    List<Object> goodsList = new ArrayList<Object>();
                    if(res.isSuccess()){
                        // The data is an object parsed by DataJson: getCountPage supplies the
                        // value handed to the listener as the first argument, and getDataJson
                        // holds the item array.
                        DataJson dataJson = DataJson.objectFromData(res.getDataJson());
                        int totalPage = dataJson.getCountPage();
                        // getLength decides emptiness; at 0 the page count is dropped and a null
                        // list is reported as SUCCESS.
                        if(dataJson.getLength() > 0){
                            goodsList.addAll(CouponBean.arrayFromData(dataJson.getDataJson()));
                            result.onSuccess(totalPage,goodsList,SUCCESS);
                        }else{
                            result.onSuccess(null,null,SUCCESS);
                        }

                    }else{
                        result.onFailure(res.getM(),ERROR);
                    }
                }
                }catch (Exception e){
                    result.onFailure(null,DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(Call<ResultJson> call, Throwable t) {
                result.onFailure(null,NODATA);
            }
        });
    }

}
