/*
 * Hands the base context to IdsHelper in attachBaseContext, which runs before onCreate, then in
 * onCreate registers the shared ActivityStackManager so it receives the lifecycle calls of
 * Activities created afterwards.
 */
package com.sq.dlyz_flutter;

import android.app.Application;
import android.content.Context;

import com.sq.dlyz_flutter.oaid.IdsHelper;

/**
 * 应用入口：初始化OAID SDK，并登记Activity栈
 */
public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        IdsHelper.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
    }
}
