/*
 * Tracks activity lifecycle events for the whole Application through one shared instance, logging
 * each transition through q0.a and keeping a count of starts minus stops. Listeners of type a are
 * kept in a list. Adding a listener registers the instance with the Application, and removing the
 * last one unregisters it. When an activity stops, is the activity last seen starting, and the
 * count has dropped to -1, every listener is called with that activity.
 */
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class y implements Application.ActivityLifecycleCallbacks {
    public interface a {
        void a(Activity activity);
    }

    /**
     * Volatile, so the double-checked lock in a() hands other threads a fully built instance.
     */
    private static volatile y d = null;
    private Activity c;
    private final List<a> a;

    private y() {
        a = new ArrayList<>();
    }

    /**
     * Incremented on each start and decremented on each stop since registration, so it goes
     * negative when an activity that started before registration later stops.
     */
    private int b = 0;//被显示到屏幕上的个数

    public static y a() {
        if (d == null) {
            synchronized (y.class) {
                if (d == null) {
                    d = new y();
                }
            }
        }
        return d;
    }

    /**
     * Unregistering before registering keeps this object registered only once with the
     * Application, however often a listener is added. contains() likewise drops duplicate
     * listeners.
     */
    public void a(Application activity, a callback) {
        if (!a.contains(callback))
            a.add(callback);
        activity.unregisterActivityLifecycleCallbacks(this);
        activity.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Unregisters only when the list is empty, so the remaining listeners keep receiving events.
     */
    public void b(Application activity, a callback) {
        a.remove(callback);
        if (a.isEmpty()) {
            activity.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        WeakReference<Activity> currentActivity = new WeakReference<>(activity);
        q0.a("ActivityLifecycleShanYanLogger", "onActivityCreated name", currentActivity.get().getComponentName().getClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WeakReference<Activity> currentActivity = new WeakReference<>(activity);
        q0.a("ActivityLifecycleShanYanLogger", "onActivityDestroyed name", currentActivity.get().getComponentName().getClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        WeakReference<Activity> currentActivity = new WeakReference<>(activity);
        q0.a("ActivityLifecycleShanYanLogger", "onActivityPaused name", currentActivity.get().getComponentName().getClassName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        WeakReference<Activity> currentActivity = new WeakReference<>(activity);
        q0.a("ActivityLifecycleShanYanLogger", "onActivityResumed name", currentActivity.get().getComponentName().getClassName());

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        WeakReference<Activity> currentActivity = new WeakReference<>(activity);
        q0.a("ActivityLifecycleShanYanLogger", "onSaveInstanceState name", currentActivity.get().getComponentName().getClassName());

    }

    @Override
    public void onActivityStarted(Activity activity) {
        b++;
        c = activity;
        q0.a("ActivityLifecycleShanYanLogger", "onActivityStarted name", c.getComponentName().getClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int count = --b;
        // Fires only when stops outnumber starts by one. Example: A was started before
        // registration; B then starts (count 1, c = B); A stops (count 0); B stops (count -1) and
        // matches c, so the listeners are called with B.
        if ((activity == c) && (count == -1)) {
            for (a callback : a) {
                callback.a(activity);
            }
        }
    }
}
