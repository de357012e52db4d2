/*
 * An abstract leanback ItemBridgeAdapter that owns an ArrayObjectAdapter as its data store and a
 * CustomAdapterListener that tracks view holders and dispatches click, long-click, focus, key and
 * border events. Subclasses supply only the presenter. The constructor attaches the listener and
 * the backing adapter to the bridge, and every listener getter and setter here forwards to that
 * one listener. The data methods change the backing adapter, and the bridge, which observes it,
 * refreshes the bound items.
 */
package com.qy.kktv.home.recyclerview;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;

import com.qy.kktv.home.recyclerview.view.ICustomFocusView;
import com.qy.kktv.home.recyclerview.view.IItemKeyInterface;
import com.qy.kktv.home.recyclerview.view.ISwapView;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OnCustomKeyListener;
import com.qy.kktv.home.recyclerview.view.OnCustomViewClickedListener;
import com.qy.kktv.home.recyclerview.view.OnLongClickedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;

import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter
        extends ItemBridgeAdapter
        implements ICustomFocusView, IItemKeyInterface, ISwapView {

    private static final String TAG = "ItemListAdapter";

    private ArrayObjectAdapter mArrayObjectAdapter;

    private CustomAdapterListener mCustomAdapterListener;

    /**
     * createPresenter runs inside this constructor, before the subclass's own field initializers,
     * so an implementation must not rely on its instance fields.
     */
    public BaseAdapter() {
        mCustomAdapterListener = new CustomAdapterListener();
        mArrayObjectAdapter = new ArrayObjectAdapter(createPresenter());

        setAdapterListener(mCustomAdapterListener);
        setAdapter(mArrayObjectAdapter);
    }

    /**
     * View holder lookups are answered by the listener, which tracks holders as the bridge creates
     * and binds them.
     */
    public List<ViewHolder> getViewHolders() {
        return mCustomAdapterListener.getViewHolders();
    }

    public Presenter.ViewHolder getViewHolder(int pos) {
        return mCustomAdapterListener.getViewHolder(pos);
    }

    public int getPosition(Presenter.ViewHolder holder) {
        return mCustomAdapterListener.getPosition(holder);
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing.
     */
    public Object getItem(int pos) {
        if (pos < 0 || pos >= mArrayObjectAdapter.size()) {
            return null;
        }
        return mArrayObjectAdapter.get(pos);
    }

    /**
     * Uses indexOf, so the match is by equals and the first match wins; returns -1 for null or an
     * absent item.
     */
    public int getPosition(Object item) {
        if (item != null && mArrayObjectAdapter != null) {
            return mArrayObjectAdapter.indexOf(item);
        }
        return -1;
    }

    /**
     * A null collection leaves the current data untouched, while an empty collection clears the
     * list.
     */
    public void setData(Collection data) {
        if (data == null) {
            return;
        }
        mArrayObjectAdapter.clear();
        // Inserting at 0 right after clear puts the items in the collection's iteration order.
        mArrayObjectAdapter.addAll(0, data);
    }

    public void clearData() {
        mArrayObjectAdapter.clear();
    }

    /**
     * Appends after the last item; null or empty input is ignored, so no change notification is
     * sent.
     */
    public void addData(Collection data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        mArrayObjectAdapter.addAll(mArrayObjectAdapter.size(), data);
    }

    public void setKeySpeed(int speed) {
        mCustomAdapterListener.setKeySpeed(speed);
    }

    public void setOnItemViewTouchClickListener(OnCustomViewClickedListener listener) {
        mCustomAdapterListener.setOnItemViewTouchClickListener(listener);
    }

    public OnCustomViewClickedListener getOnItemViewClickedListener() {
        return mCustomAdapterListener.getOnItemViewClickedListener();
    }

    public void setOnItemViewClickedListener(OnCustomViewClickedListener listener) {
        mCustomAdapterListener.setOnItemViewClickedListener(listener);
    }

    public void setOnItemViewLongClickedListener(OnLongClickedListener listener) {
        mCustomAdapterListener.setOnItemViewLongClickedListener(listener);
    }

    public void setOnItemViewFocusedListener(OnCustomFocusedListener l) {
        mCustomAdapterListener.setOnItemViewFocusedListener(l);
    }

    /**
     * The argument is not read; this returns the listener currently held.
     */
    public OnCustomFocusedListener getOnItemViewFocusedListener(OnCustomFocusedListener l) {
        return mCustomAdapterListener.getOnItemViewFocusedListener();
    }

    public void setItemKeyListener(OnCustomKeyListener listener) {
        mCustomAdapterListener.setItemKeyListener(listener);
    }

    /**
     * Like the focus getter, the argument is not read and the stored key listener is returned.
     */
    public OnCustomKeyListener getItemKeyListener(OnCustomKeyListener listener) {
        return mCustomAdapterListener.getItemKeyListener();
    }

    public OverstepBorderListener getOverstepBorderListener() {
        return mCustomAdapterListener.getOverstepBorderListener();
    }

    public void setOverstepBorderListener(OverstepBorderListener listener) {
        mCustomAdapterListener.setOverstepBorderListener(listener);
    }

    /**
     * The proxy is an extra AdapterListener held by the custom listener.
     */
    public AdapterListener getProxy() {
        return mCustomAdapterListener.getProxy();
    }

    public void setProxy(AdapterListener proxy) {
        mCustomAdapterListener.setProxy(proxy);
    }

    protected abstract Presenter createPresenter();

}
