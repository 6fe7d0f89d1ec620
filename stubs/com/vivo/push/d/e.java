// Stand-in for the vendor push service's throttled guide-dialog task: the same check as c.
package com.vivo.push.d;

import android.app.Activity;

import com.vivo.push.IPushActionListener;

final class e extends c {
    e(b manager, Activity activity, IPushActionListener listener, long delay) {
        super(manager, activity, listener);
    }
}
