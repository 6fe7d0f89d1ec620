// Stand-in for the vendor push service's worker: one background thread.
package com.vivo.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class g {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService a() {
        return EXECUTOR;
    }
}
