/*
 * Polls a login-status endpoint once a second from a Timer started by beginChecker, each tick
 * sending one HTTP GET on a new thread. A reply with code 200 has its data object parsed into a
 * LoginModel and handed to the main thread, which saves the user through UserManager2, posts login
 * and user-refresh events on EventBus and calls stop. The volatile handledLogins counter is read
 * when a request is sent and checked on the main thread, so only the first successful reply among
 * those in flight is handled. After maxCheckTimes ticks without success a MaxTimeEvent is posted
 * and polling ends.
 */
package com.qy.kktv.home.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.BottomLoginSuccess;
import com.qy.kktv.home.d.FreshUserEvent;
import com.qy.kktv.home.d.FreshVipChange;
import com.qy.kktv.home.d.HideLoginMaskEvent;
import com.qy.kktv.home.d.LoginModel;
import com.qy.kktv.home.d.LoginSucEvent;
import com.qy.kktv.home.d.MaxTimeEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.ApiService;
import unnamed.PayStateManager;

public class LoginChecker extends BaseManager {

    private static LoginChecker instance = new LoginChecker();
    /**
     * Replaced by beginChecker and nulled by stop; a cancelled java.util.Timer rejects new tasks,
     * so each polling run needs a fresh one.
     */
    private Timer timer=new Timer();
    private TimerTask timerTask=null;
    private int loginCheckCount=1;
    private boolean payLogin=false;
    private boolean fromMaskLogin=false;
    private Handler mainHandler;
    /**
     * Tick limit: loginCheckCount starts at 1 and each tick adds one before the test, so the ticks
     * raising it to 2..100 poll (99 requests), and the tick raising it to 101, about 99 seconds
     * in, posts MaxTimeEvent instead.
     */
    private int maxCheckTimes =100;
    /** Raised by each handled login, so requests sent before it cannot report it again. */
    private volatile int handledLogins = 0;
    private LoginChecker() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LoginChecker getInstance() {
        return instance;
    }


    public void beginChecker(String qrCodeId){
        // Cancels any earlier run first; otherwise the old timer would keep polling alongside the
        // new one with nothing left to cancel it.
        stop();
        loginCheckCount=1;
        timerTask=new TimerTask() {
            @Override
            public void run () {
                loginCheckCount++;
                if (loginCheckCount > maxCheckTimes) {
                    EventBus.getDefault().post(new MaxTimeEvent());
                    stop();
                } else {
                    scanLoginState(qrCodeId);
                }

            }

        };
        timer=new Timer();
        // Delay 0 runs the first tick at once, then one every 1000 ms.
        timer.schedule(timerTask,0,1000);

    }

    public boolean isPayLogin() {
        return payLogin;
    }

    public void scanLoginState(String qrCodeId) {
        final int logins = handledLogins;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url= ApiService.encodedValue2+ DeviceUtil.getdiid(KkApplication.get());
                    String resultStr = HttpRequest.get(url).body();
                    JSONObject obj = new JSONObject(resultStr);
                    int code = obj.getInt("code");
                    // Any other code is ignored and the next tick simply asks again; a reply
                    // without code or data throws and is only logged below.
                    if (code == 200) {
                        Gson gson = new Gson();
                        LoginModel model = gson.fromJson(new JSONObject(resultStr).getJSONObject("data").toString(), LoginModel.class);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run () {
                                // Example: two requests both read handledLogins as 0; the first
                                // handler raises it to 1 and logs in, the second sees 0 != 1 and
                                // returns, so the events are posted once.
                                if (logins != handledLogins) {
                                    return;
                                }
                                handledLogins++;
                                setPayLogin(false);
                                ToastUtils.show("登录成功");
                                UserManager2.getInstance().saveUser(model);
                                EventBus.getDefault().post(new LoginSucEvent());
                                EventBus.getDefault().post(new FreshUserEvent());
                                if(model.getVipUser()){
                                    EventBus.getDefault().post(new FreshVipChange());
                                    PayStateManager.getInstance().setVipUser(true);
                                }
                                if(fromMaskLogin){
                                    EventBus.getDefault().post(new HideLoginMaskEvent());
                                }
                                EventBus.getDefault().post(new BottomLoginSuccess());
                                // Ends the ticks; replies still in flight are dropped by the
                                // counter check above.
                                stop();
                            }
                        });

                    }
                }catch (Exception ex){
                    consoleInfo("failt to scanLoginState="+ Log.getStackTraceString(ex));
                }
            }
        }).start();
    }


    public void setPayLogin(boolean payLogin) {
        this.payLogin = payLogin;
    }

    public void stop(){
        try {
            if(timer!=null){
                timer.cancel();
            }
            if(timerTask!=null){
                timerTask.cancel();
            }
        }catch (Exception ex){
            consoleInfo("stop fail="+Log.getStackTraceString(ex));
        }finally {
            timerTask=null;
            timer=null;
            loginCheckCount=1;
        }
    }
}
