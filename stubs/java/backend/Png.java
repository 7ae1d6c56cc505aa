/*
 * Stand-in for the app's backend server: the placeholder image it serves for every picture URL, and the captcha
 * image of GetVerifyCode (plain JDK PNG encoder, no AWT).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Png {

    private Png() {
    }

    private static byte[] placeholder;

    /** One small placeholder picture (120x120, light orange with a darker frame). */
    public static synchronized byte[] placeholder() {
        if (placeholder == null) {
            int w = 120;
            int h = 120;
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
                    px[y * w + x] = frame ? 0xE65100 : 0xFFCC80;
                }
            }
            placeholder = encode(w, h, px);
        }
        return placeholder;
    }

    // 3x5 digit glyphs, one row per 3 bits
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The digits drawn large on a light background (the captcha picture). */
    public static byte[] digits(String text) {
        int scale = 6;
        int gap = 2 * scale;
        int w = text.length() * (3 * scale + gap) + gap;
        int h = 5 * scale + 2 * gap;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xF5F5F5;
        }
        for (int c = 0; c < text.length(); c++) {
            int d = text.charAt(c) - '0';
            if (d < 0 || d > 9) {
                continue;
            }
            int ox = gap + c * (3 * scale + gap);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((DIGITS[d][row] & (4 >> col)) != 0) {
                        for (int yy = 0; yy < scale; yy++) {
                            for (int xx = 0; xx < scale; xx++) {
                                px[(gap + row * scale + yy) * w + ox + col * scale + xx] = 0x1565C0;
                            }
                        }
                    }
                }
            }
        }
        return encode(w, h, px);
    }

    /** RGB pixels (0xRRGGBB) to a PNG file. */
    public static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < w; x++) {
                    int p = rgb[y * w + x];
                    raw.write((p >> 16) & 0xff);
                    raw.write((p >> 8) & 0xff);
                    raw.write(p & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(8); // bit depth
            ihdr.write(2); // colour type RGB
            ihdr.write(0);
            ihdr.write(0);
            ihdr.write(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
