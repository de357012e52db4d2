/*
 * A category list panel built from a leanback vertical grid fed by TypeAdapter, plus a title view,
 * a date label and a user-center entry. initView must run first to bind the views and read the
 * expanded width; initData then attaches the adapter and click handling, and updateData swaps in
 * the category list and selection. Focusing or clicking a grid item stores it as selectedData and
 * forwards its index to the CategorySelectListener, and a DPAD-right press on the grid hands
 * selectedData to that listener. The user-center layout shows or dismisses the user center through
 * UserCenterListener, posting HideTimeEvent on the default EventBus when it shows it.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.adapter.TypeAdapter;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.d.HideTimeEvent;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.UserManager2;
import com.qy.kktv.home.view.OnItemViewFocusedListener;
import com.qy.kktv.home.view.UserCenterListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import unnamed.PyConfigManager;

public class ChannelCategoryView extends BaseChannelView implements OnItemViewFocusedListener, TypeAdapter.OnItemClickListener {

    private Context context;
    private VerticalGridView gridView;
    /**
     * 分类数据
     */
    private List<DataType> dataList = new ArrayList<>();
    private TextView titleView;
    private TypeAdapter categoryAdapter;
    private DataType selectedData;
    /**
     * Read from R.dimen.w_128 in initView and used as the show width; the hide width is 0, so
     * hiding collapses the panel completely.
     */
    private int expandedWidth;

    private CategorySelectListener selectListener;

    private UserCenterListener userCenterListener;
    private TextView dateView;
    public LinearLayout userCenterLayout;

    @Override
    protected int getShowWidth() {
        return expandedWidth;
    }

    @Override
    protected int getHideWidth() {
        return 0;
    }

    /**
     * The adapter is created only once, but firstInit and both listeners are set again on every
     * call.
     */
    private void checkAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new TypeAdapter(context);
        }
        categoryAdapter.setFirstInit(true);
        categoryAdapter.setOnItemViewFocusedListener(this);
        categoryAdapter.setOnItemClickListener(this);
    }

    private void updateSelect(int position) {
        if (selectListener != null) {
            selectListener.itemSelect(position);
        }
    }

    /**
     * Swaps the title's left drawable and its text colour between the focused and normal looks.
     */
    private void setIconFocus(boolean focus) {
        Drawable drawable = context.getResources().getDrawable(focus ? R.drawable.icon_category_item_focused : R.drawable.icon_category_item);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        titleView.setTextColor(focus ? context.getResources().getColor(R.color.color_black) : context.getResources().getColor(R.color.channel_category_normal));
    }

    /**
     * Only the key-down of DPAD right is consumed, and only when a listener is set; key-up and
     * every other key return false so the grid handles them itself. selectedData is passed as is
     * and stays null until an item has been focused or clicked.
     */
    private boolean handleRightKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (selectListener != null) {
                selectListener.rightRequest(selectedData);
                return true;
            }
        }
        return false;
    }

    /**
     * -1 means keep the grid's current selection and only request focus; any other value selects
     * that row first.
     */
    private void focusRow(int oldPosition) {
        if (oldPosition != -1) {
            gridView.setSelectedPosition(oldPosition);
            gridView.requestFocus();
        } else {
            gridView.requestFocus();
        }
    }

    private void selectPosition(int position) {
        gridView.setSelectedPosition(position);
    }

    /**
     * Picks the title from three cases: logged in, login enabled by config, or neither, which
     * shows today's date. Only the date case clears the left drawable; the other two keep whatever
     * drawable setIconFocus last set.
     */
    public void freshTitleView() {
        if (titleView == null) {
            return;
        }
        if (UserManager2.getInstance().isLogin()) {
            titleView.setText("个人中心");
        } else {
            if (PyConfigManager.getInstance().isOpenLogin()) {
                titleView.setText("扫码登录");
            } else {
                String currentTime = "今天是:" + DateUtils.getCurrentTime("MM月dd号");
                titleView.setText(currentTime);
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    public UserCenterListener getListenerShowUserCenter() {
        return userCenterListener;
    }

    @Override
    public View getParent() {
        return super.getParent();
    }

    /**
     * 判断是否有焦点
     */
    public boolean hasFocus() {
        if (gridView != null) {
            return gridView.hasFocus();
        }
        return false;
    }

    @Override
    public void initData() {
        // dateView is set only here, so its text reflects the moment initData ran.
        String currentTime = "今天是:" + DateUtils.getCurrentTime("MM月dd号");
        dateView.setText(currentTime);
        gridView.setItemAnimator(null);
        checkAdapter();
        gridView.setAdapter(categoryAdapter);
        // A click has an effect only when a listener is set and the config enables login;
        // otherwise it is ignored.
        userCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCenterListener != null && PyConfigManager.getInstance().isOpenLogin()) {
                    userCenterListener.showUserCenter();
                    EventBus.getDefault().post(new HideTimeEvent());
                }
            }
        });
        freshTitleView();
    }

    @Override
    public void initView(View view) {
        this.parentView = view;
        this.context = view.getContext();
        gridView = this.findView(parentView, R.id.categroy_grid_view);
        titleView = this.findView(parentView, R.id.category_title_view);
        dateView = this.findView(parentView, R.id.category_date_View);
        userCenterLayout = this.findView(parentView, R.id.category_user_center_layout);
        TextView userCenterView = this.findView(parentView, R.id.category_user_center_view);
        expandedWidth = (int) parentView.getContext().getResources().getDimension(R.dimen.w_128);
        // Lets handleRightKey see key events before the grid moves its own selection.
        gridView.setOnKeyInterceptListener(event -> this.handleRightKey(event));
        // Losing focus dismisses the user center; gaining focus only restyles the title through
        // setIconFocus.
        userCenterLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (userCenterListener != null) {
                        userCenterListener.dimissUserCenter();
                    }
                }
                setIconFocus(hasFocus);
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Returns early on an empty or null list; position itself is not range-checked against
        // dataList.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        selectedData = dataList.get(position);
        if (selectedData == null) {
            return;
        }
        titleView.setTextColor(context.getResources().getColor(R.color.color_black));
        if (selectListener != null) {
            selectListener.itemSelect(position);
        }
        // The previous row is unhighlighted and the clicked row highlighted only when the adapter
        // reports a last holder.
        if (categoryAdapter.getLastHolder() != null) {
            categoryAdapter.updateColor(categoryAdapter.getLastHolder(), false, false);
            categoryAdapter.updateColor(holder, true, false);
        }
        gridView.setSelectedPosition(position);
    }

    @Override
    public void onItemFocusChanged(View view, RecyclerView.ViewHolder holder, int position, boolean hasFocus) {
        // On gaining focus the row becomes selectedData and is highlighted only if its category
        // name is non-empty, and the listener is still notified either way. On losing focus the
        // row keeps its selected colour only if it is the grid's selected position.
        if (hasFocus) {
            selectedData = dataList.get(position);
            if (!TextUtils.isEmpty(selectedData.getCateName()))
                categoryAdapter.updateColor(holder, true, true);
            updateSelect(position);
        } else {
            categoryAdapter.updateColor(holder, position == gridView.getSelectedPosition(), false);
        }
    }

    @Override
    public boolean requestFocus(int index) {
        // Focus is requested on a later message via post, and true is returned at once while the
        // grid is visible, before focus has actually moved.
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.post(() -> this.focusRow(index));
            return true;
        }
        return false;
    }

    public void setCategorySelectItem(CategorySelectListener selectItem) {
        this.selectListener = selectItem;
    }

    /**
     * selectListener is called without a null check, so setCategorySelectItem must have been
     * called before this.
     */
    public void setFocusIndex(int index) {
        gridView.requestFocus();
        selectListener.itemSelect(index);
    }

    public void setListenerShowUserCenter(UserCenterListener userCenterListener) {
        this.userCenterListener = userCenterListener;
    }

    public void setParent(View parent) {
        parentView = parent;
    }

    public void topDimiss() {
        if (userCenterListener != null) {
            userCenterListener.dimissUserCenter();
        }
    }

    /**
     * Unlike the user-center click handler, this shows the user center without checking the login
     * config flag.
     */
    @Override
    public void topSelect() {
        userCenterLayout.requestFocus();
        if (userCenterListener != null) {
            userCenterListener.showUserCenter();
            EventBus.getDefault().post(new HideTimeEvent());
        }
    }

    /**
     * The adapter's select position is set before its data so the rows bind with the right
     * highlight; the grid's own selection is posted so it is applied after the grid has handled
     * the new data.
     */
    public void updateData(List<DataType> newList, int index) {
        dataList = newList;
        categoryAdapter.setSelectPosition(index);
        categoryAdapter.setData(newList);
        gridView.post(() -> selectPosition(index));
    }

    /**
     * Implemented by the owner of this panel; itemSelect fires on both focus and click, so it can
     * be called repeatedly for the same index.
     */
    public interface CategorySelectListener {
        // 选中某分类
        void itemSelect(int index);

        // 移动到右侧选台
        void rightRequest(DataType data);

        void hideSelf();
    }
}
