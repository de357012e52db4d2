/*
 * Drives a vertical category list on a leanback VerticalGridView. initView binds the grid and a
 * right-key hook, initData attaches a TypeAdapter, and updateData loads the DataType list and
 * preselects a row. Focus and click callbacks from the adapter update currentDataType, recolor
 * rows and tell the CategorySelectItem listener which position was chosen. initView must run
 * before initData, and initData before updateData, because each uses a field the previous step
 * sets.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.adapter.TypeAdapter;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择列表
 */
public class TypeView extends BaseFrameLayout implements OnItemViewFocusedListener, TypeAdapter.OnItemClickListener {
    private VerticalGridView mCategoryView;
    private TypeAdapter mTypeAdapter;

    private int mMaxWidth;
    private Context context;
    /**
     * Last position reported as selected; updateSelect compares against it so that refocusing the
     * same row does not fire itemSelect again.
     */
    private int currSelectPosition = 0;
    private List<DataType> categories = new ArrayList<>();
    /**
     * Category of the most recently focused or clicked row. It is null until one is, and it is
     * what rightRequest receives.
     */
    private DataType currentDataType;
    private int user;
    private CategorySelectItem categorySelectItem;

    @Override
    public void initView(View view) {
        mParent = view;
        context = mParent.getContext();
        mCategoryView = getView(mParent, R.id.mkt_categroy_list);

        // Upper width reported through getViewMaxWidth; the matching lower bound from
        // getViewMinWith is 0.
        mMaxWidth = (int) mParent.getContext().getResources().getDimension(R.dimen.dp_115);

        // A right press on key-down hands the focused category to the listener and consumes the
        // event; with no listener set it returns false, so the grid handles the key itself.
        mCategoryView.setOnKeyInterceptListener(event -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (categorySelectItem != null) {
                    categorySelectItem.rightRequest(currentDataType);
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void initData() {
        mCategoryView.setItemAnimator(null);
        checkAdapter();

        mCategoryView.setAdapter(mTypeAdapter);
    }

    /**
     * Creates the adapter only once and reuses it on later calls, but each call resets its
     * first-init flag and rewires both listeners to this view.
     */
    private void checkAdapter() {
        if (mTypeAdapter == null) {
            mTypeAdapter = new TypeAdapter(context);
        }
        mTypeAdapter.setFirstInit(true);
        mTypeAdapter.setOnItemViewFocusedListener(this);
        mTypeAdapter.setOnItemClickListener(this);
    }

    public void setCategoryInfo(boolean hasIcon, int iconStatus) {
        this.setUserInfo(hasIcon);
    }

    private void setUserInfo(boolean hasIcon) {
        // Stores the int saved under KEY_USER in the user field.
        user = LocalDataPref.getInstance().getInt("KEY_USER");
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    public void setParent(View parentView) {
        mParent = parentView;
    }

    @Override
    public boolean requestFocus(int position) {//返回是否成功获取到焦点
        // The selection and focus request are posted, so they run after the current message; the
        // true result only means the grid was visible, not that focus has already moved. Position
        // -1 keeps the grid's current selection.
        if (mCategoryView != null && mCategoryView.getVisibility() == View.VISIBLE) {
            mCategoryView.post(() -> {
                if (position != -1) {
                    mCategoryView.setSelectedPosition(position);
                    mCategoryView.requestFocus();
                } else {
                    mCategoryView.requestFocus();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getViewMaxWidth() {
        return mMaxWidth;
    }

    @Override
    protected int getViewMinWith() {
        return 0;
    }

    @Override
    public void topSelect() {

    }

    public void updateData(List<DataType> typeDatas, int position) {
        // Setting currSelectPosition first means focus landing on this preset row later does not
        // fire itemSelect. The adapter must exist, so initData has to have run; the selection is
        // posted so it runs after setData returns.
        currSelectPosition = position;
        categories = typeDatas;

        mTypeAdapter.setSelectPosition(position);
        mTypeAdapter.setData(typeDatas);
        mCategoryView.post(() -> mCategoryView.setSelectedPosition(position));
    }

    public boolean hasFocus() {
        return mCategoryView != null && mCategoryView.hasFocus();
    }

    @Override
    public void onItemFocusChanged(View viewContainer, RecyclerView.ViewHolder viewHolder, int position, boolean hasFocus) {
        // On focus gain, position indexes categories, so it must fall within the list passed to
        // updateData. On focus loss the row stays highlighted only if it is still the grid's
        // selected position, so the chosen category stays marked when focus leaves the grid.
        if (hasFocus) {
            currentDataType = categories.get(position);
            if (!TextUtils.isEmpty(currentDataType.getCateName())) {
                mTypeAdapter.updateColor(viewHolder, true, true);
            }
            updateSelect(position);

        } else {
            mTypeAdapter.updateColor(viewHolder, position == mCategoryView.getSelectedPosition(), false);
        }
    }

    public void setCategorySelectItem(CategorySelectItem categorySelectItem) {
        this.categorySelectItem = categorySelectItem;
    }


    public interface CategorySelectItem {
        void itemSelect(int positon);

        void rightRequest(DataType dataType);

        void hideSelf();
    }

    /**
     * Example: with currSelectPosition 2, focus moving to 3 calls itemSelect(3) and the field
     * becomes 3; focus returning to 3 later fires nothing.
     */
    private void updateSelect(int position) {
        if (categorySelectItem != null && currSelectPosition != position) {
            categorySelectItem.itemSelect(position);
        }
        currSelectPosition = position;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        // Unlike a focus change, a click calls itemSelect even when the position is unchanged.
        if (categories == null || categories.size() == 0) {
            return;
        }
        currentDataType = categories.get(position);
        if (currentDataType == null) {
            return;
        }
        if (categorySelectItem != null) {
            categorySelectItem.itemSelect(position);
        }
        // The recolor runs only when the adapter has a previous holder: that holder is cleared and
        // the clicked one is marked.
        if (mTypeAdapter.getLastHolder() != null) {
            mTypeAdapter.updateColor(mTypeAdapter.getLastHolder(), false, false);
            mTypeAdapter.updateColor(viewHolder, true, false);
        }
        mCategoryView.setSelectedPosition(position);
    }
}
