/*
 * Fragment that hosts the SetPopupWindowViewKk settings view. It feeds the view the live
 * presenter's streams, the current stream position and the two picture URLs. It registers itself
 * with ChannelMenuTimer when its view is built and each time it is shown again, reloading data
 * then so the view matches the current stream. Data is first read in onCreateView, so setPictUrl
 * must be called before the view is created for the URLs to appear on first show.
 */
package com.qy.kktv.home.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qy.kktv.R;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.settings.SetPopupWindowViewKk;
import com.qy.kktv.home.view.ChannelMenuTimer;
import com.qy.kktv.BaseActivity;
import com.qy.kktv.BaseFragment;

import java.util.List;

public class SetPopupDialog extends BaseFragment{

    public static final String TAG = "xxd";
    private SetPopupWindowViewKk mView;
    private View mParent;
    private String qqUrl;
    private String weChatUrl;
    private LivePresenter livePresenter;
    private List<KkVideoStream> liveStreams;
    private int curPosition;
    private boolean isInit = true;

    /** For the system, which makes the fragment anew after a configuration change or restore. */
    public SetPopupDialog() {
    }

    public SetPopupDialog(LivePresenter livePresenter) {
        this.livePresenter = livePresenter;
    }

    public static SetPopupDialog newInstance(LivePresenter livePresenter) {
        return new SetPopupDialog(livePresenter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.dialog_settings, container, false);
        ChannelMenuTimer.getInstance().setMenu(this);
        initView();
        initData();
        return mParent;
    }

    protected void initView() {
        mView = mParent.findViewById(R.id.settings);
        mView.setFragmentManager(this);
    }

    protected void initData() {
        // With the no-argument constructor, the presenter is taken from the host activity, which
        // must then be a BaseActivity.
        if (livePresenter == null) livePresenter = ((BaseActivity) getActivity()).getLivePresenter();
        liveStreams = livePresenter.getStreams();
        curPosition = livePresenter.getCurStreamPosition();
        mView.setStreams(liveStreams, curPosition);
        mView.setPictureUrl(qqUrl, weChatUrl);
        // Selects the first left-hand entry on every load, so each showing starts at the top.
        mView.changeLeftChild(0);
    }

    public void setPictUrl(String qqUrl, String weChatUrl) {
        this.qqUrl = qqUrl;
        this.weChatUrl = weChatUrl;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume sets focus; later showings get focus from onHiddenChanged instead.
        if (isInit) {
            if (null != mView) mView.initFocus();
        }
        isInit = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (null != mView) {
                mView.initFocus();
                ChannelMenuTimer.getInstance().setMenu(this);
                ChannelMenuTimer.getInstance().resetTimer();
                initData();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mView) mView.onDestroy();
    }
}
