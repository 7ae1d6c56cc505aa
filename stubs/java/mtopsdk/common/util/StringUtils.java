/*
 * Stand-in for mtopsdk.common.util.StringUtils (Alibaba mtop SDK, part of Baichuan), not served by
 * Maven Central: plain string checks.
 */
package mtopsdk.common.util;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
