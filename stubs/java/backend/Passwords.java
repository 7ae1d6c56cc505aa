/*
 * Stand-in for the app's backend server: password hashing (SHA-256 over salt + password).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class Passwords {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Passwords() {
    }

    public static String newSalt() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** hex(SHA-256(salt + ":" + password)) */
    public static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return hex(h);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean matches(String salt, String hash, String password) {
        if (salt == null || hash == null || password == null) {
            return false;
        }
        return MessageDigest.isEqual(Passwords.hash(salt, password).getBytes(StandardCharsets.US_ASCII),
                hash.getBytes(StandardCharsets.US_ASCII));
    }

    public static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** n random decimal digits (SMS and captcha codes). */
    public static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Prints salt and hash for a password (to write seed accounts): java backend.Passwords 123456 */
    public static void main(String[] args) {
        String salt = newSalt();
        System.out.println("\"salt\": \"" + salt + "\", \"passwordHash\": \"" + hash(salt, args[0]) + "\"");
    }
}
