/*
 * Keeps a list of observations. Each one holds an observer, its public method found by selector
 * name that takes an NSNotification, a notification name and an optional object. Posting copies
 * the list under the lock and calls each matching method outside it, on the caller's thread.
 * Observers can therefore add or remove observations during delivery without disturbing it.
 */
package com.telvator.bfglib;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers notifications by name: each observer's public method named by its selector is called
 * with the NSNotification, on the posting thread.
 */
public class NSNotificationCenter {
    private static final String TAG = "NSNotificationCenter";
    /**
     * Created lazily by initialize or defaultCenter; both are synchronized on the class, so only
     * one center is ever made.
     */
    private static NSNotificationCenter sDefaultCenter;

    private final List<Observation> mObservations = new ArrayList<Observation>();

    private static class Observation {
        final Object observer;
        final Method method;
        final String name;
        final Object object;

        Observation(Object observer, Method method, String name, Object object) {
            this.observer = observer;
            this.method = method;
            this.name = name;
            this.object = object;
        }
    }

    /**
     * Creates the default center once; later calls keep it and its observers.
     */
    public static synchronized void initialize() {
        if (sDefaultCenter == null) {
            sDefaultCenter = new NSNotificationCenter();
        }
    }

    public static synchronized NSNotificationCenter defaultCenter() {
        initialize();
        return sDefaultCenter;
    }

    /**
     * A null object means notifications of that name are delivered whatever their object.
     */
    public synchronized void addObserver(Object observer, String selector, String name, Object object) {
        try {
            // The method is looked up once, here; if it is missing, that is logged and the
            // observer is not added at all.
            Method method = observer.getClass().getMethod(selector, NSNotification.class);
            mObservations.add(new Observation(observer, method, name, object));
        } catch (NoSuchMethodException e) {
            bfgLog.e(TAG, "No public method " + selector + "(NSNotification) in " + observer.getClass().getName());
        }
    }

    public synchronized void removeObserver(Object observer) {
        // Walks backwards so a removal does not shift the entries still to be checked; every
        // observation of this observer goes, whatever its name.
        for (int i = mObservations.size() - 1; i >= 0; i--) {
            if (mObservations.get(i).observer == observer) {
                mObservations.remove(i);
            }
        }
    }

    public void postNotification(String name, Object object) {
        postNotification(NSNotification.notificationWithName(name, object));
    }

    public void postNotification(NSNotification notification) {
        List<Observation> observations;
        synchronized (this) {
            observations = new ArrayList<Observation>(mObservations);
        }
        for (Observation observation : observations) {
            if (observation.name.equals(notification.getName())
                    && (observation.object == null || observation.object == notification.getObject())) {
                try {
                    observation.method.invoke(observation.observer, notification);
                } catch (Exception e) {
                    // A failing observer is logged, and delivery goes on to the rest.
                    bfgLog.e(TAG, "Delivering " + notification.getName() + " failed", e);
                }
            }
        }
    }
}
