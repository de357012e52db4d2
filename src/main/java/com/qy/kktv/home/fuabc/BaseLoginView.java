/*
 * Drives a QR-code login panel inside a given parent view. It looks up the panel's child views,
 * builds a NewLoginPresenter with a QR size taken from a dimension resource, and then serves as
 * the INewLoginView that the presenter calls back. On the first show since the last hide, show
 * schedules the scan-line animation and asks the presenter to display; hide undoes that and
 * cancels pending work. Presenter callbacks switch between the QR image and a state row with an
 * icon and tip text, and failures can schedule a delayed QR refresh, limited by a retry count.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.utils.DeviceConfig;
import com.qy.kktv.home.utils.ImageLoader;
import com.qy.kktv.home.utils.LoginSuccess;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.StringUtils;

import java.util.Map;

public class BaseLoginView extends ILoginView implements INewLoginView {

    /**
     * Message code that handleMessage turns into a scan-animation start; any other code goes to
     * the default handling.
     */
    private static final int MSG_SCAN_QR = 1;

    private Context mContext;
    private View mParent;

    private ImageView mQrBgIv;
    private FrameLayout mFrameQrContainer;
    private ImageView mQrIv;

    private LinearLayout mLoginStateLinear;
    private ImageView mLoginStateIv;
    private TextView mLoginStateTipTv;

    private ImageView mQrScanIv;

    private Animation mScanQRAnimation;

    /**
     * Holds a string resource id, passed to setText(int) when login fails.
     */
    private int mLoginFail;
    /**
     * Holds a string resource id, passed to setText(int) when the QR becomes invalid.
     */
    private int mQrInvalid;

    private NewLoginPresenter mLoginPresenter;

    /**
     * True between show and hide; it decides whether show calls display again and whether a
     * failure may schedule a refresh.
     */
    private boolean mIsShow = false;

    /**
     * Created once and reused, so hide can remove every pending post of this one instance.
     */
    private Runnable mRefreshQr;

    /**
     * Counts failures that tried to schedule a refresh; nothing in this class resets it, so the
     * cap holds over the view's whole life.
     */
    private int mRetryTimes;
    private int mTotalRetryTimes = 2;

    private String mLocation = "";

    private int mLoginType = DeviceConfig.LOGIN_TYPE_WX;

    private Handler mHandler;

    public BaseLoginView(Context context, View parent,
                         int totalRetryTimes,
                         int loginFail,
                         int qrInvalid) {
        mContext = context;
        mParent = parent;
        mLoginFail = loginFail;
        mQrInvalid = qrInvalid;
        // Bound to the main looper, so scan messages are handled on the UI thread whichever thread
        // builds this view.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SCAN_QR) {
                    scanQrAnimation();
                } else {
                    super.handleMessage(msg);
                }
            }
        };

        mTotalRetryTimes = totalRetryTimes;

        mQrBgIv = mParent.findViewById(R.id.iv_member_login_qr_bg);
        mFrameQrContainer = mParent.findViewById(R.id.frame_member_login_container);
        mQrIv = mParent.findViewById(R.id.iv_member_login_qr);
        mLoginStateLinear = mParent.findViewById(R.id.linear_member_login_state);
        mLoginStateIv = mParent.findViewById(R.id.iv_member_login_state);
        mLoginStateTipTv = mParent.findViewById(R.id.tv_member_login_state_tip);
        mQrScanIv = mParent.findViewById(R.id.iv_qr_scan);
        // The dp_3 dimension is truncated to whole pixels and added as extra line spacing, with
        // the multiplier left at 1.
        int line = (int) mParent.getResources().getDimension(R.dimen.dp_3);
        mLoginStateTipTv.setLineSpacing(line, 1);


        mLoginPresenter = new NewLoginPresenter();
        int loginQrSize = (int) mParent.getResources().getDimension(R.dimen.dp_133);
        // Registers this view with the presenter, so its results arrive through updateQr,
        // loginSuccess, loginFail, qrInvalid and wxFail.
        mLoginPresenter.init(this, loginQrSize, false);

        setLoginType(DeviceConfig.LOGIN_TYPE_WX);
    }

    public boolean isShow() {
        return mIsShow;
    }

    //登录页面显示
    public void show(DataChannel channel, String location) {
        mLocation = location;
        loadPic();

        // The type is always LOGIN_TYPE_WX here and setLoginType is private, so init stays false unless
        // mLoginType was changed some other way.
        int loginType = DeviceConfig.LOGIN_TYPE_WX;
        boolean init = loginType != mLoginType;
        setLoginType(loginType);
        animation(init);

        mParent.setVisibility(View.VISIBLE);
        // Skipped on a repeated show while already visible, so the presenter is not asked to
        // display twice and no second scan message is queued.
        if (!mIsShow) {
            sendScanQr();
            mLoginPresenter.display(mLocation, channel);
        }
        // Uses the QR extra cached by LoginManager, which may be null before any QR has been
        // fetched.
        refreshContentTip(LoginManager.getInstance().getQRInfo(mLoginType));
        mIsShow = true;
    }

    //登录页面隐藏
    public void hide() {
        mParent.setVisibility(View.GONE);
        // A pending refresh or scan start belongs to this showing; the next show starts its own.
        if (mRefreshQr != null) {
            mParent.removeCallbacks(mRefreshQr);
        }
        stopScanQrAnimation();
        // The mIsShow guard pairs the presenter's hide with an earlier display, so repeated hide calls
        // reach the presenter once.
        if (mIsShow && mLoginPresenter != null) {
            mLoginPresenter.hide();
        }
        mIsShow = false;
    }

    /**
     * Called by the presenter with a new QR; showing it also hides any earlier success or failure
     * row.
     */
    public void updateQr(Bitmap bitmap, Map<String, String> extra) {
        showQr(bitmap);
        refreshContentTip(extra);
    }

    /**
     * Turns the "title" entry from HTML into plain text, e.g. "<b>Scan</b>" becomes "Scan"; a null
     * map leaves the text empty.
     */
    private void refreshContentTip(Map<String, String> extra) {
        String contentTip = "";
        if (extra != null) {
            contentTip = extra.get("title");
            if (!StringUtils.isBlank(contentTip)) {
                Spanned spanned = Html.fromHtml(contentTip);
                contentTip = spanned.toString();
            }
        }
        StringUtils.isBlank(contentTip);
    }

    @Override
    public void hideAll() {

    }

    @Override
    public void loginSuccess() {
        showLoginSuccess();
    }

    @Override
    public void loginFail() {
        showLoginFail();
        // The fail tip is shown first, then an automatic refresh may be queued.
        delayRefreshQr();
    }

    @Override
    public void qrInvalid() {
        showQrInvalid();
    }

    @Override
    public void wxFail(int status, String errMsg) {
        showWxFail(status, errMsg);
        delayRefreshQr();
    }

    /**
     * Returns early while hidden or while the QR container frame is visible. The counter is raised
     * before the check: with a total of 2, the first two failures queue a refresh and the third
     * does not.
     */
    private void delayRefreshQr() {
        if (!mIsShow || mFrameQrContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        if (++mRetryTimes > mTotalRetryTimes) {
            return;
        }
        if (mRefreshQr == null) {
            mRefreshQr = new Runnable() {
                @Override
                public void run() {
                    mLoginPresenter.refresh();
                }
            };
        }
        // Refreshes through the presenter after 3000 ms. Posting the same runnable twice queues
        // two runs, and removeCallbacks in hide drops both.
        mParent.postDelayed(mRefreshQr, 3000);
    }

    private void showWxFail(int status, String errMsg) {
        //WX请求二维码失败
        hideQr();
        mLoginStateIv.setImageResource(R.mipmap.ic_fail);
        // A blank message falls back to the generic invalid text; otherwise status and message are
        // joined, e.g. 500 and "timeout" give "500: timeout".
        if (StringUtils.isBlank(errMsg)) {
            mLoginStateTipTv.setText(R.string.qr_invalid);
        } else {
            mLoginStateTipTv.setText(String.format("%s: %s", status, errMsg));
        }
        mLoginStateLinear.setVisibility(View.VISIBLE);
    }

    private void showLoginFail() {
        //显示登录失败
        hideQr();
        mLoginStateIv.setImageResource(R.mipmap.ic_fail);
        mLoginStateTipTv.setText(mLoginFail);
        mLoginStateLinear.setVisibility(View.VISIBLE);
    }

    private void showLoginSuccess() {
        hideQr();
        mLoginStateIv.setImageResource(R.mipmap.ic_success);
        mLoginStateTipTv.setText(R.string.login_ad_success);
        mLoginStateLinear.setVisibility(View.VISIBLE);
        // The outer listener comes from ILoginView.setLoginListener. The RxBus event is posted
        // whether or not one is set.
        if (mLoginListener != null) {
            mLoginListener.onSuccess();
        }
        RxBus.getDefault().post(new LoginSuccess());
    }

    private void showQrInvalid() {
        hideQr();
        mLoginStateIv.setImageResource(R.mipmap.ic_fail);
        mLoginStateTipTv.setText(mQrInvalid);
        mLoginStateLinear.setVisibility(View.VISIBLE);
    }

    private void showQr(Bitmap bitmap) {
        mQrIv.setImageBitmap(bitmap);
        // The QR image and the state row take turns: the show* state methods hide the QR, and
        // showQr hides the row.
        mLoginStateLinear.setVisibility(View.GONE);
        mQrIv.setVisibility(View.VISIBLE);
    }

    private void hideQr() {
        mQrIv.setVisibility(View.GONE);
    }


    /**
     * Reports focus as taken without asking any child view for focus.
     */
    @Override
    public boolean requestFocus() {
        return true;
    }

    @Override
    public int getLoginType() {
        return mLoginType;
    }

    private void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    private void loadPic() {
        ImageLoader.displayImage(mContext, R.mipmap.ic_scan_qr, mQrScanIv);
        ImageLoader.displayImage(mContext, R.mipmap.bg_big_login_qr, mQrBgIv);
    }

    private void animation(boolean init) {
    }

    public void refreshQrCode() {
        mLoginPresenter.refresh();
    }

    private void click() {
        // An outer click listener that returns true consumes the click and skips the refresh.
        if (mClickListener != null && mClickListener.onClick()) {
            return;
        }
        mLoginPresenter.refresh();
    }

    private void sendScanQr() {
        // The scan line starts 1500 ms after show; a hide before then removes the message, so it
        // never starts.
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_QR, 1500);
    }

    private void scanQrAnimation() {

        // Loaded once and reused; its end listener hides the scan image, which is made visible
        // again before each start.
        if (mScanQRAnimation == null) {
            mScanQRAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scan_translation);
            mScanQRAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mQrScanIv.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mQrScanIv.setVisibility(View.VISIBLE);
        mQrScanIv.startAnimation(mScanQRAnimation);
    }

    private void stopScanQrAnimation() {
        // Drops a scan start that is still pending, then stops any running animation and hides the
        // scan image.
        mHandler.removeMessages(MSG_SCAN_QR);
        if (mScanQRAnimation != null) {
            mScanQRAnimation.cancel();
        }
        mQrScanIv.clearAnimation();
        mQrScanIv.setVisibility(View.GONE);
    }
}
