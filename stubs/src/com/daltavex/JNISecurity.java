// Stand-in for com.daltavex.JNISecurity, the app's JNI wrapper whose native library is not in the
// tree. jDec decodes the "data" payload of responses marked isenc: in this stand-in the payload is
// the UTF-8 JSON text in plain Base64 (RFC 4648), as the development server stand-in writes it. This
// is a data encoding only, not encryption, and protects nothing.
package com.daltavex;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

public class JNISecurity {

    private static volatile Context sContext;

    /** Records the application context. */
    public static void initInApplication(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    /**
     * Decodes a Base64 payload to its text. Text that is not Base64 is returned as it is, and null
     * stays null.
     */
    public static String jDec(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(Base64.decode(data.trim(), Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return data;
        }
    }

    /** A short status text: whether initInApplication has run. */
    public static Object jVerify() {
        return sContext != null ? "stand-in:ok" : "stand-in:not-initialised";
    }
}
