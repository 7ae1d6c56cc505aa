/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), not served by Maven Central. Push is a
 * service that is not rebuilt here: no push connection is made. The alias/tags call keeps the
 * values and answers its callback with code 0 (success) on the main thread, as the SDK does once
 * its server has stored them; while the push server is set unreachable (setServerReachable) it
 * answers 6002 (timeout) and keeps nothing, as the SDK does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile String alias;
    private static volatile Set<String> tags = Collections.emptySet();
    private static volatile boolean serverReachable = true;

    /** Stand-in only: whether the push server answers (false = alias/tags calls time out with 6002). */
    public static void setServerReachable(boolean reachable) {
        serverReachable = reachable;
    }

    public static void setAliasAndTags(Context context, final String alias, Set<String> tags, final TagAliasCallback callback) {
        if (!serverReachable) {
            Log.i(TAG, "JPush stand-in: push server unreachable, alias not set");
            if (callback != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.gotResult(6002, alias, Collections.<String>emptySet());
                    }
                });
            }
            return;
        }
        JPushInterface.alias = alias;
        final Set<String> kept = tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        JPushInterface.tags = kept;
        Log.i(TAG, "JPush stand-in: alias=" + alias + " tags=" + kept);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, kept);
                }
            });
        }
    }
}
