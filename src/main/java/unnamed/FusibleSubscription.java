/*
 * Combines a reactive-streams Subscription with a SimpleQueue, so one object accepts demand and
 * cancellation and also hands queued items to its consumer; requestFusion takes the requested
 * fusion mode.
 */
package unnamed;

import io.reactivex.internal.fuseable.SimpleQueue;

import org.reactivestreams.Subscription;

public interface FusibleSubscription extends SimpleQueue, Subscription {
    @Override
    void request(long n);

    @Override
    void cancel();

    @Override
    boolean offer(Object e);

    @Override
    boolean offer(Object v1, Object v2);

    @Override
    Object poll() throws Exception;

    @Override
    void clear();

    @Override
    boolean isEmpty();

    int requestFusion(int mode);
}
