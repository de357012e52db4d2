/*
 * Shows the settings menu as a leanback vertical grid backed by a MenuAdapter, and reports row
 * focus and clicks to an OnMenuSelectListener. initView must run first, because it sets gridView,
 * which every other method uses. updateData can then be called any number of times: it reloads the
 * adapter and posts a focus request. Focus changes report itemSelect(position, false), and clicks
 * or the first focus report itemSelect(position, true). focusedPosition and lastSelectedPosition
 * remember which row was last reported, so repeated focus events on the same row do not fire the
 * listener again.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.adapter.MenuAdapter;
import com.qy.kktv.home.view.BaseFramlayout;
import com.qy.kktv.home.view.BaseMenuView;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

public class SetMenuView extends BaseMenuView implements OnItemViewFocusedListener {

    private VerticalGridView gridView;
    private MenuAdapter adapter;
    private OnMenuSelectListener menuSelectListener;
    /**
     * Row that last gained focus; handleDownKey compares it with the adapter's last index.
     */
    private int focusedPosition = 0;
    /**
     * -1 means nothing has been reported yet; updateData resets it so the first focus after a
     * reload always reaches the listener.
     */
    private int lastSelectedPosition = -1;
    /**
     * Cleared after focusFirstItem reports once and never set back, so only the first load reports
     * the selected row as a click.
     */
    private boolean initialFocus = true;
    private boolean dataLoaded = false;
    private int itemOffset = 0;

    public interface OnMenuSelectListener {
        void itemSelect(int select, boolean itemClick);

        void feedRequest();
    }

    public SetMenuView(BaseFramlayout frameLayout) {
        super(frameLayout);
    }


    @Override
    public void initData() {

    }

    // consumes DPAD_DOWN on the last item so focus does not leave the list
    private boolean handleDownKey(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // With 16 rows, focus on row 15 makes this true and the key is consumed; with no adapter
        // the key passes on to the grid.
        if (adapter != null && focusedPosition == adapter.getItemCount() - 1) {
            return true;
        }
        return false;
    }

    private void selectAndFocus(int position) {
        gridView.setSelectedPosition(position);
        gridView.requestFocus();
    }

    private void onItemClicked(RecyclerView.ViewHolder holder, View view, int position) {
        gridView.setSelectedPosition(position);
        if (menuSelectListener != null) {
            menuSelectListener.itemSelect(position, true);
        }
        // The previous holder and the clicked holder are restyled with different updateColor
        // flags, so the highlight moves to the clicked row.
        if (adapter != null) {
            if (adapter.getLastHolder() != null) {
                adapter.updateColor(adapter.getLastHolder(), true, true);
            }
            adapter.updateColor(holder, true, false);
        }
    }

    private void focusFirstItem() {
        gridView.requestFocus();
        // The first run after construction reports the grid's selected position as a click, so the
        // parent opens that entry's page without user input.
        if (initialFocus) {
            if (menuSelectListener != null) {
                menuSelectListener.itemSelect(gridView.getSelectedPosition(), true);
            }
            initialFocus = false;
        }
    }

    @Override
    protected int getTopOffset() {
        return itemOffset;
    }

    @Override
    protected int getBottomOffset() {
        return itemOffset;
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    @Override
    public void initView(View parent) {
        gridView = findViewById(parent, R.id.set_menu_recyview);
        parentView = (ViewGroup) parent.getParent();
        gridView.setOnKeyInterceptListener(event -> handleDownKey(event));
    }

    @Override
    public void onItemFocusChanged(View itemView, RecyclerView.ViewHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            if (itemView == null) return;
            focusedPosition = position;
            // Skipping a repeat position keeps the parent from rebuilding the same page when focus
            // returns to a row.
            if (menuSelectListener != null && lastSelectedPosition != position) {
                menuSelectListener.itemSelect(position, false);
            }
            adapter.updateColor(holder, true, true);
            lastSelectedPosition = position;
        } else {
            // A row losing focus keeps its selected styling only if it is still the grid's
            // selected position.
            adapter.updateColor(holder, position == gridView.getSelectedPosition(), false);
        }
    }

    public void refreshData(String title) {
        if (adapter != null && adapter.getFirstHolder() != null) {
            adapter.refreshFirst(adapter.getFirstHolder(), title);
        }
    }

    @Override
    public boolean requestFocus(int index) {
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            // Posted so the selection runs after pending layout; true is returned at once, before
            // focus has actually moved.
            gridView.post(() -> selectAndFocus(index));
            return true;
        }
        return false;
    }

    public void setMenuSelectItem(OnMenuSelectListener listener) {
        this.menuSelectListener = listener;
    }

    public void setParent(View view) {
        parentView = view;
    }

    public void updateData(Context context, int currentStream, int streamCount) {
        // Forces the next focused row to be reported, even if its position matches the one before
        // the reload.
        lastSelectedPosition = -1;
        if (adapter == null) {
            adapter = new MenuAdapter(context);
        }
        adapter.setData(currentStream, streamCount);
        dataLoaded = true;
        adapter.setBoxUser(true);
        // Listeners are registered again on each call, after the adapter is attached.
        gridView.setAdapter(adapter);
        adapter.setOnItemViewFocusedListener(this);
        adapter.setOnItemClickListener((holder, view, position) -> onItemClicked(holder, view, position));
        gridView.post(() -> focusFirstItem());
    }
}
