/*
 * Reports whether the calling thread is the main thread by comparing its Looper with the main
 * Looper.
 */
package com.galverex.unicorn.util;

import android.os.Looper;

public class ThreadUtils {

    public ThreadUtils(){}


    /**
    *  判断是否处于主线程
    */
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


}
