/*
 * Shows a payment dialog with a vertical grid of products fetched from the server, a QR code and a
 * 40-second countdown that dismisses it. Network calls run on plain background threads and post
 * their results to a main-looper handler, which updates the views. When the user is logged out,
 * focusing a product fetches a login QR code and starts LoginChecker polling on its ticket. When
 * logged in, it fetches a pay code for that product and starts PayCodeChecker polling on its trade
 * number. EventBus events for login success, pay success, max time and VIP change reload the code
 * or close the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.BottomLoginSuccess;
import com.qy.kktv.home.d.EventCheckBottomEvent;
import com.qy.kktv.home.d.FreshVipChange;
import com.qy.kktv.home.d.MaxTimeEvent;
import com.qy.kktv.home.d.PayBean;
import com.qy.kktv.home.d.PayCodeModel;
import com.qy.kktv.home.d.PaySuccessEvent;
import com.qy.kktv.home.d.WeixinModel;
import com.qy.kktv.home.dialog.BaseDialogFragment;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;
import com.qy.kktv.home.utils.DeviceUtil;
import com.github.kevinsawicki.http.HttpRequest;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.LoginChecker;
import com.qy.kktv.home.utils.PayCodeChecker;
import com.qy.kktv.home.utils.QrCodeUtils;
import com.qy.kktv.home.utils.UserManager2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PayQrDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private VerticalGridView rv_money;
    private PayCardPresenter adapter;
    private Button payButton;
    private ImageView qrCodeView;
    private TextView payInfoText;
    private TextView tv_bottom;
    private TextView tv_time;
    private WeixinModel weixinModel;

    /**
     * Null until showCountTimer runs, and set back to null when the countdown finishes.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Background threads post view updates through this handler, because Android views may only be
     * touched on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Started with each new login ticket in getLoginCode and stopped by cancelScan.
     */
    private LoginChecker loginChecker = LoginChecker.getInstance();

    /**
     * Started with each order's trade number in loadPayView and stopped by cancelScan.
     */
    private PayCodeChecker payCodeChecker = PayCodeChecker.getInstance();

    /**
     * Set by getLoginCode from the login state it finds, and cleared by FreshVipChange. It is
     * passed to the checkers through setPayLogin and setFromNotLogin.
     */
    private boolean fromLogin = false;

    /**
     * Counts the pay-code requests; only the latest one's response is shown and polled.
     */
    private int payCodeRequest = 0;


    /**
     * Only cancels the timer. The field keeps its reference, so calling this again cancels the
     * same timer again.
     */
    private void countCancel() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
    
    /**
     * Builds the URL from the encodedValue4 base plus the device id, and parses the response's
     * data object into WeixinModel. Any failure, such as a missing data object, is swallowed and
     * the previous QR image stays.
     */
    private void getLoginCode() {
        new Thread(() -> {
            try {
                String url = ApiService.encodedValue4 + DeviceUtil.getdiid(getContext());
                boolean loginOk = UserManager2.getInstance().isLogin();
                if (!loginOk) {
                    fromLogin=true;
                } else {
                    fromLogin=false;
                }
                LogUtil.console("getLoginCodelogin=" + url);
                String body = HttpRequest.get(url).body();
                LogUtil.console("body=" + body);
                JSONObject obj = new JSONObject(body);
                String dataJson = obj.getJSONObject("data").toString();
                Gson gson = new Gson();
                weixinModel = gson.fromJson(dataJson, WeixinModel.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the size from the layout params rather than the measured width, so
                        // a size is available even before layout.
                        int w = qrCodeView.getLayoutParams().width;
                        Bitmap qrCode = QrCodeUtils.createQRCode(weixinModel.getUrl(), w, 0);
                        if (qrCode != null) {
                            qrCodeView.setImageBitmap(qrCode);
                            qrCodeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Stops the previous login poll before starting one with the new
                            // ticket, so only the latest ticket is checked.
                            loginChecker.stop();
                            loginChecker.setPayLogin(fromLogin);
                            loginChecker.beginChecker(weixinModel.getTicket());
                        }
                    }
                });
            } catch (Exception e) {
            }

        }).start();

    }

    /**
     * Builds the grid and wires focus and key handling. It then loads pay info for the selected
     * position, falling back to 0 when the grid reports -1 (no selection).
     */
    private void loadData(List<PayBean> data) {
        adapter = new PayCardPresenter(KkApplication.get(), true);
        adapter.setHeightItem(true);
        adapter.addData(data);
        rv_money.setAdapter(adapter);
        rv_money.setVerticalMargin(0);
        rv_money.setHorizontalMargin(0);

        adapter.setOnItemViewFocusedListener(new OnCustomFocusedListener() {
            @Override
            public void onItemFocusChanged(View view, Presenter.ViewHolder itemViewHolder, Object o, int position, boolean hasFocus) {
                // Highlighting depends on both selection and focus, so it is refreshed on every
                // focus change, including focus loss.
                adapter.updateColor(itemViewHolder, position == rv_money.getSelectedPosition(), hasFocus);
                // Only the selected item gaining focus updates the label and requests a login code
                // or pay code.
                if (hasFocus && position == rv_money.getSelectedPosition()) {
                    freshShowMoneyUi(position);
                    if (!UserManager2.getInstance().isLogin()) {
                        getLoginCode();
                    } else {
                        if (adapter.getItem(position) instanceof PayBean) {
                            loadPayInfo(position);
                        }
                    }
                    
                }
            }
        });

        adapter.setOverstepBorderListener(new OverstepBorderListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder itemViewHolder, int type) {
                // OVERSTEP_LEFT is consumed by returning true, so focus cannot leave the grid that
                // way. Every other direction falls through to false.
                if (type == OverstepBorderListener.OVERSTEP_RIGHT) {
                } else if (type == OverstepBorderListener.OVERSTEP_LEFT) {
                    disFocus();
                    return true;
                }
                return false;
            }
        });
        
        // D-pad up on the pay button moves focus back into the grid. Returning false lets default
        // key handling continue as well.
        payButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        request();
                    }
                }
                return false;
            }
        });
        int position = rv_money.getSelectedPosition();
        if (position < 0)
            position = 0;
        loadPayInfo(position);
    }

    /**
     * Picks the pay code or the login code by login state. If the item is not a PayBean, the cast
     * throws, the exception is swallowed and nothing is requested.
     */
    private void loadPayInfo(int position) {
        try {
            PayBean payBean = (PayBean) adapter.getItem(position);
            boolean loginOk = UserManager2.getInstance().isLogin();
            if (loginOk) {
                getPayCodeView(payBean.getProductId());
            }else {
                getLoginCode();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Polling on the trade number starts before the code is drawn. If QR creation returns null,
     * polling continues while the old image stays.
     */
    private void loadPayView(PayCodeModel model) {
        if (model==null) return;
        int w = qrCodeView.getLayoutParams().width;
        payCodeChecker.setFromNotLogin(fromLogin);
        payCodeChecker.checkPay(model.getOut_trade_no());
        Bitmap qrCode = QrCodeUtils.createQRCode(model.getCode_url(), w, 0);
        if (qrCode != null) {
            qrCodeView.setImageBitmap(qrCode);
            qrCodeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Applies the dialog theme, so creating the dialog through this method rather than the
     * constructor gives it its style.
     */
    public static PayQrDialog newInstance() {
        PayQrDialog fragment = new PayQrDialog();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.PayQrDialogTheme);
        return fragment;
    }

    /**
     * The product name is shown highlighted in colour inside a fixed label. A null bean leaves the
     * previous text unchanged.
     */
    private void showCodeInfo(PayBean payBean) {
        String htmlString = "";
        if (payBean != null) {
            htmlString = "微信扫码支付<font color='#FC3B12'>" + payBean.getProductName() + "</font>";
            Spanned spannedText = Html.fromHtml(htmlString);
            payInfoText.setText(spannedText);
        }
    }

    /**
     * Cancels any running countdown, then counts down from 40 s in 1 s ticks. For example, 12500
     * ms left shows "12 s" because integer division truncates. On finish it posts a sticky
     * EventCheckBottomEvent and dismisses the dialog.
     */
    private void showCountTimer() {
        countCancel();
        countDownTimer = new CountDownTimer(40000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_time.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                EventBus.getDefault().postSticky(new EventCheckBottomEvent());
                dismiss();
            }
        };
        countDownTimer.start();
    }

    public void cancelScan() {
        if (loginChecker != null) {
            loginChecker.stop();
        }
        if (payCodeChecker != null) {
            payCodeChecker.stop();
        }
    }

    /**
     * Unlike the normal dismissal, this also stops both checkers. Both paths clear the bottom-pay
     * flag in PayStateManager.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        cancelScan();
        PayStateManager.getInstance().setShowBottomPay(false);
    }

    /**
     * This path does not call cancelScan, so the event handlers that use it call cancelScan
     * themselves.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        PayStateManager.getInstance().setShowBottomPay(false);
    }

    public void freshShowMoneyUi(int position) {
        PayBean payBean = (PayBean) adapter.getItem(position);
        showCodeInfo(payBean);
    }

    /**
     * The counter is incremented on the caller's thread before the request starts. For example, if
     * focus moves fast and requests 4 and 5 are both in flight, the response to 4 is dropped
     * because payCodeRequest is already 5. Failures are logged with their stack trace.
     */
    public void getPayCodeView(String productId) {
        final int request = ++payCodeRequest;
        new Thread(() -> {
            try {
                String url = ApiService.encodedValue6 + "userId=" + UserManager2.getInstance().getUserId() + "&productId=" + productId + "&from=channel";
                String body = HttpRequest.get(url).body();
                LogUtil.console("getPayCodeView=" + body);
                JSONObject obj = new JSONObject(body);
                String dataJson = obj.getJSONObject("data").toString();
                Gson gson = new Gson();
                PayCodeModel model = gson.fromJson(dataJson, PayCodeModel.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request == payCodeRequest) {
                            loadPayView(model);
                        }
                    }
                });
            } catch (Throwable e) {
                LogUtil.console("fail to getPayCodeView=" + Log.getStackTraceString(e));
            }

        }).start();
    }

    /**
     * Parses the data array into a list on a background thread; Gson needs the TypeToken to know
     * the generic element type. Any failure is swallowed, so loadData never runs and the grid
     * stays empty.
     */
    public void getProducts() {
        new Thread(() -> {
            try {
                String body = HttpRequest.get(ApiService.encodedValue5).body();
                JSONObject obj = new JSONObject(body);
                String dataJson = obj.getJSONArray("data").toString();
                LogUtil.console("getProducts====>" + dataJson);
                Gson gson = new Gson();
                List<PayBean> products = null;
                Type type = new TypeToken<ArrayList<PayBean>>() {
                }.getType();
                products = gson.fromJson(dataJson, type);
                final List<PayBean> datas = products;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(datas);
                    }
                });
            } catch (Throwable e) {
            }

        }).start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pay_qr;
    }


    /**
     * Takes the views from the inflated layout; later methods assume these fields are set.
     */
    @Override
    protected void initView() {
        rv_money = getViewById(R.id.rv_money);
        payButton = getViewById(R.id.pay);
        qrCodeView = getViewById(R.id.imageView);
        tv_bottom = getViewById(R.id.tv_bottom);
        payInfoText = getViewById(R.id.textView);
        tv_time = getViewById(R.id.tv_time);
        rv_money.setVerticalMargin(5);
        payButton.setOnClickListener(this);
    }

    /**
     * The countdown starts at once, whether or not the products load. The bottom text comes from
     * local preferences, with a built-in default.
     */
    @Override
    protected void initData() {
        getProducts();
        String desc = LocalDataPref.getInstance().getString("key_desc_bottom", "开通电视会员，解锁本台+全部会员权益");
        tv_bottom.setText(desc);
        showCountTimer();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.pay) {
        }
    }

    /**
     * The pay button only acts when the host activity is LiveMainActivity, which is asked to show
     * its item.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay) {
            if (getActivity() instanceof LiveMainActivity) {
                ((LiveMainActivity) getActivity()).showItem();
            }
        }
    }

    @Override
    public boolean keyBack(int keyCode) {
        // The event is sticky, so a subscriber that registers later still receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().postSticky(new EventCheckBottomEvent());
        }
        return super.keyBack(keyCode);
    }

    /**
     * Registration is guarded because onStart can run more than once; a second register call would
     * throw in EventBus.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Unregisters and stops both checkers and the countdown, so a stopped dialog neither polls nor
     * receives events.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelScan();
        countCancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BottomLoginSuccess event) {
        cancelScan();
        // After login the pay code is loaded for the selected product, as its label shows.
        loadPayInfo(Math.max(rv_money.getSelectedPosition(), 0));
    }

    /**
     * Pay success and max time share one teardown: the dialog closes without a state check, then
     * polling stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaySuccessEvent event) {
        disFocus();
        dismissAllowingStateLoss();
        cancelScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaxTimeEvent event) {
        disFocus();
        dismissAllowingStateLoss();
        cancelScan();
    }

    /**
     * fromLogin is cleared first. Removing the sticky event keeps it from being redelivered, then
     * the dialog closes and polling stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FreshVipChange event) {
        fromLogin=false;
        EventBus.getDefault().removeStickyEvent(event);
        dismissAllowingStateLoss();
        cancelScan();
    }

    private void disFocus() {
    }

    /**
     * Both branches select and focus the grid. A position of -1 means nothing is selected, so the
     * first product is chosen.
     */
    public void request() {
        int pos = rv_money.getSelectedPosition();
        if (pos == -1) {
            rv_money.setSelectedPosition(0);
            rv_money.requestFocus();
        } else {
            rv_money.setSelectedPosition(pos);
            rv_money.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
