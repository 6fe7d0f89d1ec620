// Stand-in for the device-id service's entry (not rebuilt here): InitEntry readies the service.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context context;

    public static void InitEntry(Context context) {
        JLibrary.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
