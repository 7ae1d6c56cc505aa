package com.galverex.unicorn.api;

import com.galverex.unicorn.common.PerfectGson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 接口服务入口：Retrofit 单例
 */
public class Api {

    /**
     * 服务器地址（以 "/" 结尾）。取自系统属性 unicorn.api，缺省 http://127.0.0.1:8080/。
     * Read once when Api is initialized; it is not a compile-time constant, so Urls picks it up at run time.
     */
    public static final String BASE_URL = baseUrl();

    /**
     * 分享背景图与二维码列表；调用方再拼上 "&d=" + {"account":...}
     */
    public static final String ShareBackDropQrCodeUrl = BASE_URL + "AppApi?c=ShareBackDropQrCode&t=galverex";

    private static ApiService apiService;

    private static String baseUrl() {
        String url = System.getProperty("unicorn.api", "http://127.0.0.1:8080/");
        if (url == null || url.trim().length() == 0) {
            url = "http://127.0.0.1:8080/";
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new UrlInterceptor())
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    // ApiService 有 Call<String> 方法：字符串转换器须在 Gson 之前
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(PerfectGson.getGson()))
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Characters RFC 3986 does not allow in a query ({ } | and the like; OkHttp leaves them as they are, e.g. the
     * JSON in "&d={...}" of ShareBackDropQrCodeUrl) are percent-encoded, which strict servers require.
     */
    private static class UrlInterceptor implements Interceptor {

        private static final String UNSAFE = "{}|\\^`[]<> ";

        private static String encodeQuery(String query) {
            if (query == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < query.length(); i++) {
                char c = query.charAt(i);
                if (UNSAFE.indexOf(c) >= 0) {
                    sb.append(String.format("%%%02X", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            HttpUrl.Builder builder = url.newBuilder();
            builder.encodedQuery(encodeQuery(url.encodedQuery()));
            return chain.proceed(request.newBuilder().url(builder.build()).build());
        }
    }
}
