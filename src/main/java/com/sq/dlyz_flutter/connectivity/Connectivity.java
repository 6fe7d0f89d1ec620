/*
 * Maps the active network reported by ConnectivityManager to a list of type names, giving "none"
 * when nothing is connected.
 */
package com.sq.dlyz_flutter.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取当前网络类型
 */
public class Connectivity {
    private final ConnectivityManager connectivityManager;

    public Connectivity(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /**
     * 当前网络类型列表："wifi"、"mobile"、"ethernet"、"vpn"、"bluetooth"、"other"，无网络时为"none"
     */
    public List<String> getNetworkTypes() {
        // The list never holds more than one name, because each path adds exactly one.
        List<String> types = new ArrayList<>();
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A missing network and one that exists but is not connected both give ["none"].
        if (info == null || !info.isConnected()) {
            types.add("none");
            return types;
        }
        // WiMAX counts as "wifi", and the DUN and HIPRI mobile types count as "mobile"; for
        // example TYPE_MOBILE_HIPRI gives ["mobile"], and any type not listed gives ["other"].
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                types.add("wifi");
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                types.add("ethernet");
                break;
            case ConnectivityManager.TYPE_VPN:
                types.add("vpn");
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                types.add("bluetooth");
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                types.add("mobile");
                break;
            default:
                types.add("other");
        }
        return types;
    }
}
