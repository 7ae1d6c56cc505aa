/*
 * Holds integer result codes: no network 0, success 1, error -1.
 */
package com.galverex.unicorn.httpclient;

public class BusinessMemberClient {
    private static final String TAG = "GoodsClient";
    public static final int NONETWORK = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
}
