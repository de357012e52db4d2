/*
 * Feeds a list of DataType categories into a vertical list, one name per row, and turns row
 * clicks, focus changes and D-pad presses into callbacks to a host. Binding paints each row in the
 * plain style. The exception is the row at selectPosition: on the first bind while firstInit is
 * set, it gets the select style and is remembered as lastHolder. After that the host restyles rows
 * through updateColor, which also moves lastHolder. Key handling stops focus moving right off a
 * category with no list entries. Inside a VerticalGridView, it sends UP on the top row to
 * topSelect instead of moving within the list.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.CategoryUtils;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.view.IClickFocusInterface;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.CategoryHolder> implements IClickFocusInterface {
    /**
     * Held by reference, because setData stores the caller's list as is. It must not be null,
     * since getItemCount calls size on it.
     */
    private List<DataType> mDataTypeList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private OnItemViewFocusedListener mOnItemViewFocusedListener;
    private RecyclerView.ViewHolder firstHolder;

    /**
     * The row most recently given a style, either by the first bind of the selected row or by
     * updateColor. getLastHolder returns it.
     */
    private CategoryHolder lastHolder;
    private int selectPosition = 0;

    private int messageCount = 0;

    /**
     * One-shot flag. onBindViewHolder clears it after painting the selected row, so later binds of
     * that position come out plain until setFirstInit(true) is called again.
     */
    private boolean firstInit = true;

    /**
     * Number of positions treated as the top edge for UP presses. With the value 1, only position
     * 0 calls topSelect.
     */
    private int mNumberOfColumns = 1;


    public TypeAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(List<DataType> dataTypeList) {
        mDataTypeList = dataTypeList;
        notifyDataSetChanged();
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    /**
     * Only takes effect on a bind while firstInit is true. It does not restyle rows already on
     * screen.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.mOnItemFocusChangeListener = onItemFocusChangeListener;
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        DataType dataType = mDataTypeList.get(position);
        if (dataType != null) {
            // Local-setting categories show the name from CustomDataManager rather than their own
            // cateName.
            if (CategoryUtils.isLocalSetting(dataType)) {
                holder.mCategoryNameTv.setText(CustomDataManager.getInstance().getNativeName());
            } else {
                holder.mCategoryNameTv.setText(dataType.getCateName());
            }
            //恢复选中的默认选中颜色
            holder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white_60));
            // Together with the colour set above, this resets a recycled row to the plain style
            // before the highlight check, so no old highlight survives reuse.
            holder.mRlLayout.setBackgroundResource(R.drawable.translate);
            // Example: with selectPosition 2 and firstInit true, the first bind of position 2 gets
            // visited text and the select background. It then becomes lastHolder and clears
            // firstInit, so a rebind after scrolling is not highlighted again.
            if (selectPosition == position && firstInit) {
                lastHolder = holder;
                holder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.visited));
                holder.mRlLayout.setBackgroundResource(R.drawable.bg_channel_num_select);
                firstInit = false;
            }
        }

        // Listeners are replaced on every bind and capture this bind's position and dataType. They
        // act on what the row showed when it was last bound.
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Block moving right from a category without channels (except the first one)
                if (position != 0 && dataType != null && (CustomDataManager.getInstance().getDataTypeList(dataType) == null ||
                        CustomDataManager.getInstance().getDataTypeList(dataType).size() == 0)) {
                    // Returning true consumes the press, so focus stays on this row. A row with a
                    // null dataType falls through and is not blocked.
                    return true;
                }
            }

            // UP is handled only when the row sits directly in a VerticalGridView. Otherwise false
            // lets the default focus search run.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                View itemView = holder.itemView;
                ViewParent viewParent = itemView.getParent();
                int lastPosition = holder.getAdapterPosition();
                if (viewParent instanceof VerticalGridView) {
                    VerticalGridView verticalGridView = (VerticalGridView) holder.itemView.getParent();
                    // The check uses the bind-time position, while the move below uses the current
                    // adapter position. Example with one column: position 0 calls topSelect, and
                    // position 4 selects position 3.
                    if (position < mNumberOfColumns) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.topSelect();
                        }
                        // The press is consumed even with no listener set, so UP never moves focus
                        // off a top row on its own.
                        return true;
                    } else {
                        //channel num select item up
                        verticalGridView.setSelectedPositionSmooth(lastPosition - 1);
                        return true;
                    }
                }
            }
            return false;
        });
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder, v, position);
            }
        });
        // Both focus listeners hear gains and losses with the bind-time position. The view-focused
        // listener also receives the holder.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (mOnItemFocusChangeListener != null) {
                mOnItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
            }
            if (mOnItemViewFocusedListener != null) {
                mOnItemViewFocusedListener.onItemFocusChanged(v, holder, position, hasFocus);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDataTypeList.size();
    }

    /**
     * Host callbacks: onItemClick fires on a row click, and topSelect fires when UP is pressed on
     * a top row inside a VerticalGridView.
     */
    public static interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);

        void topSelect();
    }


    public static interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean hasFocus);
    }

    @Override
    public void setOnItemViewFocusedListener(OnItemViewFocusedListener listener) {
        mOnItemViewFocusedListener = listener;
    }

    /**
     * There are three styles. With select and focus, the row gets the focus background and white
     * text. With select but no focus, it gets the select background and visited colour. Otherwise
     * it gets a transparent background and white_60 text. The given holder becomes lastHolder in
     * every case.
     */
    public void updateColor(RecyclerView.ViewHolder viewHolder, boolean select, boolean hasFocus) {
        if (viewHolder instanceof CategoryHolder) {
            lastHolder = (CategoryHolder) viewHolder;
            // The text colour and the name's own background are reset first. The branches below
            // then set the row background and the final text colour.
            lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white));
            lastHolder.mCategoryNameTv.setBackgroundResource(R.drawable.translate);
            if (select) {
                if (hasFocus) {
                    lastHolder.mRlLayout.setBackgroundResource(R.drawable.bg_channel_num_focus);
                    lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    lastHolder.mRlLayout.setBackgroundResource(R.drawable.bg_channel_num_select);
                    lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.visited));
                }
            } else {
                lastHolder.mRlLayout.setBackgroundResource(R.drawable.translate);
                lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white_60));
            }
        }
    }

    public CategoryHolder getLastHolder() {
        return lastHolder;
    }

    /**
     * Looks up the name text and the row layout once, so binding and updateColor can restyle them
     * without searching the view tree.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView mCategoryNameTv;
        private ConstraintLayout mRlLayout;

        private CategoryHolder(View itemView) {
            super(itemView);
            mCategoryNameTv = itemView.findViewById(R.id.mkt_category_item_name);
            mRlLayout = itemView.findViewById(R.id.rl_item);
        }
    }
}
