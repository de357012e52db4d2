/*
 * Declares one method through which an implementer supplies a Flowable of T.
 */
package unnamed;

import io.reactivex.Flowable;

public interface FlowableConvertible<T> {

    Flowable<T> fuseToFlowable();
}
