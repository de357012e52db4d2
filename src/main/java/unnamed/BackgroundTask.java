/*
 * Each start call makes a new plain Thread, so tasks never queue or share a pool. The result
 * reaches the main looper through a new Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runInBackground on its own thread and hands the result to onResult on the main thread;
 * an exception in onResult is dropped.
 */
public abstract class BackgroundTask<T> {

    protected abstract T runInBackground();

    protected abstract void onResult(T result) throws Exception;

    public void start() {
        new Thread(() -> {
            // An exception thrown here is not caught, so it ends the worker thread and onResult is
            // never called.
            T result = runInBackground();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    onResult(result);
                } catch (Exception ignored) {
                }
            });
        }).start();
    }
}
