// Stand-in for the push service's PushManager (not rebuilt here): a client id made once per
// install, and receipts that are accepted (true, logged) when their fields are given.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(messageId)) {
            return false;
        }
        Log.i(TAG, "feedback taskId=" + taskId + " messageId=" + messageId + " actionId=" + actionId);
        return true;
    }
}
