/*
 * Full-screen dialog that starts a local HTTP upload server and shows its address as text and as a
 * QR code, so another device on the network can send a self-built channel file. A background
 * thread picks the port, posts showSelfBuildUrl to the UI, then creates and starts
 * WifiUploadServer. A successful upload is parsed and stored by CustomReadUtils. If it contains
 * channels, UpdateSelfBuild is posted on RxBus and the dialog closes. The port field is written by
 * that thread and read when the URL is built, and onDismiss stops the server.
 */
package com.qy.kktv.home.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.BaseActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.utils.CustomReadUtils;
import com.qy.kktv.home.utils.OnStatusUpdateListener;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.WifiUploadServer;
import com.qy.kktv.home.utils.QrCodeUtils;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class SelfTipDialog extends BaseDialogFragment {

    public static String TAG = "SelfTipDialog";

    private ImageView imQrcode;
    /**
     * Null until the server thread creates it, and null again after a failed start or after
     * dismissal.
     */
    private WifiUploadServer mHttpd;
    /**
     * Starting point for the free-port search; once startHttpServer's loop ends, it holds the port
     * the server uses.
     */
    private int port = 12168;
    private BaseActivity activity;

    public static SelfTipDialog newInstance() {
        SelfTipDialog dialog = new SelfTipDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return dialog;
    }

    public static String getLocalIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_self_tip;
    }

    @Override
    protected void initView() {
        imQrcode = getViewById(R.id.qrcode);
        startHttpServer();
        // Any touch on the root view closes the dialog, which stops the server in onDismiss.
        // Returning false leaves the event unconsumed.
        mParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissAllowingStateLoss();
                return false;
            }
        });
    }

    /**
     * Shows the upload URL and its QR; the server thread posts it once it has chosen the port.
     */
    private void showSelfBuildUrl() {
        String url = getSelfBuildUrl();
        TextView tvTip = getViewById(R.id.tv_tip);
        if (null != tvTip && !TextUtils.isEmpty(url)) {
            tvTip.setText(String.format(getResources().getString(R.string.self_tip2_bottom), url));
        }
        // The QR code's side length comes from the dp_143 dimension, converted to pixels.
        Bitmap bitmap = QrCodeUtils.createQRCode(url, (int) getResources().getDimension(R.dimen.dp_143), 0);
        imQrcode.setImageBitmap(bitmap);
    }

    private void startHttpServer() {
        new Thread() {
            @Override
            public void run() {
                // Find the first free port starting from the default one
                while (!WifiUploadServer.isPortAvailable(port)) {
                    // If isPortAvailable rejects 12168 and 12169, the loop ends with port at
                    // 12170.
                    port++;
                }
                // The URL is posted only after the loop has fixed the port, and before the server
                // exists. Posting runs showSelfBuildUrl on the UI thread, which view access
                // requires.
                mParent.post(() -> showSelfBuildUrl());

                mHttpd = new WifiUploadServer(port, mContext);
                mHttpd.setOnStatusUpdateListener(new OnStatusUpdateListener() {
                    @Override
                    public void onUploadingFile(File file, boolean success) {
                        // Failed uploads are dropped with no message.
                        if (!success) {
                            return;
                        }
                        try {
                            SelfBeanData readChannels = CustomReadUtils.readChannels(file);
                            CustomReadUtils.refreshCustomChannels(mContext, readChannels.getData());
                            // Toasts and dismissal need the UI thread through an activity. Without
                            // a BaseActivity context, the channels are still stored but the user
                            // gets no feedback and no UpdateSelfBuild event is posted.
                            if (mContext instanceof BaseActivity) {
                                activity = (BaseActivity) mContext;
                            }
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty channel list reports failure and keeps the dialog
                                    // and server open for another upload.
                                    if (readChannels == null || readChannels.getData() == null || readChannels.getData().isEmpty()) {
                                        ToastUtils.show("获取自建数据失败");
                                    } else {
                                        ToastUtils.show("自建数据成功");
                                        dismissAllowingStateLoss();
                                        RxBus.getDefault().post(new UpdateSelfBuild());
                                    }

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onDownloadingFile(File file, boolean success) {
                    }

                    @Override
                    public void onUploadingProgressUpdate(int progress) {
                    }
                });

                try {
                    mHttpd.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing it keeps onDismiss from calling stop on a server whose start
                    // failed.
                    mHttpd = null;
                }
            }
        }.start();
    }

    public String getSelfBuildUrl() {
        return "http://" + getLocalIP() + ":" + port;
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mHttpd != null) {
            mHttpd.stop();
            mHttpd = null;
        }
    }
}
