package com.galverex.unicorn.listener;

/**
 * 回调管理。JpushReceiver only holds a field of this type and calls nothing on it.
 */
public class CallbackManager {
}
