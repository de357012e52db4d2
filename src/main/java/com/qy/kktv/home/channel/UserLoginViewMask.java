/*
 * A FrameLayout overlay showing a login QR code. It inflates its layout on construction; whenever
 * it becomes visible it loads a configured background and starts a looping scan-line animation,
 * and when hidden it stops the shared MaskLoginChecker and the animation. requestLoginCode fetches
 * login data on a background thread, parses the JSON into WeixinModel with Gson, then on the main
 * thread renders the URL as a QR bitmap and, if the mask is still shown, starts the checker with
 * the ticket. The FragmentManager and TimeHideListener are only stored and returned here.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.qy.kktv.R;
import com.qy.kktv.home.d.WeixinModel;
import com.qy.kktv.home.utils.MaskLoginChecker;
import com.qy.kktv.home.utils.QrCodeUtils;
import com.qy.kktv.home.view.TimeHideListener;

import unnamed.LoginRepository;
import unnamed.PyConfigManager;

public class UserLoginViewMask extends FrameLayout {

    /**
     * Written on the worker thread in requestLoginCode and read back in the runnable it posts to
     * the main thread.
     */
    private WeixinModel loginModel;
    private ImageView qrImageView;
    /**
     * Bound to the main looper so network results can be applied to views from the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * A shared singleton, so stopping it here also stops any check another caller started.
     */
    private MaskLoginChecker ticketChecker = MaskLoginChecker.getInstance();

    private FragmentManager fragmentManager;
    private View loginView;
    /**
     * 倒计时消失的监听事件
     */
    private TimeHideListener dismissTime;
    private Animation animation;
    private ImageView scanImageView;


    /**
     * The two shorter constructors chain to the three-argument one, which sets context before
     * initView inflates the layout; the later reassignments store the same object again.
     */
    public UserLoginViewMask(Context context) {
        this(context, null);
        this.context = context;
    }

    public UserLoginViewMask(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public UserLoginViewMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot false and then added, so the layout's own params are applied
        // when it is added to this FrameLayout.
        loginView = LayoutInflater.from(context).inflate(R.layout.layout_user_login_mask, this, false);
        addView(loginView);
        qrImageView = loginView.findViewById(R.id.qr_login_image);
        scanImageView = loginView.findViewById(R.id.scan_line_img);
    }

    // 加载背景图片
    private void loadBgImage() {
        if (loginView == null) {
            return;
        }

        // Only a non-empty vpLoginBg is loaded; otherwise the view keeps the background from its
        // layout.
        if (PyConfigManager.getInstance().readUIConfig(getContext()) != null) {
            String vpLoginBg = PyConfigManager.getInstance().readUIConfig(getContext()).getVpLoginBg();
            if (!TextUtils.isEmpty(vpLoginBg)) {
                // 添加背景缓存
                PyConfigManager.getInstance().loadBgViewCache(loginView, vpLoginBg);
            }
        }
    }

    private void loadScanAnimation() {
        if (scanImageView == null) {
            return;
        }
        scanImageView.setVisibility(VISIBLE);
        // X stays fixed while Y moves from 0 to 70% of the parent's height; with a linear
        // interpolator, 1500 ms duration and infinite RESTART, the line sweeps down and jumps back
        // to the top every 1.5 seconds.
        animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.7f);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setFillEnabled(true);
        // With fillAfter false the line is not held at its last position once the animation ends
        // or is cancelled.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanImageView.startAnimation(animation);
    }

    /**
     * Hides the scan line as well as stopping it; loadScanAnimation makes it visible again and
     * builds a new animation each time.
     */
    private void stopAnimation() {
        if (scanImageView != null) {
            scanImageView.clearAnimation();
            scanImageView.setVisibility(GONE);
        }
        if (animation != null) {
            animation.cancel();
        }
    }

    public TimeHideListener getDimissTime() {
        return dismissTime;
    }


    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            loadBgImage();
            loadScanAnimation();
        } else {
            if (ticketChecker != null) {
                ticketChecker.stop();
            }
            stopAnimation();
        }
    }

    public void requestLoginCode() {
        // A new thread is started on every call; any exception from the fetch or the parse is
        // caught and dropped, leaving the current QR image in place.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestLoginCode = LoginRepository.getInstance().getRequestLoginCode(getContext());
                    loginModel = new Gson().fromJson(requestLoginCode, WeixinModel.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loginModel != null && !TextUtils.isEmpty(loginModel.getUrl())) {
                                // The QR bitmap is sized from the image view's declared layout
                                // width, so that width must be a fixed value rather than a match
                                // or wrap constant.
                                int width = qrImageView.getLayoutParams().width;
                                Bitmap bitmap = QrCodeUtils.createQRCode(loginModel.getUrl(), width, 0);
                                if (bitmap != null) {
                                    qrImageView.setImageBitmap(bitmap);
                                    qrImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Order: stop, mark as coming from the mask, then begin with
                                    // this response's ticket. The checker starts only after a QR
                                    // bitmap is actually shown, and only while the mask is still
                                    // shown: a hide before the response has already stopped it.
                                    if (isShown()) {
                                        ticketChecker.stop();
                                        ticketChecker.setFromMaskLogin(true);
                                        ticketChecker.beginChecker(loginModel.getTicket());
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    public void setDimissTime(TimeHideListener dismissTime) {
        this.dismissTime = dismissTime;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
