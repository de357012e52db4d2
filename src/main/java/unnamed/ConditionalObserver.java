/*
 * A FlowableSubscriber that adds tryOnNext, an onNext variant returning a boolean; the other four
 * methods are redeclared unchanged.
 */
package unnamed;

import org.reactivestreams.Subscription;

public interface ConditionalObserver<T> extends io.reactivex.FlowableSubscriber<T> {

    boolean tryOnNext(T t);

    @Override
    void onSubscribe(Subscription d);

    @Override
    void onComplete();

    @Override
    void onError(Throwable error);

    @Override
    void onNext(T item);
}
