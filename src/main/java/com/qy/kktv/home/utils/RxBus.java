/*
 * Process-wide event bus: post pushes any object, and toObservable gives a stream filtered to one
 * class.
 */
package com.qy.kktv.home.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus on an RxJava subject. Subscribers get only the events posted after they
 * subscribed, filtered by class.
 */
public class RxBus {

    private static volatile RxBus sInstance;

    /**
     * toSerialized makes posts from several threads reach subscribers one at a time. A
     * PublishSubject replays nothing.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getDefault() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType filters by instanceof, so subscribing to a superclass also receives its
        // subclasses' events.
        return mBus.ofType(eventType);
    }
}
