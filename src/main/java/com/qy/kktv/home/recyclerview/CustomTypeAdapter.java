/*
 * Ties a leanback item bridge adapter to an array object adapter it creates itself, and to one
 * CustomAdapterListener that handles all item events. Data methods edit the array adapter, which
 * notifies the bridge and so the RecyclerView. Listener setters and holder lookups pass straight
 * to the shared listener, and subclasses only supply the presenter selector.
 */
package com.qy.kktv.home.recyclerview;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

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

/**
 * Item bridge adapter backed by an {@link ArrayObjectAdapter} whose presenters come from
 * {@link #createPresenter()}; item events are forwarded through a {@link CustomAdapterListener}.
 */
public abstract class CustomTypeAdapter extends ItemBridgeAdapter implements ICustomFocusView, IItemKeyInterface,
        ISwapView {
    private static final String TAG = "ItemListAdapter";

    private ArrayObjectAdapter mArrayObjectAdapter;
    /**
     * Created in the field initialiser so it exists before the constructor registers it; every
     * event setter below writes into this one instance.
     */
    private CustomAdapterListener mCustomAdapterListener = new CustomAdapterListener();

    public CustomTypeAdapter() {
        // createPresenter is called from this constructor, before a subclass's own field
        // initialisers and constructor body have run, so its implementation must not depend on
        // subclass fields.
        mArrayObjectAdapter = new ArrayObjectAdapter(createPresenter());

        this.setAdapterListener(mCustomAdapterListener);
        this.setAdapter(mArrayObjectAdapter);

    }

    public List<ItemBridgeAdapter.ViewHolder> getViewHolders() {
        return mCustomAdapterListener.getViewHolders();
    }

    /**
     * These lookups go through the bound holders, so they return null or -1 for items not bound
     * now, unlike getItem below.
     */
    public Presenter.ViewHolder getViewHolder(int position) {
        return mCustomAdapterListener.getViewHolder(position);
    }

    public int getPosition(Presenter.ViewHolder viewHolder) {
        return mCustomAdapterListener.getPosition(viewHolder);
    }

    /**
     * Reads the backing adapter, so it also works for items that are not bound; indices outside 0
     * to size-1 give null. With three items, getItem(3) returns null.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= mArrayObjectAdapter.size()) {
            return null;
        }
        return mArrayObjectAdapter.get(position);
    }

    /**
     * Returns the array adapter's index, -1 when the object is absent, and -1 as well if the
     * lookup throws.
     */
    public int getPositionObject(Object object) {
        try {
            return mArrayObjectAdapter.indexOf(object);
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Out-of-range positions are ignored instead of raising an exception.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= mArrayObjectAdapter.size()) {
            return;
        }
        mArrayObjectAdapter.removeItems(position, 1);
    }

    /**
     * A null collection leaves the current data untouched, while an empty one clears it; clear and
     * addAll each notify the adapter separately.
     */
    public void setData(Collection data) {
        if (data == null) {
            return;
        }
        mArrayObjectAdapter.clear();
        mArrayObjectAdapter.addAll(0, data);
    }

    public ArrayObjectAdapter getObjectAdapter() {
        return mArrayObjectAdapter;
    }

    public void clearData() {
        mArrayObjectAdapter.clear();
    }

    /**
     * Any exception, such as an index beyond the current size, is swallowed, and the item is
     * simply not added.
     */
    public void addItem(int index, Object object) {
        try {
            mArrayObjectAdapter.add(index, object);
        } catch (Throwable e) {

        }
    }

    public void addData(Collection data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        // Appends at the end; null or empty input sends no change notification.
        mArrayObjectAdapter.addAll(mArrayObjectAdapter.size(), data);
    }

    public void setKeySpeed(int speed) {
        mCustomAdapterListener.setKeySpeed(speed);
    }

    @Override
    public void setOnItemViewTouchClickListener(OnCustomViewClickedListener onCustomViewClickedListener) {
        mCustomAdapterListener.setOnItemViewTouchClickListener(onCustomViewClickedListener);
    }

    public OnCustomViewClickedListener getOnItemViewClickedListener() {
        return mCustomAdapterListener.getOnItemViewClickedListener();
    }

    @Override
    public void setOnItemViewClickedListener(OnCustomViewClickedListener onCustomViewClickedListener) {
        mCustomAdapterListener.setOnItemViewClickedListener(onCustomViewClickedListener);
    }

    @Override
    public void setOnItemViewLongClickedListener(OnLongClickedListener onLongClickedListener) {
        mCustomAdapterListener.setOnItemViewLongClickedListener(onLongClickedListener);
    }

    @Override
    public void setOnItemViewFocusedListener(OnCustomFocusedListener onCustomFocusedListener) {
        mCustomAdapterListener.setOnItemViewFocusedListener(onCustomFocusedListener);
    }

    /**
     * Returns the listener held by the shared listener; the argument is not read.
     */
    public OnCustomFocusedListener getOnItemViewFocusedListener(OnCustomFocusedListener onCustomFocusedListener) {
        return mCustomAdapterListener.getOnItemViewFocusedListener();
    }

    @Override
    public void setItemKeyListener(OnCustomKeyListener onCustomKeyListener) {
        mCustomAdapterListener.setItemKeyListener(onCustomKeyListener);
    }

    /**
     * Like the focus getter above, the argument is ignored.
     */
    public OnCustomKeyListener getItemKeyListener(OnCustomKeyListener onCustomKeyListener) {
        return mCustomAdapterListener.getItemKeyListener();
    }

    public OverstepBorderListener getOverstepBorderListener() {
        return mCustomAdapterListener.getOverstepBorderListener();
    }

    @Override
    public void setOverstepBorderListener(OverstepBorderListener overstepBorderListener) {
        mCustomAdapterListener.setOverstepBorderListener(overstepBorderListener);
    }

    public ItemBridgeAdapter.AdapterListener getProxy() {
        return mCustomAdapterListener.getProxy();
    }

    /**
     * The given listener receives every lifecycle callback after the shared listener's own
     * handling.
     */
    public void setProxy(AdapterListener adapterListener) {
        mCustomAdapterListener.setProxy(adapterListener);
    }

    /**
     * Supplies the selector used for every item; it is called once, from the constructor.
     */
    protected abstract PresenterSelector createPresenter();
}
