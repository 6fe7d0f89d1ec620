// Stand-in for the vendor push service's guide-dialog task: runs b's check and reports its code.
package com.vivo.push.d;

import android.app.Activity;

import com.vivo.push.IPushActionListener;

class c implements Runnable {
    private final Activity activity;
    private final IPushActionListener listener;

    c(b manager, Activity activity, IPushActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStateChanged(b.access$23500(activity));
    }
}
