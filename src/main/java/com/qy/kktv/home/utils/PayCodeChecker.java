/*
 * Polls a payment-status endpoint for one order until the order is reported paid or the poll limit
 * is reached. checkPay resets the state and schedules a TimerTask every 1.5 s. Each tick starts a
 * thread in scanPayState that requests the status and, on success, stops polling, refreshes user
 * info and posts a toast and a PaySuccessEvent on the main thread. When fromNotLogin is set, each
 * tick also has UserManager refresh user info. One shared instance holds the timer, so each
 * checkPay cancels the previous order's polling.
 */
package com.qy.kktv.home.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.d.PayResultModel;
import com.qy.kktv.home.d.PaySuccessEvent;
import com.qy.kktv.home.d.UserManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.ApiService;

public class PayCodeChecker extends BaseManager {

    /*
     * 保证实例在运行期间只有一个
     * */
    private static PayCodeChecker instance = new PayCodeChecker();
    /*
     * 轮询计时
     * */
    private Timer timer = new Timer();
    /*
     * 轮询任务
     * */
    private TimerTask timerTask = null;
    /*
     * 已经轮询次数
     * */
    private int pollCount = 1;
    /**
     * 是从未登录 进来的
     */
    private boolean fromNotLogin = false;
    /**
     * pollCount starts at 1 and is incremented before this check, so ticks 1 to 79 scan and tick
     * 80 stops. That is 79 × 1.5 s, about 118.5 s after the first tick.
     */
    private int maxPolls = 80;
    private Handler handler;

    private PayCodeChecker() {
        // Bound to the main looper so the toast and the success event run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static PayCodeChecker getInstance() {
        return instance;
    }

    private void scanPayState(final String orderNo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiService.PAY_STATE_URL + orderNo;

                    // A blocking HTTP GET on this worker thread. The reply must be JSON with an
                    // int code, and data is parsed only when code is 200.
                    final String result = HttpRequest.get(url).body();

                    consoleInfo("scanPayState send=" + url);
                    consoleInfo("scanPayState=" + result);

                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        PayResultModel payResultModel = new Gson().fromJson(new JSONObject(result).getJSONObject("data").toString(), PayResultModel.class);
                        consoleInfo("scanPayState=支付结果？：" + payResultModel.isSuccess());
                        if (payResultModel.isSuccess()) {
                            // Cancels the timer before notifying so no new ticks start, though
                            // requests already running on other threads can still finish.
                            stop();
                            UserManager.getInstance().getUserInfo();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("支付成功！");
                                    EventBus.getDefault().post(new PaySuccessEvent());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    consoleInfo("failt to PayScanHelperstate=" + Log.getStackTraceString(e));
                }
            }
        }).start();
    }


    public void checkPay(final String orderNo) {
        // Cancels any earlier polling first, so only one order is polled at a time.
        stop();
        consoleInfo("checkPay begin=" + orderNo);
        pollCount = 1;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                pollCount++;
                consoleInfo("checkPay do=" + pollCount);
                if (pollCount > maxPolls) {
                    stop();
                    return;
                }
                scanPayState(orderNo);
                UserManager.getInstance().setFromNotLogin(fromNotLogin);
                if (fromNotLogin) {
                    UserManager.getInstance().getUserInfo();
                }
            }
        };

        // A new Timer is needed because stop cancels the old one, and a cancelled Timer rejects
        // new schedules. A delay of 0 runs the first tick immediately.
        timer = new Timer();
        // 间隔1.5s
        timer.schedule(timerTask, 0, 1500);

    }

    public boolean isFromNotLogin() {
        return fromNotLogin;
    }

    public void setFromNotLogin(boolean fromNotLogin) {
        this.fromNotLogin = fromNotLogin;
    }

    /**
     * Works even when nothing is scheduled. The finally block always clears both references and
     * resets pollCount to 1.
     */
    public void stop() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
        } catch (Exception e) {
            consoleInfo("PayScanHelper stop fail=" + Log.getStackTraceString(e));
        } finally {
            timerTask = null;
            timer = null;
            pollCount = 1;
        }

    }
}
