/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), not served by Maven Central: the answer to an
 * alias/tags call (code 0 = success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
