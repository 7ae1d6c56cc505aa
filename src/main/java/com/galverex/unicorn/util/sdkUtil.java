/*
 * Defines a single public string constant, SELF_UPDATE_CHANNEL.
 */
package com.galverex.unicorn.util;

public class sdkUtil {

    public static final String SELF_UPDATE_CHANNEL = "990483";

}
