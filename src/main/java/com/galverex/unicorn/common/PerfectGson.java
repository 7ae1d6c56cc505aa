/*
 * Creates a new Gson on each call that writes null fields, disables HTML escaping and registers
 * NullStringToEmptyAdapterFactory. Callers on hot paths pay this setup cost every time.
 */
package com.galverex.unicorn.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 完美gson
 */
public class PerfectGson {

    public static Gson getGson() {
        return new GsonBuilder()
                //实体类定义为null的也处理
                .serializeNulls()
                //自己定义一个默认值
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>())
                //防止某些html标签的值被自动转义
                .disableHtmlEscaping()
                .create();
    }
}
