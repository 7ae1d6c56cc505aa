/*
 * Builds the form fields of one request: a code under "c", a type under "t" that defaults to
 * "galverex", and an optional JSON payload under "d". Callers add payload values with putParam,
 * then call getParamMap to get the map to send, which is also logged with Gson. The no-argument
 * constructor leaves data null, so setD must come before putParam or getParamMap().
 */
package com.galverex.unicorn.api;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求数据工厂
 */
public class ParameterFactory {
    private String type;
    private String code;
    private JSONObject data;

    public ParameterFactory() {
        this.type = "galverex";
    }

    public ParameterFactory(String code) {
        this.type = "galverex";
        this.code = code;
        data = new JSONObject();
    }

    public ParameterFactory(String type, String code) {
        this.type = type;
        this.code = code;
        data = new JSONObject();
    }


    public void putParam(String key, Object param) {
        try {
            // putOpt stores the pair only when both key and value are non-null, so a null param is
            // skipped, not stored as JSON null.
            data.putOpt(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("c", code);
        map.put("t", type);
        // An empty JSONObject prints as "{}" (length 2), so "d" is sent only when at least one
        // param exists; putParam("id", 5) gives {"id":5}, length 8, and "d" is included.
        if (data.toString().length() > 2) {
            map.put("d", data.toString());
        }
        Log.d(String.format("请求参数[%s]  ", code), new Gson().toJson(map));
        return map;
    }


    /**
     * The given json is sent as "d" as it is, even when it is null or empty; the data object is
     * ignored.
     */
    public Map<String, String> getParamMap(String json) {
        Map<String, String> map = new HashMap<>();
        map.put("c", code);
        map.put("t", type);
        map.put("d", json);
        Log.d(String.format("请求参数[%s]  ", code), new Gson().toJson(map));
        return map;
    }

    public String getT() {
        return type;
    }

    public void setT(String t) {
        type = t;
    }

    public String getC() {
        return code;
    }

    public void setC(String c) {
        code = c;
    }

    public JSONObject getD() {
        return data;
    }

    public void setD(JSONObject d) {
        data = d;
    }
}
