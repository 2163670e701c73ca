// Stand-in for the MSA OAID SDK (com.bun.miitmdid) native library loader. A plain stand-in, not the real SDK:
// there is no native library to load, so it does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
