/*
 * Process-wide singleton, created lazily through the Holder class, that checks whether a guide
 * dialog may be shown from an Activity and runs that work off the calling thread. Both a overloads
 * silently drop a null listener and hand the Activity and listener to an executor. The
 * three-argument overload also throttles calls using lastCallTime and answers 1002 when a call
 * comes too soon.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.vivo.push.IPushActionListener;
import com.vivo.push.m;
import com.vivo.push.restructure.a;
import com.vivo.push.util.g;
import com.vivo.push.util.t;

public final class b {
    /**
     * Starts at 0 and is updated only after the throttle check passes, so rejected calls do not
     * push the window forward.
     */
    private long lastCallTime = 0;

    private static final class Holder {
        private static final b INSTANCE = new b();
    }

    private b() {
    }

    // 检查 Activity 是否可见并满足弹窗条件，返回 0 表示可以弹出
    static int access$23500(Activity activity) {
        // A null or finishing activity or a hidden decor view returns 8105 before any other check.
        if (activity != null && !activity.isFinishing() && activity.getWindow() != null
                && activity.getWindow().getDecorView() != null
                && activity.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
            // Checks run in this order, so an Activity that would fail both reports 8106, not
            // 8107.
            if (!a.a().g().a(16384)) {
                return 8106;
            }
            if (a.a().f().b(activity)) {
                return 8107;
            }
            return 0;
        }
        return 8105;
    }

    public static b a() {
        return Holder.INSTANCE;
    }

    public final void a(Activity activity, IPushActionListener pushActionListener) {
        if (pushActionListener == null) {
            return;
        }
        // No throttling here, unlike the overload below.
        g.a().execute(new c(this, activity, pushActionListener));
    }

    public final void a(Activity activity, IPushActionListener pushActionListener, long j) {
        if (pushActionListener == null) {
            return;
        }
        if (!m.a().a(this.lastCallTime)) {
            t.c("NotifyGuideDialogManage", "tryShowGuideDialog: isCallingTooQuick, return");
            pushActionListener.onStateChanged(1002);
            return;
        }
        // Set before the task is submitted, so a quick second call is rejected even while the
        // first task is still running.
        this.lastCallTime = SystemClock.elapsedRealtime();
        g.a().execute(new e(this, activity, pushActionListener, j));
    }
}
