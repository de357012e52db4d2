/*
 * Tells whether a past millisecond timestamp lies within a given number of whole days of now.
 */
package unnamed;

public class TimeUtils {
    public static final String TAG = "TimeUtils";

    /**
     * 检测与指定时间相差是否在指定天数以内
     *
     * @return true: 与指定时间相差**天以内; false: 与指定时间不相差**天以内
     */
    public static boolean isUpToDate(long previousTimestamp, int stalenessThreshold) {
        long currentTimestamp = System.currentTimeMillis();
        // Integer division cuts to whole days. A timestamp 36 hours old gives 1, so the result is
        // true for threshold 2 and false for 1. A future timestamp gives 0 or less and counts as
        // up to date.
        long diffTime = (currentTimestamp - previousTimestamp) / (1000 * 60 * 60 * 24);
        return diffTime < stalenessThreshold;
    }
}
