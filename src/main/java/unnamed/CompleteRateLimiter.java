/*
 * Throttles completion handling: within timeoutMs of the first counted call, the first maxAttempts
 * calls resume the target and later calls pause it.
 */
package unnamed;

class CompleteRateLimiter {

    private RetryTarget target;
    
    private long timeoutMs = 60_000;
    private int maxAttempts = 3;
    private long windowStartMs = 0;
    private int attemptCount = 0;

    public CompleteRateLimiter(RetryTarget target) {
        this.target = target;
    }

    // Resumes up to maxAttempts times per time window, then pauses the target.
    public void handleComplete() {
        // On the first call this is always true because windowStartMs starts at 0, so counting
        // restarts and that call opens a new window.
        if (System.currentTimeMillis() - windowStartMs > timeoutMs) {
            attemptCount = 0;
        }
        attemptCount++;
        if(attemptCount == 1)
        {
            windowStartMs = System.currentTimeMillis();
        }
        // With the defaults, calls 1 to 3 inside 60 s resume the target. Call 4 pauses it until 60
        // s have passed since the window opened.
        if (attemptCount <= maxAttempts) {
            target.resume();
        } else {
            target.pause(-20000,600);
        }
    }

    public void reset() {
        attemptCount = 0;
        windowStartMs = 0;
    }
}
