/*
 * Keeps observers in two parallel lists, one of observers and one of their priorities, sorted
 * ascending by priority. Every add and delete changes both lists at the same index so they stay
 * aligned. notifyCmd calls onUpdate in that order on the caller's thread, working on a copy of the
 * list.
 */
package com.galnotra.sdk.base.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one observer registry. Observers with a lower priority number are told first.
 */
public class Observables {
    private static final Observables sInternal = new Observables();

    private final List<BaseObserver> mObservers = new ArrayList<>();
    private final List<Integer> mPriorities = new ArrayList<>();

    public static Observables getInternal() {
        return sInternal;
    }

    public void addObserver(BaseObserver observer) {
        addObserver(observer, Integer.MAX_VALUE);
    }

    public synchronized void addObserver(BaseObserver observer, int priority) {
        // A null observer, or one already registered by equals, is ignored, so an observer keeps
        // its first priority.
        if (observer == null || mObservers.contains(observer)) {
            return;
        }
        int index = 0;
        // Walks past every entry with a priority at or below the new one, so equal priorities keep
        // registration order. For example, priorities [1, 5, 5] and a new 5 give index 3.
        while (index < mPriorities.size() && mPriorities.get(index) <= priority) {
            index++;
        }
        mObservers.add(index, observer);
        mPriorities.add(index, priority);
    }

    public synchronized boolean hasObserver(BaseObserver observer) {
        return mObservers.contains(observer);
    }

    public synchronized void deleteObserver(BaseObserver observer) {
        int index = mObservers.indexOf(observer);
        if (index >= 0) {
            mObservers.remove(index);
            mPriorities.remove(index);
        }
    }

    public synchronized void deleteObserverByClass(BaseObserver observer) {
        // Removes every observer of exactly the same class, but not subclasses; walking backward
        // keeps each removal from shifting indices not yet visited.
        for (int i = mObservers.size() - 1; observer != null && i >= 0; i--) {
            if (mObservers.get(i).getClass() == observer.getClass()) {
                mObservers.remove(i);
                mPriorities.remove(i);
            }
        }
    }

    public void notifyCmd(int cmd, Object... params) {
        List<BaseObserver> observers;
        synchronized (this) {
            // The copy lets onUpdate add or remove observers, and the calls run outside the lock.
            observers = new ArrayList<>(mObservers);
        }
        for (BaseObserver observer : observers) {
            observer.onUpdate(cmd, params);
        }
    }
}
