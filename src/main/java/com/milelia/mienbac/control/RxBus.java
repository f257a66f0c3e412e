package com.milelia.mienbac.control;

import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: String events such as "UPDATE_LOCATION" go to every current subscriber.
 */
public class RxBus {
    private static final RxBus mInstance = new RxBus();
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return mInstance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    /** A subscriber for chains whose work is done in doOnNext; it logs an error that ends one. */
    public static Subscriber<Object> defaultSubscriber() {
        return new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(Controller.TAG, "RxBus", e);
            }

            @Override
            public void onNext(Object o) {
            }
        };
    }
}
