/*
 * Bridges the connectivity broadcast to a Flutter event stream. onListen stores the sink and
 * registers for CONNECTIVITY_ACTION; each broadcast then sends the current type list, and onCancel
 * unregisters and drops the sink.
 */
package com.sq.dlyz_flutter.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.flutter.plugin.common.EventChannel;

/**
 * channel.control/dlyz_status的事件流：监听期间每次网络变化都把当前网络类型发给Flutter
 */
public class ConnectivityBroadcastReceiver extends BroadcastReceiver implements EventChannel.StreamHandler {
    private final Context context;
    private final Connectivity connectivity;
    private EventChannel.EventSink events;

    public ConnectivityBroadcastReceiver(Context context, Connectivity connectivity) {
        this.context = context;
        this.connectivity = connectivity;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onCancel(Object arguments) {
        // The sink doubles as the registered flag, so a cancel without an earlier listen skips
        // unregisterReceiver, which throws for a receiver that was never registered.
        if (events != null) {
            context.unregisterReceiver(this);
            events = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving after cancel are ignored.
        if (events != null) {
            events.success(connectivity.getNetworkTypes());
        }
    }
}
