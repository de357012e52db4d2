package com.qy.kktv.home.offline;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.presenter.LivePresenter;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The "channel off air" screen for the channel that is playing.
 */
public class OfflineView extends FrameLayout {

    public OfflineView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        DataChannel channel = LivePresenter.getCurrentPlayChannel();
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(28);
        text.setText((channel != null ? channel.getChannelName() + "  " : "") + "该频道暂时停播");
        addView(text, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
    }
}
