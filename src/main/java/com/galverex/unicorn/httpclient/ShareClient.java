/*
 * Fetches share title and content for the signed-in session from the GetWeChatShare API and hands
 * them to a DataResultCient as a ShareBean. The request always sends the fixed id senior_assist.
 * The callback maps the ResultJson body to one of four outcomes: SUCCESS, ERROR with the server
 * message, NONETWORK on a failed call or status, or DATAEXCEPTION when parsing throws.
 */
package com.galverex.unicorn.httpclient;

import android.support.annotation.NonNull;

import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.ShareBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareClient {

    public static final int SUCCESS = 1;
    public static final int NONETWORK = 0;
    public static final int DATAEXCEPTION = -2;
    public static final int ERROR = -1;

    /**
     * 随机获取微信分享得标题/内容
     */
    public static void GetWeChatUrlShare(final DataResultCient result) {

        // The factory is built with User.session, unlike the search requests, so this call carries
        // the current session.
        ParameterFactory pf = new ParameterFactory(User.session, "GetWeChatShare");
        pf.putParam("id", "senior_assist");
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
                        ShareBean sb = ShareBean.objectFromData(data.getDataJson());
                        // The ShareBean goes in the first argument and the list argument stays
                        // null.
                        result.onSuccess(sb,null,SUCCESS);
                    }else if(data != null){
                        result.onFailure(data.getM(),ERROR);
                    }


                } catch (Exception e) {
                    // An exception whose message contains "Value null", as from a JSON null field,
                    // is reported as SUCCESS with no bean.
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
