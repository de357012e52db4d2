/*
 * Full-screen reminder dialog. The reminder receiver fills it through initAttentionData and then
 * shows it. Watch broadcasts the content's channel id to the live screen. Both buttons dismiss the
 * dialog.
 */
package com.qy.kktv.home.yh;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.qy.kktv.R;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.dialog.BaseDialogFragment;

/**
 * Appointment reminder: when an appointed programme starts, offers to switch to its channel. The
 * switch goes through the "play_data" broadcast that LiveActivity plays by channel id.
 */
public class YhDialog extends BaseDialogFragment implements View.OnClickListener {

    private String mChannelName;
    private YhContent mContent;

    public static YhDialog newInstance() {
        YhDialog yhDialog = new YhDialog();
        // The full-screen theme makes the reminder cover the live picture.
        yhDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return yhDialog;
    }

    /**
     * content may be null (no programme in the broadcast); then only the channel name shows.
     */
    public void initAttentionData(String channelName, YhContent content) {
        mChannelName = channelName;
        mContent = content;
        // one instance serves every reminder: a showing dialog takes the new text at once
        if (mParent != null) {
            showAttention();
        }
    }

    /**
     * Shown without a state check, as the reminder may come while the screen is paused; a dialog
     * already showing is not added twice.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        showSelf(manager, tag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_yh_dialog;
    }

    @Override
    protected void initView() {
        getViewById(R.id.btn_yh_cancel).setOnClickListener(this);
        View watchButton = getViewById(R.id.btn_yh_watch);
        watchButton.setOnClickListener(this);
        // Focus starts on Watch, so pressing OK right away switches channel.
        watchButton.requestFocus();
    }

    @Override
    protected void initData() {
        showAttention();
    }

    private void showAttention() {
        TextView tipView = getViewById(R.id.tv_yh_tip);
        String title = mContent == null ? "" : mContent.getTitle();
        // A null name or title is filled in as an empty string rather than left out.
        tipView.setText(mContext.getString(R.string.yh_dialog_tip, mChannelName == null ? "" : mChannelName, title));
    }

    @Override
    public void onClick(View v) {
        // With no content there is no channel to play, so Watch only closes the dialog.
        if (v.getId() == R.id.btn_yh_watch && mContent != null) {
            Intent intent = new Intent("com.belvodex.base.action.play_data");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("channelId", mContent.getChannelId());
            mContext.sendBroadcast(intent);
        }
        // The state-loss variant avoids a crash when the click arrives after the host saved its
        // state.
        dismissAllowingStateLoss();
    }
}
