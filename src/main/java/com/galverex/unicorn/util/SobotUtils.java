package com.galverex.unicorn.util;

/**
 * 使用Sobot工具类
 */

public class SobotUtils {

    /**
     * 商家或用户登录Id
     */
    public static final String PLATFORM_UNION = "";

    /**
     * Sobot 应用 AppKey
     */
    public static final String APP_KEY = "";

}
