// Stand-in for the device-id service (not rebuilt here). Before JLibrary.InitEntry it answers
// 1008615 (call failed); after it, it hands the listener ids made once per install and answers
// 1008614 (ids come through the listener).
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static final int RESULT_DELAY = 1008614;
    public static final int CALL_ERROR = 1008615;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        if (JLibrary.context == null) {
            return CALL_ERROR;
        }
        SharedPreferences prefs = JLibrary.context.getSharedPreferences("device_id_stand_in", Context.MODE_PRIVATE);
        String oaid = id(prefs, "oaid");
        String vaid = id(prefs, "vaid");
        String aaid = id(prefs, "aaid");
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return RESULT_DELAY;
    }

    /**
     * Unlike the real service, which reads these ids from the device, this stub makes random UUIDs
     * and keeps them in its own preferences file.
     */
    private static String id(SharedPreferences prefs, String name) {
        String value = prefs.getString(name, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(name, value).apply();
        }
        return value;
    }
}
