// Stand-in for the vendor push service's call throttle: a(last) says whether enough time has
// passed since the last accepted call (last is 0 when there was none).
package com.vivo.push;

import android.os.SystemClock;

public final class m {
    public static final long MIN_INTERVAL_MS = 2000;
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    public boolean a(long last) {
        return last == 0 || SystemClock.elapsedRealtime() - last >= MIN_INTERVAL_MS;
    }
}
