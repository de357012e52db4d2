/*
 * Samples the received-byte counter on a background timer and reports the download rate as a
 * formatted string to one callback on the main thread. startSpeedMonitor records a baseline count
 * and time, then schedules showNetSpeed once a second. Each tick divides the byte difference since
 * the baseline by the elapsed time and posts to the UI handler. There getSpeed formats the value
 * and moves the baseline forward to the latest sample. stopSpeedMonitor cancels the timer and
 * clears the callback, so a later start builds a fresh timer and task.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedNetHelper {

    private static final String TAG = "NetWorkSpeedUtils:";
    private Context context;
    private static SpeedNetHelper instance = new SpeedNetHelper();
    private Timer timer = null;
    private int maxTime = 4;
    private int timeRecord = 1;
    /**
     * Baseline sample that each tick measures against; only getSpeed moves it forward.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private long speed = 1;//默认单位是byte
    private UpdateSpeed callSpeed = null;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private long nowTotalRxBytes = 0;
    private long nowTimeStamp = 0;

    private TimerTask mTask = null;

    private SpeedNetHelper() {
    }

    public static SpeedNetHelper getInstance() {
        return instance;
    }

    /**
     * Divides by 1048576, rounding up to two decimals, and reports MB/s if the result is at least
     * 1. Otherwise it divides again by 1024 for KB/s. Example: 1536 bytes gives 0.01 MB (0.0015
     * rounded up), which is below 1, so the result is 1.5KB/s.
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        float returnValue;
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue >= 1)
            return (returnValue + "MB/s");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB/s");
    }

    public UpdateSpeed getCallSpeed() {
        return callSpeed;
    }

    public void setCallSpeed(UpdateSpeed callSpeed) {
        this.callSpeed = callSpeed;
    }

    /**
     * As a side effect, this makes the latest sample the baseline for the next tick, so every call
     * shifts the measuring window.
     */
    public String getSpeed() {
        // 因为单位默认byte ,所以换成kb
        String info = bytes2kb(speed);
        // 返回数值
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return info;
    }

    /**
     * 启动监听
     *
     * @param context
     */
    public void startSpeedMonitor(Context context) {
        this.context = context;
        // Only the first start after construction or after a stop schedules work; repeated calls
        // just replace the stored context.
        if (timer == null) {
            //初始化数据
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = System.currentTimeMillis();
            timer = new Timer();
            if(mTask == null){
                mTask = new TimerTask() {
                    @Override
                    public void run() {

                        showNetSpeed();
                    }
                };
            }

            // Both the delay and the period are maxTime * 250 ms, which is 1000 ms with maxTime at
            // 4.
            timer.schedule(mTask, maxTime * 250, maxTime * 250);
        }
    }

    /**
     * 停止监听
     */
    public void stopSpeedMonitor() {
        // Nulls the timer and the task so that startSpeedMonitor can rebuild them. It also drops
        // the callback, so callers must set it again after a restart.
        if (timer != null) {
            mTask.cancel();
            timer.cancel();
            timer = null;
            mTask = null;

                if (getCallSpeed() != null) {

                callSpeed = null;

            }
        }
    }


    /**
     * 获取当前下载的字节数
     *
     * @return
     */
    private long getTotalRxBytes() {
        // Returns 0 when the per-uid counter is unsupported. Otherwise it reads the device-wide
        // total, not this app's own count.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());
    }

    /**
     * 开始通知数据
     */
    private void showNetSpeed() {
        try {
            // 获取当前字节数
            nowTotalRxBytes = getTotalRxBytes();
            // The rate is in bytes per second: 250000 bytes over 1000 ms gives 250000*1000/1000 =
            // 250000. If both timestamps are equal the division throws ArithmeticException, which
            // the catch logs so the timer thread keeps running.
            nowTimeStamp = System.currentTimeMillis();
            // 算出1秒内下载的字节数
            speed = (nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp);//毫秒转换

            // The callback runs on the main looper, so listeners may update views directly.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    // With no callback registered, getSpeed is not called and the baseline stays
                    // put, so later ticks report the average rate since the last baseline.
                    if (getCallSpeed() != null) {
                        getCallSpeed().updateSpeed(getSpeed());
                    }

                }
            });

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

    /**
     * Receives the formatted rate, such as 1.5KB/s, on the main thread.
     */
    public interface UpdateSpeed {
        void updateSpeed(String speed);
    }
}
