/*
 * Loads wallet data for the signed-in session: a monthly statistics summary as a FundBean, and
 * team information as a MyCoterieBean. Both methods post through the shared Retrofit service with
 * User.session. The callback then reports one of four outcomes: SUCCESS with the bean as the first
 * argument, ERROR with the server message, NONETWORK for a failed call or HTTP status, or
 * DATAEXCEPTION when parsing throws.
 */
package com.galverex.unicorn.httpclient;

import android.support.annotation.NonNull;
import android.util.Log;

import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.FundBean;
import com.galverex.unicorn.model.MyCoterieBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletClient {

    /**
     * The same code values as the other clients, with 0 named NONETWORK here.
     */
    public static final int SUCCESS = 1;
    public static final int NONETWORK = 0;
    public static final int DATAEXCEPTION = -2;
    public static final int ERROR = -1;

    public static void getMonthWallet(final DataResultCient result){
        ParameterFactory pf = new ParameterFactory(User.session,"MonthStatistic");
        // year and month are always sent as empty strings, never as a specific period.
        pf.putParam("year","");
        pf.putParam("month","");
        Call<ResultJson> c = Api.getApiService().doPostApp(pf.getParamMap());
        c.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        result.onFailure(null,NONETWORK);
                    }
                    ResultJson data = response.body();
                    if (data != null && data.isSuccess()) {
                        // FundBean.objectFromData parses the data string; if it throws with a
                        // "Value null" message, the catch reports SUCCESS with no bean.
                        FundBean fb = FundBean.objectFromData(data.getDataJson());
                        result.onSuccess(fb,null,SUCCESS);
                    }else if(data != null){
                        result.onFailure(data.getM(),ERROR);
                    }

                } catch (Exception e) {
                    if (handlerJSONNullpointException(e))
                        result.onSuccess(null,null,SUCCESS);
                    else
                        result.onFailure(null,DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null,NONETWORK);
            }
        });
    }

    public static void getTeamInfo(final DataResultCient result){
        // The request has no parameters beyond the session and the MyCoterie API name.
        ParameterFactory pf = new ParameterFactory(User.session,"MyCoterie");
        Call<ResultJson> c = Api.getApiService().doPostApp(pf.getParamMap());
        c.enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call, @NonNull Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        result.onFailure(null,NONETWORK);
                        // Returning here stops the body from being read after a failed status.
                        return;
                    }
                    ResultJson data = response.body();
                    Log.v("json",data.getDataJson());
                    if (data != null && data.isSuccess()) {
                        // The parsed MyCoterieBean goes in the first argument and the list
                        // argument stays null.
                        MyCoterieBean mcb = MyCoterieBean.objectFromData(data.getDataJson());
                        result.onSuccess(mcb,null,SUCCESS);
                    }else if(data != null){
                        result.onFailure(data.getM(),ERROR);
                    }

                } catch (Exception e) {
                    // The exception text is logged at verbose level before it is sorted into
                    // SUCCESS or DATAEXCEPTION.
                    Log.v("e",e.toString());
                    if (handlerJSONNullpointException(e))
                        result.onSuccess(null,null,SUCCESS);
                    else
                        result.onFailure(null,DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                result.onFailure(null,NONETWORK);
            }
        });
    }

    /**
     * 解决JSON数据解析空指针异常用
     */
    private static boolean  handlerJSONNullpointException(Exception e) {
        // Matches on message text only; a null message returns false, which leads to
        // DATAEXCEPTION.
        if(e.getMessage() != null && e.getMessage().contains("Value null"))
            return true;
        return false;
    }
}
