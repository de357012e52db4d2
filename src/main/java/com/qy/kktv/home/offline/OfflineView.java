/*
 * Builds in code a black full-screen notice for the channel playing when the view is created. The
 * text appears at once. If a picture address is configured, ImageLoader loads the picture, and its
 * callback swaps the picture in for the text.
 */
package com.qy.kktv.home.offline;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.kktv.home.config.ConfigManager;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.ImageLoader;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The "channel off air" screen for the channel that is playing: the server's offline picture
 * (ConfigManager.getOfflinePic, through ImageLoader), or a text while there is none.
 */
public class OfflineView extends FrameLayout {

    public OfflineView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Read once at construction; a later channel change does not update this view.
        DataChannel channel = LivePresenter.getCurrentPlayChannel();
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(28);
        // Without a playing channel, only the fixed message is shown, with no name prefix.
        text.setText((channel != null ? channel.getChannelName() + "  " : "") + "该频道暂时停播");
        addView(text, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        ImageView picView = new ImageView(context);
        picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until a picture arrives, so the text shows in the meantime.
        picView.setVisibility(View.GONE);
        addView(picView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        String picUrl = ConfigManager.getInstance().getOfflinePic();
        // With a null or empty address, the text stays and no load is started.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        // The swap happens only in the callback, so the text stays if the picture never loads.
        ImageLoader.displayImage(picUrl, picView, () -> {
            picView.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        });
    }
}
