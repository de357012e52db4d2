/*
 * Polls a login-status endpoint once a second from a Timer started by beginChecker, each tick
 * issuing one HTTP GET on a new thread and logging progress through consoleInfo. The query uses
 * the QR code id passed to beginChecker, or the DeviceUtil.getdiid value while payLogin is set. A
 * code-200 reply is parsed into a LoginModel and handled on the main thread: the user is saved,
 * polling stops, and login, refresh, VIP and, when fromMaskLogin is set, mask-hiding events are
 * posted. A volatile handledLogins counter keeps overlapping replies from being handled twice, and
 * after maxCheckTimes ticks a MaxTimeEvent ends polling.
 */
package com.qy.kktv.home.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.qy.kktv.home.KkApplication;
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

public class MaskLoginChecker extends BaseManager {

    private static MaskLoginChecker instance = new MaskLoginChecker();
    private Timer timer=new Timer();
    private TimerTask timerTask=null;
    private int loginCheckCount=1;
    private boolean payLogin=false;
    private boolean fromMaskLogin=false;
    private Handler mainHandler;
    /**
     * Tick 1 raises loginCheckCount to 2; polls run through count 100, so 99 requests, and the
     * tick reaching 101 posts MaxTimeEvent and stops.
     */
    private int maxCheckTimes =100;
    /** Raised by each handled login, so requests sent before it cannot report it again. */
    private volatile int handledLogins = 0;
    private MaskLoginChecker() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MaskLoginChecker getInstance() {
        return instance;
    }


    public void beginChecker(String qrCodeId){
        // Cancels a previous run so only one timer polls; stop also resets loginCheckCount, which
        // is set again here.
        stop();
        loginCheckCount=1;
        timerTask=new TimerTask() {
            @Override
            public void run () {
                loginCheckCount++;
                if (loginCheckCount > maxCheckTimes) {
                    EventBus.getDefault().post(new MaxTimeEvent());
                    consoleInfo("max time=break超过最大次数=" + loginCheckCount);
                    stop();
                } else {
                    scanLoginState(qrCodeId);
                }

            }

        };
        timer=new Timer();
        timer.schedule(timerTask,0,1000);
        consoleInfo("beginChecker="+loginCheckCount);

    }

    public boolean isFromMaskLogin() {
        return fromMaskLogin;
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
                    String url=ApiService.encodedValue1+qrCodeId;
                    // payLogin is read when the thread runs, not when the tick fired, so a
                    // setPayLogin call in between changes which URL this request uses.
                    if(payLogin){
                        url= ApiService.encodedValue2+ DeviceUtil.getdiid(KkApplication.get());
                    }
                    String resultStr = HttpRequest.get(url).body();
                    JSONObject obj = new JSONObject(resultStr);
                    int code = obj.getInt("code");
                    if (code == 200) {
                        Gson gson = new Gson();
                        LoginModel model = gson.fromJson(new JSONObject(resultStr).getJSONObject("data").toString(), LoginModel.class);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run () {
                                // Drops this reply when another was handled after this request was
                                // sent: both read 0, the first raises it to 1, this one sees 1 and
                                // returns.
                                if (logins != handledLogins) {
                                    return;
                                }
                                handledLogins++;
                                // Clearing the flag sends later polls back to the QR-code URL.
                                setPayLogin(false);
                                ToastUtils.show("登录成功");
                                UserManager2.getInstance().saveUser(model);
                                EventBus.getDefault().post(new LoginSucEvent());

                                // Stopped before the refresh events are posted, so subscribers
                                // reacting to them find the timer already cancelled.
                                stop();
                                EventBus.getDefault().post(new FreshUserEvent());
                                if(model.getVipUser()){
                                    EventBus.getDefault().post(new FreshVipChange());
                                    PayStateManager.getInstance().setVipUser(true);
                                }
                                // Set only through setFromMaskLogin and never cleared here, so it
                                // stays on for later logins until reset.
                                if(fromMaskLogin){
                                    EventBus.getDefault().post(new HideLoginMaskEvent());
                                }
                            }
                        });

                    }
                }catch (Exception ex){
                    consoleInfo("failt to scanLoginState="+ Log.getStackTraceString(ex));
                }
            }
        }).start();
    }

    public void setFromMaskLogin(boolean fromMaskLogin) {
        this.fromMaskLogin = fromMaskLogin;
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
            consoleInfo("执行stop 检查登录="+loginCheckCount);
            timerTask=null;
            timer=null;
            loginCheckCount=1;
        }
    }
}
