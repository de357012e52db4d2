/*
 * Bridges leanback item-adapter callbacks to a set of item-level listeners for a TV list. On each
 * bind it puts touch, click, long-click, focus and key handlers on the presenter view and records
 * the holder. On each unbind it restores the view's own focus listener and drops the holder. The
 * handlers map an event's view back to its holder by scanning that record, then pass the container
 * view, position, presenter holder and item to whichever listener is set. Key handling throttles
 * repeated presses, lets the key listener consume first, then moves D-pad focus inside the parent
 * RecyclerView and reports the edge when no neighbour exists; every lifecycle callback is also
 * forwarded to an optional second adapter listener.
 */
package com.qy.kktv.home.recyclerview;

import android.os.SystemClock;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.home.recyclerview.view.ICustomFocusView;
import com.qy.kktv.home.recyclerview.view.IItemKeyInterface;
import com.qy.kktv.home.recyclerview.view.ISwapView;
import com.qy.kktv.home.recyclerview.view.OnCustomFocusedListener;
import com.qy.kktv.home.recyclerview.view.OnCustomKeyListener;
import com.qy.kktv.home.recyclerview.view.OnCustomViewClickedListener;
import com.qy.kktv.home.recyclerview.view.OnLongClickedListener;
import com.qy.kktv.home.recyclerview.view.OverstepBorderListener;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterListener extends ItemBridgeAdapter.AdapterListener implements ICustomFocusView,
        IItemKeyInterface, ISwapView {
    /**
     * Column count kept for callers through the getter and setter; the no-argument constructor
     * sets it to 1, and the key and focus handling below does not read it.
     */
    private int mNumberOfColumns = 1;
    /**
     * Optional second listener. Each lifecycle callback calls it after super; in bind and unbind
     * it is called after this class has wired or unwired the view.
     */
    private ItemBridgeAdapter.AdapterListener mProxy;

    private OnCustomFocusedListener mOnCustomFocusedListener;
    private OnCustomViewClickedListener mOnCustomViewClickedListener;
    private OnCustomViewClickedListener mOnItemViewTouchClickListener;
    private OnLongClickedListener mOnLongClickedListener;
    private OnCustomKeyListener mOnCustomKeyListener;
    private OverstepBorderListener mOverstepBorderListener;

    /**
     * Holders currently bound, in bind order. onBind adds without duplicates and onUnbind removes,
     * and every lookup by view, presenter holder or position is a linear scan of it.
     * getViewHolders hands out this same list, not a copy.
     */
    private List<ItemBridgeAdapter.ViewHolder> mViewHolders = new ArrayList<>();

    /**
     * Returns the parent of the holder's itemView, which for a holder inside a RecyclerView is
     * that list; a null holder gives null. Every listener receives this as its first argument.
     */
    public static View getContainerView(ItemBridgeAdapter.ViewHolder viewHolder) {
        return viewHolder != null ? (View) viewHolder.itemView.getParent() : null;
    }

    public CustomAdapterListener(int numberOfColumns) {
        this.mNumberOfColumns = numberOfColumns;
    }

    public CustomAdapterListener() {
        this(1);
    }

    /**
     * Minimum milliseconds between handled key-down events; 0 turns throttling off, because the
     * elapsed time is never negative.
     */
    private int mKeySpeed = 0; //按键间隔
    /**
     * Uptime of the last key-down the key listener did not consume; -1 means none yet, so the
     * first press is never throttled.
     */
    private long mLastTime = -1;

    public void setKeySpeed(int keySpeed) {
        this.mKeySpeed = keySpeed;
    }

    /**
     * Returns the live list, so changes made by the caller affect later lookups.
     */
    public List<ItemBridgeAdapter.ViewHolder> getViewHolders() {
        return mViewHolders;
    }

    /**
     * Registers the item view's touch, click, focus and key listeners and tracks the view holder.
     *
     * @param viewHolder The ItemBridgeAdapter.ViewHolder for the item
     */
    @Override
    public void onBind(final ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onBind(viewHolder);
        // Lookups below scan only holders bound right now, so items scrolled out of view yield
        // null or -1. A holder rebound in place (a partial refresh) is already listed.
        if (!mViewHolders.contains(viewHolder)) {
            mViewHolders.add(viewHolder);
        }

        // The listeners go on the presenter's view, not necessarily itemView; handlers find their
        // holder by comparing against this view, so the two must match.
        final View view = viewHolder.getViewHolder().view;
        view.setClickable(true);
        view.setFocusable(true);
        // Being focusable in touch mode means a tap on an unfocused item may only take focus
        // without a click callback; the touch listener still reports such taps on release.
        view.setFocusableInTouchMode(true);
        view.setSelected(true);
        view.setOnTouchListener(mTouchListener);

        view.setOnLongClickListener(mLongClickListener);
        view.setOnClickListener(mClickListener);
        // Wraps whatever focus listener the view already had. The custom listener is notified
        // before the wrapped one, and onUnbind unwraps it, so a recycled view does not pile up
        // wrappers; a view rebound in place has its old wrapper replaced.
        View.OnFocusChangeListener focusListener = view.getOnFocusChangeListener();
        if (focusListener instanceof ProxyOnFocusChangeListener) {
            focusListener = ((ProxyOnFocusChangeListener) focusListener).getProxy();
        }
        view.setOnFocusChangeListener(new ProxyOnFocusChangeListener(focusListener) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Position is read when focus changes, so it reflects the holder's current adapter
                // position.
                if (mOnCustomFocusedListener != null) {
                    mOnCustomFocusedListener.onItemFocusChanged(getContainerView(viewHolder), viewHolder
                            .getViewHolder(), viewHolder.getItem(), viewHolder.getPosition(), hasFocus);
                }
                super.onFocusChange(v, hasFocus);
            }
        });
        view.setOnKeyListener(mKeyListener);

        // Forwarded last, so the second listener sees the view with this class's listeners already
        // set.
        if (mProxy != null) {
            mProxy.onBind(viewHolder);
        }
    }

    /**
     * Matches by presenter holder identity among bound holders; returns -1 when that holder is not
     * bound now.
     */
    public int getPosition(Presenter.ViewHolder vh) {
        if (this.mViewHolders != null && this.mViewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : this.mViewHolders) {
                if (viewHolder != null && viewHolder.getViewHolder() == vh) {
                    return viewHolder.getPosition();
                }
            }
        }
        return -1;
    }

    /**
     * Maps an event's view back to its bound holder by identity with the presenter view. It
     * returns null for views not bound through this listener, which makes each handler ignore the
     * event.
     */
    private ItemBridgeAdapter.ViewHolder getViewHolder(View view) {
        if (this.mViewHolders != null && this.mViewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : this.mViewHolders) {
                if (viewHolder != null && viewHolder.getViewHolder().view == view) {
                    return viewHolder;
                }
            }
        }
        return null;
    }
    /**
     * Returns the first bound holder at that position, or null when that item is not bound or the
     * position is invalid.
     */
    public Presenter.ViewHolder getViewHolder(int position) {
        if (this.mViewHolders != null && this.mViewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : this.mViewHolders) {
                if (viewHolder != null && viewHolder.getPosition() == position) {
                    return viewHolder.getViewHolder();
                }
            }
        }
        return null;
    }

    /**
     * position 真实位置
     * @param position
     * @return
     */
    public Object getItem(int position) {
        // Finds only bound items; CustomTypeAdapter.getItem reads the backing adapter instead and
        // works for any valid index.
        if (this.mViewHolders != null && this.mViewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : this.mViewHolders) {
                if (viewHolder != null && viewHolder.getPosition() == position) {
                    return viewHolder.getItem();
                }
            }
        }
        return null;
    }

    /**
     * @param viewHolder The ItemBridgeAdapter.ViewHolder which contains the item view
     */
    @Override
    public void onUnbind(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onUnbind(viewHolder);

        // Puts back the focus listener that onBind wrapped, so a recycled view starts clean; a
        // plain listener set by other code after bind is left in place.
        final View view = viewHolder.getViewHolder().view;
        final View.OnFocusChangeListener listener = view.getOnFocusChangeListener();
        if (listener instanceof ProxyOnFocusChangeListener) {
            view.setOnFocusChangeListener(((ProxyOnFocusChangeListener) listener).getProxy());
        }

        // Forwarded before the holder leaves the list, so the second listener can still look it up
        // by position.
        if (mProxy != null) {
            mProxy.onUnbind(viewHolder);
        }

        mViewHolders.remove(viewHolder);
    }

    /**
     * @param presenter The presenter that was added.
     * @param type      The view type of the presenter.
     */
    @Override
    public void onAddPresenter(Presenter presenter, int type) {
        super.onAddPresenter(presenter, type);
        if (mProxy != null) {
            mProxy.onAddPresenter(presenter, type);
        }
    }

    @Override
    public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onCreate(viewHolder);
        if (mProxy != null) {
            mProxy.onCreate(viewHolder);
        }
    }

    @Override
    public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onAttachedToWindow(viewHolder);
        if (mProxy != null) {
            mProxy.onAttachedToWindow(viewHolder);
        }
    }

    @Override
    public void onDetachedFromWindow(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onDetachedFromWindow(viewHolder);
        if (mProxy != null) {
            mProxy.onDetachedFromWindow(viewHolder);
        }
    }

    public int getNumberOfColumns() {
        return mNumberOfColumns;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        mNumberOfColumns = numberOfColumns;
    }

    /**
     * Focus listener that delegates to a wrapped one, which may be null. onBind subclasses it to
     * notify the custom listener first, and onUnbind uses getProxy to unwrap it.
     */
    public static class ProxyOnFocusChangeListener implements View.OnFocusChangeListener {
        private final View.OnFocusChangeListener mProxy;

        public ProxyOnFocusChangeListener(View.OnFocusChangeListener proxy) {
            mProxy = proxy;
        }

        public View.OnFocusChangeListener getProxy() {
            return mProxy;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mProxy != null) {
                mProxy.onFocusChange(v, hasFocus);
            }
        }
    }

    public ItemBridgeAdapter.AdapterListener getProxy() {
        return mProxy;
    }

    public void setProxy(ItemBridgeAdapter.AdapterListener proxy) {
        this.mProxy = proxy;
    }

    public OnCustomViewClickedListener getOnItemViewClickedListener() {
        return mOnCustomViewClickedListener;
    }

    @Override
    public void setOnItemViewClickedListener(OnCustomViewClickedListener onCustomViewClickedListener) {
        mOnCustomViewClickedListener = onCustomViewClickedListener;
    }

    @Override
    public void setOnItemViewLongClickedListener(OnLongClickedListener onLongClickedListener) {
        mOnLongClickedListener = onLongClickedListener;
    }

    public OnCustomFocusedListener getOnItemViewFocusedListener() {
        return mOnCustomFocusedListener;
    }

    @Override
    public void setOnItemViewFocusedListener(OnCustomFocusedListener onCustomFocusedListener) {
        mOnCustomFocusedListener = onCustomFocusedListener;
    }

    public OnCustomKeyListener getItemKeyListener() {
        return mOnCustomKeyListener;
    }

    @Override
    public void setItemKeyListener(OnCustomKeyListener onCustomKeyListener) {
        mOnCustomKeyListener = onCustomKeyListener;
    }

    /**
     * 触摸事件
     * @param onCustomViewClickedListener
     */
    @Override
    public void setOnItemViewTouchClickListener(OnCustomViewClickedListener onCustomViewClickedListener) {
        this.mOnItemViewTouchClickListener = onCustomViewClickedListener;
    }

    public OverstepBorderListener getOverstepBorderListener() {
        return mOverstepBorderListener;
    }

    @Override
    public void setOverstepBorderListener(OverstepBorderListener mOverstepBorderListener) {
        this.mOverstepBorderListener = mOverstepBorderListener;
    }

    /**
     * 触摸事件
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Shared by every item view, since this one listener instance is attached to all of them;
        // each ACTION_UP is compared with the latest ACTION_DOWN on any item.
        private float mDownX;
        private float mDownY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ItemBridgeAdapter.ViewHolder viewHolder = getViewHolder(v);
            if (viewHolder == null) {
                return false;
            }
            // 按下时记录坐标，抬起时移动距离小于50才认为是点击
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getX();
                mDownY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Coordinates are relative to the view, in pixels. Down at (10, 10) and up at (55,
                // 20) gives offsets 45 and 10, both under 50, so it counts as a tap; an up at (70,
                // 10) does not.
                if (Math.abs(mDownX - event.getX()) < 50 && Math.abs(mDownY - event.getY()) < 50) {
                    if (mOnItemViewTouchClickListener != null) {
                        mOnItemViewTouchClickListener.onItemClicked(getContainerView(viewHolder), viewHolder.getPosition(),
                                viewHolder.getViewHolder(), viewHolder.getItem());
                    }
                }
            }

            // Returning false leaves the event to the view, so its own click and long-click
            // handling still runs; a tap can reach both the touch listener and the click listener.
            return false;
        }
    };

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ItemBridgeAdapter.ViewHolder viewHolder = getViewHolder(v);
            if (viewHolder == null) {
                return false;
            }

            if (mOnLongClickedListener != null) {
                // The long-click listener's result is returned to the view; true marks the long
                // press as handled, so no click follows it.
                return mOnLongClickedListener.onItemLongClicked(getContainerView(viewHolder), viewHolder.getPosition(),
                        viewHolder.getViewHolder(), viewHolder.getItem());
            }
            return false;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ItemBridgeAdapter.ViewHolder viewHolder = getViewHolder(v);
            if (viewHolder == null) {
                return;
            }

            if (mOnCustomViewClickedListener != null) {
                mOnCustomViewClickedListener.onItemClicked(getContainerView(viewHolder), viewHolder.getPosition(),
                        viewHolder.getViewHolder(), viewHolder.getItem());
            }
        }
    };
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            ItemBridgeAdapter.ViewHolder viewHolder = getViewHolder(v);
            if (viewHolder == null) {
                return false;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A key-down arriving less than mKeySpeed ms after the last handled one is
                // swallowed before the key listener sees it. With a speed of 200 and a last press
                // at 1000, a press at 1150 is dropped and one at 1200 goes through. Key-up events
                // are never throttled.
                if ((mLastTime > 0) && (SystemClock.uptimeMillis() - mLastTime) < mKeySpeed) {
                    return true;
                }
            }

            // The key listener sees every event that was not throttled, up or down; returning true
            // skips both the timestamp update and the D-pad handling.
            final int position = viewHolder.getPosition();
            // 进行派遣
            if (mOnCustomKeyListener != null
                    && mOnCustomKeyListener.onKeyEvent(getContainerView(viewHolder), position, event, keyCode,
                    viewHolder.getViewHolder(), viewHolder.getItem())) {
                return true;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The timestamp is taken for any key-down the key listener did not consume,
                // including keys the switch ignores.
                mLastTime = SystemClock.uptimeMillis();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // The cast requires the item view's parent to be the RecyclerView.
                        // FocusFinder searches only among the views currently in it, so a null
                        // result means no neighbour on that side, and the border listener is told
                        // instead.
                        View lv = FocusFinder.getInstance().findNextFocus((RecyclerView) v.getParent(), v, View.FOCUS_LEFT);

                        if (lv != null) {
                            lv.requestFocus();
                        } else {
                            if (mOverstepBorderListener != null) {
                                mOverstepBorderListener.onOverstepBorder(getContainerView(viewHolder), viewHolder.getViewHolder(), OverstepBorderListener.OVERSTEP_LEFT);
                            }
                        }
                        // Each D-pad key-down is consumed whether focus moved or not, so the
                        // default focus search does not run for it.
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        View rv = FocusFinder.getInstance().findNextFocus((RecyclerView) v.getParent(), v, View.FOCUS_RIGHT);
                        if (rv != null) {
                            rv.requestFocus();
                        } else {
                            if (mOverstepBorderListener != null) {
                                mOverstepBorderListener.onOverstepBorder(getContainerView(viewHolder), viewHolder.getViewHolder(), OverstepBorderListener.OVERSTEP_RIGHT);
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        View uv = FocusFinder.getInstance().findNextFocus((RecyclerView) v.getParent(), v, View.FOCUS_UP);
                        if (uv != null) {
                            uv.requestFocus();
                        } else {
                            if (mOverstepBorderListener != null) {
                                mOverstepBorderListener.onOverstepBorder(getContainerView(viewHolder), viewHolder.getViewHolder(), OverstepBorderListener.OVERSTEP_TOP);
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        View dv = FocusFinder.getInstance().findNextFocus((RecyclerView) v.getParent(), v, View.FOCUS_DOWN);
                        if (dv != null) {
                            dv.requestFocus();
                        } else {
                            if (mOverstepBorderListener != null) {
                                mOverstepBorderListener.onOverstepBorder(getContainerView(viewHolder), viewHolder.getViewHolder(), OverstepBorderListener.OVERSTEP_BOTTOM);
                            }
                        }
                        return true;
                }
            }
            // Other keys, and D-pad key-ups, return false and reach the view's default handling.
            return false;
        }
    };
}
