/*
 * Stand-in for the app's backend server (not rebuilt): one handler answers one request code ("c").
 */
package backend;

/**
 * Computes the reply to one request code from the request and the in-memory state.
 * A handler may throw {@link Fail} to answer a business error (S &lt; 0 with a message).
 */
public interface Handler {

    Reply handle(Request req) throws Exception;
}
