/*
 * Loads server settings by posting a GetSystemSet request through the shared API service and
 * writing the returned value into a static field that other code reads. The two loaders differ
 * only in the type parameter, the field they fill and the failure code they report. Results arrive
 * asynchronously through the DataResultCient callback as SUCCESS, ERROR or DATAEXCEPTION, or as 0
 * for transport and HTTP failures in the brand loader.
 */
package com.galverex.unicorn.httpclient;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.util.ShareUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigDataClient {
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    /**
     * Reported when reading or storing the response body throws.
     */
    public static final int DATAEXCEPTION = -2;

    public static void loadWeCharConfig(final DataResultCient result) {
        ParameterFactory factory = new ParameterFactory("GetSystemSet");
        factory.putParam("source", "galverex");
        // Type 2 selects the setting whose data is stored in ShareUtils.WX_APP_ID.
        factory.putParam("type", 2);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@Nullable Call<ResultJson> call, @Nullable Response<ResultJson> response) {
                if (response == null || !response.isSuccessful()) {
                    result.onFailure(null, ERROR);
                    return;
                }
                try {
                    ResultJson resultJson = response.body();
                    // A missing body returns without calling either callback method, so the caller
                    // gets no result.
                    if (resultJson == null) return;
                    // Both flags must hold; otherwise nothing is stored and no callback fires.
                    if (resultJson.isSuccess() && resultJson.isH()) {
                        ShareUtils.WX_APP_ID = resultJson.getData();
                        result.onSuccess(null, null, SUCCESS);
                    }
                } catch (Exception e) {
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@Nullable Call<ResultJson> call, @Nullable Throwable t) {
                result.onFailure(null, ERROR);
            }
        });
    }

    public static void loadBrandSchemeConfig(final DataResultCient result) {
        ParameterFactory factory = new ParameterFactory("GetSystemSet");
        factory.putParam("source", "galverex");
        // Type 16 selects the setting whose data is stored in User.ruleUrl.
        factory.putParam("type", 16);

        Api.getApiService().doPostApp(factory.getParamMap()).enqueue(new Callback<ResultJson>() {
            @Override
            public void onResponse(@NonNull Call<ResultJson> call,@NonNull  Response<ResultJson> response) {
                try {
                    if (!response.isSuccessful()) {
                        // HTTP errors here report 0 rather than ERROR.
                        result.onFailure(null, 0);
                        return;
                    }
                    ResultJson resultJson = response.body();
                    // An unsuccessful result leaves User.ruleUrl unchanged and calls neither
                    // callback method.
                    if (resultJson != null && resultJson.isSuccess()) {
                        String data = resultJson.getDataJson();
                        // Drops the first and last characters, so data JSON "\"abc\"" becomes abc;
                        // a null, empty or one-character value throws and is reported as
                        // DATAEXCEPTION.
                        User.ruleUrl = data.substring(1,data.length()-1);
                        result.onSuccess(null, null, SUCCESS);
                    }
                } catch (Exception e) {
                    result.onFailure(null, DATAEXCEPTION);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultJson> call, @NonNull Throwable t) {
                // Transport failures also report 0, matching the HTTP-error branch.
                result.onFailure(null, 0);
            }
        });
    }
}
