/*
 * Keeps weak references to each created Activity in creation order: one is added on create and
 * removed on destroy. getTopActivity can then return the newest Activity still alive without
 * stopping any Activity from being garbage-collected. All list access is synchronized on the
 * single shared instance.
 */
package com.sq.dlyz_flutter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的Activity，供需要当前页面的弹窗使用
 * Fed by the activity lifecycle callbacks that MainApplication registers.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * 栈顶的存活Activity，没有时返回null
     */
    public synchronized Activity getTopActivity() {
        // Walks from the newest entry back and skips references whose Activity has been collected;
        // an empty list, or one whose references are all cleared, gives null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removes the destroyed Activity and also prunes any cleared references, so dead entries
        // do not pile up.
        activities.removeIf(reference -> reference.get() == null || reference.get() == activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
