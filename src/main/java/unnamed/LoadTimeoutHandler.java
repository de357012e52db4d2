/*
 * Handler that starts a load timeout and, if it is not cancelled in time, calls the RetryTarget's
 * onTimeout with -30000 and 700. beginLoadTimer and endLoadTimer schedule and cancel message 2;
 * reloadTimeConfig picks a fallback timeout from the URL.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qy.kktv.home.AppConfig;
import com.qy.kktv.home.utils.LogUtil;

class LoadTimeoutHandler extends Handler {

    //默认缓冲超时（秒）
    private int defaultTimeout = 5;
    private int vodTimeout = 5;
    private int p2pTimeout = 5;

    private int currentTimeout = 5;

    private RetryTarget listener;

    public LoadTimeoutHandler(RetryTarget listener){
        this.listener = listener;
        // A stored WAIT_OUT value overrides the five second default.
        currentTimeout = AppConfig.getInstance().getInt("WAIT_OUT", defaultTimeout);
    }


    /**
     * 开始超时计时
     */
    public void beginLoadTimer() {
        // Removing any pending message first restarts the timer instead of queuing a second
        // timeout.
        removeMessages(2);
        // WAIT_OUT still takes precedence, so currentTimeout matters only when it is unset; then a
        // vod URL gives 5 × 1000 = 5000 ms.
        sendEmptyMessageDelayed(2, AppConfig.getInstance().getInt("WAIT_OUT", currentTimeout) * 1000);
    }

    /**
     * 结束超时计时
     */
    public void endLoadTimer() {
        removeMessages(2);
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            listener.onTimeout(-30000, 700);
        }
    }

    public void reloadTimeConfig(String url){
        // vod is tested first, so a URL containing both vod and p2p uses vodTimeout; a null URL
        // gets defaultTimeout.
        if (!TextUtils.isEmpty(url) && url.contains("vod")){
            currentTimeout = vodTimeout;
        }else if (url != null && url.contains("p2p")){
            currentTimeout = p2pTimeout;
        }else {
            currentTimeout = defaultTimeout;
        }
        LogUtil.v("reloadTimeConfig:"+url+" timeoutmax:"+currentTimeout);
    }

    public void reset() {
        endLoadTimer();
    }


}
