/*
 * Holds app-wide settings and result codes. TaobaoSearchUrl joins two fixed parts around a search
 * term, and showReasonError turns a result code into a centered toast.
 */
package com.galverex.unicorn.global;

import com.galverex.unicorn.tool.ToastUtils;

public class MyConfig {

    public static String IM_APP_KEY = "YOUR_IM_APP_KEY";

    /**
     * 用户数据本地缓存
     */
    public static String CACHE_FRAGMENT_SHARE = "cache_fragment_share";

    public static String TAOBAO_SEARCH_URL_HAED = "https://ai.m.taobao.com/search.html?q=";
    public static String TAOBAO_SEARCH_URL_END = "&pid=YOUR_TAOBAO_PID&commend=all&taoke_type=1";

    /**
     * The title goes between the two parts unchanged; a null title becomes the text null, giving
     * q=null&pid=...
     */
    public static String TaobaoSearchUrl(String title){
        return TAOBAO_SEARCH_URL_HAED + title + TAOBAO_SEARCH_URL_END;
    }

    /** 处理数据异常 */
    public static final int DATAEXCEPTION = -2;
    /** 服务返回错误 */
    public static final int ERROR = -1;
    /** 服务器或者网络异常 */
    public static final int NONETWORK = 0;
    /** 成功 */
    public static final int SUCCESS = 1;

    public static void showReasonError(String errorCode, int resultCode) {
        // Only NONETWORK, DATAEXCEPTION and ERROR show a toast; SUCCESS or any other code shows
        // nothing, and errorCode is used as the toast text only for ERROR.
        if (resultCode == NONETWORK) {
            ToastUtils.showCenter("服务器或者网络异常，请重试");
        } else if (resultCode == DATAEXCEPTION) {
            ToastUtils.showCenter("处理数据异常");
        } else if (resultCode == ERROR) {
            ToastUtils.showCenter(errorCode);
        }
    }


}
