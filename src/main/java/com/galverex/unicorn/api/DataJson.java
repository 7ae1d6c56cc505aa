/*
 * Holds one page of a paged reply as parsed by the shared Gson: the counters as ints and the rows
 * as an untyped JsonElement. objectFromData builds it from the reply text, and getDataJson turns
 * the rows back into JSON text. Counters missing from the reply keep Java's default of 0.
 */
package com.galverex.unicorn.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.galverex.unicorn.common.PerfectGson;

/**
 * 分页数据封装：D = {"length":本页条数,"currentPage":当前页,"countPage":总页数,"count":总条数,"pageSize":每页条数,"data":[...]}
 */
public class DataJson {

    private int length;

    private int currentPage;

    private int countPage;

    private int count;

    private int pageSize;

    /**
     * Kept as a JsonElement so no row type is fixed here; it may be an array, a JSON null or
     * absent.
     */
    private JsonElement data;

    /**
     * Gson returns null for a null or empty string and throws JsonSyntaxException for malformed
     * text.
     */
    public static DataJson objectFromData(String str) throws JsonSyntaxException {
        return PerfectGson.getGson().fromJson(str, DataJson.class);
    }

    /**
     * 列表数据（JSON 数组字符串）；无数据时为 "[]"
     */
    public String getDataJson() {
        // Both a missing "data" key (field left null) and an explicit JSON null (stored as
        // JsonNull) give "[]".
        if (data == null || data.isJsonNull()) {
            return "[]";
        }
        return PerfectGson.getGson().toJson(data);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCountPage() {
        return countPage;
    }

    public void setCountPage(int countPage) {
        this.countPage = countPage;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
