package unnamed;

public interface ConditionalObserver<T> extends io.reactivex.o0o8u3007<T> {

    boolean tryOnNext(T t);

    @Override
    void onSubscribe(UpstreamHandle d);

    @Override
    void onComplete();

    @Override
    void onError(Throwable error);

    @Override
    void onNext(T item);
}
