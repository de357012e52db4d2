/*
 * Full-screen dialog where the user types a self-built code and confirms it. The code goes to the
 * server through requestShareCode, which turns each returned entry into a self-built channel
 * stored through LocalDataPref. The confirm button checks the code's length before sending
 * anything. requestDiyData passes dismissAllowingStateLoss as the completion callback, so the
 * dialog closes only after channels are added. requestShareCode is static so other screens can run
 * the same lookup with their own callback.
 */
package com.qy.kktv.home.dialog;

import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.R;
import com.qy.kktv.home.Contants;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.utils.ViewUtils;
import com.qy.kktv.home.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class SelfCodeDialog extends BaseDialogFragment {

    /**
     * Its characters are the only ones the key listener below accepts. It is public and static, so
     * changing it changes what every instance lets the user type.
     */
    public static String CODE_REGULAR = "0000000";

    private EditText et_code;

    /**
     * Limits et_code to the characters of CODE_REGULAR and reports a numeric input type, so the
     * soft keyboard opens in number mode.
     */
    DigitsKeyListener accountDigitsKeyListener = new DigitsKeyListener() {
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        protected char[] getAcceptedChars() {
            return CODE_REGULAR.toCharArray();
        }
    };

    public static SelfCodeDialog newInstance() {
        SelfCodeDialog dialog = new SelfCodeDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_self_code;
    }

    @Override
    protected void initView() {
        et_code = getViewById(R.id.et_code);
        et_code.setGravity(Gravity.CENTER);
        TextView tv_sure = getViewById(R.id.tv_sure);
        et_code.setKeyListener(accountDigitsKeyListener);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a lower bound is checked: "12345" (5 characters) shows the error toast,
                // while 6, 7 or more characters go to the server unchanged.
                if (TextUtils.isEmpty(et_code.getText().toString()) || et_code.getText().toString().length() < 6) {
                    ToastUtils.show("请输入正确的自建码");
                } else {
                    requestDiyData(et_code.getText().toString());
                }
            }
        });
        // Returning false leaves IME actions to the default handling, so the keyboard's action key
        // does not submit; only tv_sure does.
        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        // Clicking the field, for example with OK on a remote, raises the soft keyboard explicitly
        // through ViewUtils.
        et_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showSoftInputFromWindow(et_code);
            }
        });
    }

    private void requestDiyData(String code) {
        // Dismissal is the completion callback, so a failed or empty lookup leaves the dialog open
        // for another try.
        requestShareCode(code, this::dismissAllowingStateLoss);
    }

    /**
     * Posts a share code; the channels it names become self-built channels, then onAdded runs.
     * The channel menu's share-code panel (BuildAddView) adds channels the same way.
     */
    public static void requestShareCode(String code, Runnable onAdded) {
        String json = "{\"code\":\"" + code + "\"}";
        RequestBody requestBody = RequestBody.create(Contants.JSON_MEDIATYPE, json);
        ApiManager.getInstance().requestShare(requestBody)
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // A result of any other type is ignored, with no toast and no callback.
                        if (o instanceof DiyBean) {
                            DiyBean diyBean = (DiyBean) o;
                            // An error code, a null list or an empty list all count as an unknown
                            // code, and onAdded is not run.
                            if (diyBean == null || diyBean.getErrCode() != 0 || diyBean.getData() == null || diyBean.getData().size() <= 0) {
                                ToastUtils.show("查询不到该自建码");
                            } else {
                                List<DiyBean.DataBean> diybeans = diyBean.getData();
                                List<DataChannel> diyChannels = new ArrayList<>();
                                for (DiyBean.DataBean dataBean : diybeans) {
                                    DataChannel channel = new DataChannel();
                                    channel.setChannelName(dataBean.getName());
                                    channel.setId(dataBean.getId());
                                    // Every shared channel is stored as media type 2 and marked
                                    // VIP, whatever the server sent.
                                    channel.setMediaType(2);
                                    channel.setVip(true);
                                    String url = dataBean.getUrl();
                                    List<KkVideoStream> videoStreams = new ArrayList<>();
                                    // A comma-separated url gives one stream per part, so "u1,u2"
                                    // makes two streams. String.split drops trailing empty parts:
                                    // "," yields no parts and the channel gets no streams set,
                                    // while "" yields one empty stream.
                                    String[] videoStreamUrls = url.split(",");
                                    for (int i = 0; i < videoStreamUrls.length; i += 1) {
                                        KkVideoStream videoStream = new KkVideoStream();
                                        videoStream.setUrl(videoStreamUrls[i]);
                                        videoStreams.add(videoStream);
                                    }
                                    if (videoStreams.size() != 0) {
                                        channel.setStreams(videoStreams);
                                    }
                                    diyChannels.add(channel);
                                }
                                if (diyChannels.size() != 0) {
                                    for (DataChannel channel : diyChannels) {
                                        LocalDataPref.getInstance().addSelfChannels(channel);
                                    }
                                }
                                ToastUtils.show("添加成功");
                                onAdded.run();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error in the chain shows the same unknown-code toast as an empty
                        // result, so network failures and bad codes look the same to the user.
                        ToastUtils.show("查询不到该自建码");
                    }
                });
    }

    @Override
    protected void initData() {

    }
}
