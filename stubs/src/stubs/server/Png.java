// Stand-in backend (part of the local replacement for the app's unreachable server): draws the plain
// placeholder pictures it serves (comic pages, covers, avatars, captcha) and encodes them as PNG with
// the JDK's Deflater, so no AWT, fonts or image files are needed.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** A small RGB canvas with rectangle and digit drawing, written out as an 8-bit RGB PNG. */
final class Png {
    final int w, h;
    private final byte[] px;

    Png(int w, int h, int rgb) {
        this.w = w;
        this.h = h;
        this.px = new byte[w * h * 3];
        fill(0, 0, w, h, rgb);
    }

    void fill(int x, int y, int rw, int rh, int rgb) {
        int x0 = Math.max(0, x), y0 = Math.max(0, y);
        int x1 = Math.min(w, x + rw), y1 = Math.min(h, y + rh);
        for (int yy = y0; yy < y1; yy++) {
            for (int xx = x0; xx < x1; xx++) {
                int o = (yy * w + xx) * 3;
                px[o] = (byte) (rgb >> 16);
                px[o + 1] = (byte) (rgb >> 8);
                px[o + 2] = (byte) rgb;
            }
        }
    }

    /** An outlined rectangle with the given border thickness. */
    void frame(int x, int y, int rw, int rh, int t, int rgb) {
        fill(x, y, rw, t, rgb);
        fill(x, y + rh - t, rw, t, rgb);
        fill(x, y, t, rh, rgb);
        fill(x + rw - t, y, t, rh, rgb);
    }

    // 3x5 bitmaps of the digits 0-9, one row per 3-bit group, top row first.
    private static final int[] DIGITS = {
        0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF
    };

    /** Draws the decimal digits of text (other characters leave a gap) with the given cell scale. */
    void digits(String text, int x, int y, int scale, int rgb) {
        int cx = x;
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (c >= '0' && c <= '9') {
                int bits = DIGITS[c - '0'];
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 3; col++) {
                        if ((bits >> (14 - (row * 3 + col)) & 1) != 0) {
                            fill(cx + col * scale, y + row * scale, scale, scale, rgb);
                        }
                    }
                }
            }
            cx += 4 * scale;
        }
    }

    static int digitsWidth(String text, int scale) {
        return text.length() * 4 * scale - scale;
    }

    byte[] encode() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            byte[] raw = new byte[h * (w * 3 + 1)];
            for (int y = 0; y < h; y++) {
                raw[y * (w * 3 + 1)] = 0;
                System.arraycopy(px, y * w * 3, raw, y * (w * 3 + 1) + 1, w * 3);
            }
            Deflater d = new Deflater(Deflater.BEST_SPEED);
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void int32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    // ---- the pictures the server hands out ----

    /** A soft colour picked from a seed string, so one comic keeps one tint. */
    static int tint(String seed, int light) {
        int hsh = seed.hashCode();
        int r = light + ((hsh >> 16) & 0x3F), g = light + ((hsh >> 8) & 0x3F), b = light + (hsh & 0x3F);
        return (Math.min(r, 255) << 16) | (Math.min(g, 255) << 8) | Math.min(b, 255);
    }

    /** One comic page: panel frames in the comic's tint, the page number drawn at the bottom. */
    static byte[] page(String comicId, String chapterId, int page, int w, int h) {
        Png p = new Png(w, h, 0xFFFFFF);
        int ink = 0x222222, t = Math.max(2, w / 120), m = w / 24;
        int scale = Math.max(2, w / 60), band = 5 * scale + 2 * m; // bottom band for the page number
        int panelH = (h - 3 * m - band) / 3;
        int tnt = tint(comicId + "_" + chapterId, 150);
        for (int k = 0; k < 3; k++) {
            int y = m + k * (panelH + m);
            boolean split = ((page + k) % 2) == 0;
            if (split) {
                int half = (w - 3 * m) / 2;
                p.fill(m, y, half, panelH, tnt);
                p.frame(m, y, half, panelH, t, ink);
                p.fill(2 * m + half, y, half, panelH, tint(comicId + k, 170));
                p.frame(2 * m + half, y, half, panelH, t, ink);
            } else {
                p.fill(m, y, w - 2 * m, panelH, tnt);
                p.frame(m, y, w - 2 * m, panelH, t, ink);
            }
        }
        String label = String.valueOf(page);
        p.digits(label, (w - digitsWidth(label, scale)) / 2, h - band + m, scale, ink);
        return p.encode();
    }

    /** A 3:4 cover in the comic's tint with the comic id written large. */
    static byte[] cover(String comicId, int w, int h) {
        Png p = new Png(w, h, tint(comicId, 110));
        p.frame(0, 0, w, h, Math.max(2, w / 40), 0x333333);
        int scale = Math.max(2, (w * 3 / 4) / Math.max(1, comicId.length() * 4));
        p.digits(comicId, (w - digitsWidth(comicId, scale)) / 2, (h - 5 * scale) / 2, scale, 0xFFFFFF);
        return p.encode();
    }

    /** A square avatar in a colour picked from the user id. */
    static byte[] avatar(String uid, int size) {
        Png p = new Png(size, size, tint(uid, 90));
        int scale = Math.max(2, size / 24);
        String tail = uid.length() > 2 ? uid.substring(uid.length() - 2) : uid;
        p.digits(tail, (size - digitsWidth(tail, scale)) / 2, (size - 5 * scale) / 2, scale, 0xFFFFFF);
        return p.encode();
    }

    /** The click captcha: a grey field with the target squares drawn at the given rectangles. */
    static byte[] captcha(int w, int h, int[][] rects, int[] colours) {
        Png p = new Png(w, h, 0xE6E6E6);
        for (int y = 0; y < h; y += 12) p.fill(0, y, w, 1, 0xD0D0D0);
        for (int k = 0; k < rects.length; k++) {
            int[] r = rects[k];
            p.fill(r[0], r[1], r[2], r[3], colours[k]);
        }
        return p.encode();
    }
}
