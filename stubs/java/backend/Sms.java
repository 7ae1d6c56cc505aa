/*
 * Stand-in for the SMS gateway of the app's backend: it "sends" a code by printing it on stdout and keeps it,
 * with an expiry, for the check.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

public class Sms {

    /** One code sent to one phone for one purpose. */
    public static class Code {
        public final String code;
        public final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final State state;
    private final Map<String, Code> codes = new HashMap<>();
    /** Validity of a code (system property unicorn.sms.ttl, seconds; default 300). */
    private final long ttlMillis;

    Sms(State state) {
        this.state = state;
        this.ttlMillis = Long.getLong("unicorn.sms.ttl", 300L) * 1000L;
    }

    private static String key(String purpose, String phone) {
        return purpose + ":" + phone;
    }

    /** Sends a new code (a previous one for the same phone and purpose is replaced) and returns it. */
    public String send(String purpose, String phone) {
        String code = Passwords.digits(6);
        codes.put(key(purpose, phone), new Code(code, state.now() + ttlMillis));
        System.out.println("[SMS] to " + phone + " (" + purpose + "): 您的验证码是 " + code + "，"
                + (ttlMillis / 60000L) + "分钟内有效");
        System.out.flush();
        return code;
    }

    /** Checks and consumes a code; throws Fail (S=-1) with the message the user sees. */
    public void check(String purpose, String phone, String code) {
        if (code == null || code.trim().isEmpty()) {
            throw Fail.of("请输入验证码");
        }
        Code c = codes.get(key(purpose, phone));
        if (c == null) {
            throw Fail.of("请先获取验证码");
        }
        if (state.now() > c.expiresAt) {
            codes.remove(key(purpose, phone));
            throw Fail.of("验证码已过期，请重新获取");
        }
        if (!c.code.equals(code.trim())) {
            throw Fail.of("验证码错误");
        }
        codes.remove(key(purpose, phone));
    }

    /** The code last sent and still kept (for tests that play the user reading the SMS); null if none. */
    public String lastCode(String purpose, String phone) {
        Code c = codes.get(key(purpose, phone));
        return c == null ? null : c.code;
    }

    /** The last code kept for a phone, whatever the purpose; null if none. */
    public String lastCode(String phone) {
        Code best = null;
        for (Map.Entry<String, Code> e : codes.entrySet()) {
            if (e.getKey().endsWith(":" + phone) && (best == null || e.getValue().expiresAt > best.expiresAt)) {
                best = e.getValue();
            }
        }
        return best == null ? null : best.code;
    }
}
