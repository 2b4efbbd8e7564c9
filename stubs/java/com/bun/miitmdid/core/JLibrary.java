package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK's loader (the SDK and its native library can't be had here). The
 * real call loads the native part before any OAID query; there is nothing to load here.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
