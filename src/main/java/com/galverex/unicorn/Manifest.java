/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.galverex.unicorn;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.galverex.unicorn.permission.JPUSH_MESSAGE";
    }
}
