/*
 * Supplies ObservableTransformers for use with compose(): two pick the threads a request runs on
 * and where results arrive, and one logs errors on their way to the subscriber. Each call builds a
 * fresh transformer that keeps no state, so one can be shared between streams.
 */
package com.qy.kktv.home.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for the API observables.
 */
public class RxUtils {

    private RxUtils() {
    }

    /**
     * Runs the request on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves the upstream work to an io thread. observeOn only affects the
                // operators and the subscriber after it, so everything downstream of this
                // transformer runs on the main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Runs the request and its subscriber on the io scheduler (for subscribers that block).
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer_IO() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // There is no observeOn, so onNext and onError also arrive on the io thread and
                // must not touch views.
                return upstream.subscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * Logs a failed request and hands the error on to the subscriber's error consumer.
     */
    public static <T> ObservableTransformer<T, T> exceptionTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Only errors raised upstream of where this transformer is composed get logged.
                // Operators added after it can fail without a log line.
                return upstream.onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(Throwable throwable) {
                        LogUtil.e("request failed: " + throwable);
                        // The same throwable is emitted again, so this step only adds a log line
                        // and the subscriber still ends in onError.
                        return Observable.error(throwable);
                    }
                });
            }
        };
    }
}
