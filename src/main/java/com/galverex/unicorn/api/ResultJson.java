/*
 * Holds one decoded server reply: S is the status code, M the message, D the payload and H a flag.
 * It is parsed and written with the shared PerfectGson settings, and callers test isSuccess before
 * reading the payload.
 */
package com.galverex.unicorn.api;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.galverex.unicorn.common.PerfectGson;

/**
 * 返回结果解析封装
 */
public class ResultJson {
    //{"S":1,"M":"","D":{}}

    @SerializedName("S")
    private int code;

    @SerializedName("M")
    private String msg;

    @SerializedName("D")
    private Object data;

    @SerializedName("H")
    private boolean flag;

    /**
     * Throws JsonSyntaxException when str is not valid JSON.
     */
    public static ResultJson objectFromData(String str) throws JsonSyntaxException {
        return PerfectGson.getGson().fromJson(str, ResultJson.class);
    }

    public String toJsonString(ResultJson resultJson) {
        return PerfectGson.getGson().toJson(resultJson);
    }


    /**
     * Any positive code counts as success. A zero code also replaces msg with a fixed error text,
     * so getMsg after this call no longer returns the server's message; a negative code fails and
     * keeps it.
     */
    public boolean isSuccess() {
        if (code == 0) {//服务器报错
            msg = "系统异常";
        }
        return code > 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The cast works only when D was a JSON string or null; for an object, array or number it
     * throws ClassCastException, so use getDataJson in those cases.
     */
    public String getData() {
        return (String) data;
    }


    /**
     * Writes D back to JSON text for a second, typed parse; nulls are written as well, so a
     * missing D gives "null".
     */
    public String getDataJson() {
        return PerfectGson.getGson().toJson(data);
    }

    public int getS() {
        return code;
    }

    public void setS(int S) {
        this.code = S;
    }

    public String getM() {
        return msg;
    }

    public void setM(String M) {
        this.msg = M;
    }

    public Object getD() {
        return data;
    }

    public void setD(Object D) {
        this.data = D;
    }

    public boolean isH() {
        return flag;
    }

    public void setH(boolean H) {
        this.flag = H;
    }
}
