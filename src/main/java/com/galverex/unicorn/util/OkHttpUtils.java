/*
 * Builds the POST request that asks the server's AppApi endpoint for a share QR-code item for a
 * coupon. getJsonData packs the coupon fields and the share URL into JSON. getRequest sends that
 * JSON as form field "d", next to the fixed "t" and "c" fields, and the caller executes the
 * returned request.
 */
package com.galverex.unicorn.util;

import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.model.CouponBean;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {

    public static Request getRequest(CouponBean couponData, String shareUrl) {
        JSONObject joData = getJsonData(couponData, shareUrl);
        RequestBody requestBody = new FormBody.Builder()
                .add("d", joData.toString())
                .add("t", "galverex")
                .add("c", "ShareQRCodeItem")
                .build();
        return new Request.Builder().url(Api.BASE_URL + "AppApi").post(requestBody).build();
    }

    private static JSONObject getJsonData(CouponBean couponData, String shareUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a missing coupon field is left out of the JSON rather
            // than sent as null.
            jsonObject.putOpt("pictureurl", couponData.getPictureUrl());
            jsonObject.putOpt("qrcodeurl", shareUrl);
            jsonObject.putOpt("title", couponData.getName());
            jsonObject.putOpt("price", couponData.getPrice());
            jsonObject.putOpt("amount", couponData.getPrePrice());
            jsonObject.putOpt("reduce", couponData.getAmount());
            jsonObject.putOpt("origin", couponData.getOrigin());

        } catch (JSONException e) {
            // After a JSONException the partly filled object is still returned and posted.
            e.printStackTrace();
        }
        return jsonObject;
    }

}
