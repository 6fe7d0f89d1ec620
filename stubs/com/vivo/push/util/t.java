// Stand-in for the vendor push service's log.
package com.vivo.push.util;

import android.util.Log;

public final class t {
    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
