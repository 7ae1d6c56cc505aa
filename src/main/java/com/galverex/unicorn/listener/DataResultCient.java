package com.galverex.unicorn.listener;

import java.util.List;

/**
 * Receives a request's outcome. Every callback carries the method and the tag given with the
 * request, so one listener can serve several requests.
 */
public interface DataResultCient {
    /**
     * 请求成功   单个对象请求成功直接使用这个
     *
     * @param method 请求方法
     * @param result 请求结果
     * @param tag    传进来的tag
     */
    void onSuccess(Object method, List<Object> result, int tag);

    /**
     * 请求成功  集合请求成功
     *
     * @param method 请求方法
     * @param result 请求结果
     * @param tag    传进来的tag
     * @param <T>    结果元素类型
     */
    <T> void onSuccessByT(Object method, List<T> result, int tag);

    /**
     * 请求失败
     *
     * @param method 请求方法
     * @param tag    传进来的tag
     */
    void onFailure(Object method, int tag);
}
