package com.galverex.unicorn.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * 定义一个 POST 请求，表单提交
     *
     * @param map 请求参数
     * @return 返回 Call 请求对象
     */
    @FormUrlEncoded
    @POST("BaseAPI")
    Call<ResultJson> doPost(@FieldMap Map<String, String> map);


    /**
     * 定义一个 POST 请求，表单提交
     *
     * @param map 请求参数
     * @return 返回 Call 请求对象
     */
    @FormUrlEncoded
    @POST("BackApi")
    Call<ResultJson> doPostBack(@FieldMap Map<String, String> map);


    /**
     * 定义一个 POST 请求，多部分提交
     *
     * @return 返回 Call 请求对象
     */
    @Multipart
    @POST("BaseAPI")
    Call<ResultJson> uploadFile(@Part MultipartBody.Part file, @Part MultipartBody.Part desc1, @Part MultipartBody.Part desc2, @Part MultipartBody.Part desc3);


    /**
     * 定义一个 POST 请求，表单提交
     *
     * @param map 请求参数
     * @return 返回 Call 请求对象
     */
    @FormUrlEncoded
    @POST("AppApi")
    Call<ResultJson> doPostApp(@FieldMap Map<String, String> map);


    /**
     * 定义一个 POST 请求，表单提交
     *
     * @param map 请求参数
     * @return 返回 Call 请求对象
     */
    @FormUrlEncoded
    @POST("CollectApi")
    Call<ResultJson> doPostCollect(@FieldMap Map<String, String> map);



    /**
     * Path is lowercase "appapi", unlike the "AppApi" used by doPostApp. URL paths are
     * case-sensitive, so keep the exact spelling the server expects.
     */
    @FormUrlEncoded
    @POST("appapi")
    Call<ResultJson> getShareQRCode(@FieldMap Map<String, String> map);


    /**
     * 文件下载接口
     *
     * @param fileUrl 文件地址
     * @return 返回 Call 请求对象
     */
    @Streaming
    @GET
    Call<ResponseBody> updateVersion(@Url String fileUrl);


    /**
     * The address replaces the base URL, but the body is still parsed as ResultJson.
     */
    @GET
    Call<ResultJson> getImgList(@Url String fileUrl);


    /**
     * The Call<String> return types here need a converter that yields plain strings to be
     * registered with Retrofit.
     */
    @GET
    Call<String> getTaoBaoCookie(@Header("cookie") String cookie, @Url String authUrl);

    @GET
    Call<String> getTaoBaoOrder(@Header("cookie") String cookie, @Url String analysisUrl);

    @GET
    Call<String> getGoodsDescInfo(@Url String url);


}
