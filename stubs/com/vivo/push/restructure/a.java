// Stand-in for the vendor push service's state: g() gives its switches (a plain set, all on
// unless a test turns one off) and f() tells whether the app's notifications are already enabled.
package com.vivo.push.restructure;

import android.app.Activity;
import android.app.NotificationManager;

import java.util.HashSet;
import java.util.Set;

public final class a {
    private static final a INSTANCE = new a();
    private final Switches switches = new Switches();
    private final Notifications notifications = new Notifications();

    public static a a() {
        return INSTANCE;
    }

    public Switches g() {
        return switches;
    }

    public Notifications f() {
        return notifications;
    }

    public static final class Switches {
        private final Set<Integer> off = new HashSet<>();

        public boolean a(int flag) {
            return !off.contains(flag);
        }

        /** For tests: turns a switch off or on again. */
        public void set(int flag, boolean on) {
            if (on) {
                off.remove(flag);
            } else {
                off.add(flag);
            }
        }
    }

    public static final class Notifications {
        public boolean b(Activity activity) {
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            return manager != null && manager.areNotificationsEnabled();
        }
    }
}
