/*
 * Stand-in for the app's backend server: a business error answer ({"S":s,"M":message}).
 */
package backend;

/** Thrown by handlers to answer S &lt; 0 with a message, without building the reply by hand. */
public class Fail extends RuntimeException {

    /** Session missing or unknown: the app logs in again on -81 (MineFragment, LoginActivity). */
    public static final int NO_SESSION = -81;
    /** Taobao authorisation needed: GoodsClient.getTBConvert / empower hand -20 to the Alibc login. */
    public static final int TAOBAO_AUTH = -20;

    public final int s;

    public Fail(int s, String message) {
        super(message);
        this.s = s;
    }

    public static Fail of(String message) {
        return new Fail(-1, message);
    }
}
