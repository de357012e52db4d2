/*
 * Lists channel categories for the group-management screen. Each DataType is bound to a name (the
 * custom native name for the local-setting entry), and deleted categories are drawn struck through
 * and dimmed. Click and focus events on each row go to the listeners registered through the
 * setters. The caller invokes updateNameColor after toggling a category's deleted state to redraw
 * the row and show a toast; mSelectedPosition, set from outside, decides which focused row gets
 * the marquee.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.R;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.CategoryUtils;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.ViewUtils;
import com.qy.kktv.home.view.IClickFocusInterface;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道分组管理分类适配器
 */
public class ManageTypeAdapter extends RecyclerView.Adapter<ManageTypeAdapter.CategoryHolder> implements IClickFocusInterface {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * setData replaces this reference and may set it to null; getItemCount reports 0 in that case.
     */
    private List<DataType> mDataTypeList = new ArrayList<>();
    /**
     * Defaults to 0 and is only read by updateNameColor; this adapter never changes it on click or
     * focus.
     */
    private int mSelectedPosition;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private OnItemClickListener mOnItemClickListener;
    private OnItemViewFocusedListener mOnItemViewFocusedListener;

    public ManageTypeAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up only after
     * another notify call.
     */
    public void setData(List<DataType> datas) {
        this.mDataTypeList = datas;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        mOnItemFocusChangeListener = onItemFocusChangeListener;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder,  int position) {

        //得到当前条目对象
        DataType categoryItem = mDataTypeList.get(position);
        // A null entry leaves the recycled row's text and style unchanged, but its listeners are
        // still replaced below.
        if (categoryItem != null) {

            //本地设置入口显示自定义名称
            if (CategoryUtils.isLocalSetting(categoryItem)) {
                holder.mCategoryNameTv.setText(CustomDataManager.getInstance().getNativeName());
            } else {
                holder.mCategoryNameTv.setText(categoryItem.getCateName());
            }
            // Colour and strike-through are both reset on every bind because recycled holders may
            // carry a deleted row's style.
            holder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white));
            // The selection icon is hidden on every bind; nothing in this adapter makes it visible
            // again.
            holder.mImSelect.setVisibility(View.GONE);

            if (categoryItem.isDelete()) {
                // OR adds the strike-through bit and AND with its complement clears it, so other
                // paint flags such as antialiasing are kept.
                holder.mCategoryNameTv.setPaintFlags(holder.mCategoryNameTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white_30));
            } else {
                holder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white));
                holder.mCategoryNameTv.setPaintFlags(holder.mCategoryNameTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

        }

        // Passes the position captured when the row was bound, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder, view, position);
            }
        });
        // Both focus listeners receive each change, the adapter's own listener first and then the
        // one set through IClickFocusInterface.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (mOnItemFocusChangeListener != null) {
                mOnItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
            }
            if (mOnItemViewFocusedListener != null) {
                mOnItemViewFocusedListener.onItemFocusChanged(v, holder, position, hasFocus);
            }
        });

    }

    /**
     * Only restyles the row and shows a toast; the DataType's deleted flag is not changed here, so
     * the caller must update the data too, or the next bind will restore the old style.
     */
    public void updateNameColor(CategoryHolder viewHolder, boolean hasFocus,int position,boolean isDel){
        if (viewHolder==null||position<0){
            return;
        }
        // The marquee runs only on the focused row whose position equals mSelectedPosition; every
        // other row has it turned off.
        if (hasFocus&&position==mSelectedPosition){
            ViewUtils.setHorseRaceLamp(viewHolder.mCategoryNameTv,true);
        }else {
            ViewUtils.setHorseRaceLamp(viewHolder.mCategoryNameTv,false);
        }
        // Reads the name from the TextView, so the local-setting entry's toast shows its custom
        // name rather than getCateName.
        String name=viewHolder.mCategoryNameTv.getText().toString();
        if (isDel){
            viewHolder.mCategoryNameTv.setPaintFlags(viewHolder.mCategoryNameTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white_30));
            // The toast says the category has been hidden; the other branch says it has been shown
            // again.
            ToastUtils.show("已隐藏 ["+name+"] 频道分类");


        }else {
            ToastUtils.show("已恢复显示 ["+name+"] 频道分类");
            viewHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.mCategoryNameTv.setPaintFlags(viewHolder.mCategoryNameTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        }

    }


    public class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView mCategoryNameTv;
        private ImageView mImSelect;

        private CategoryHolder( View itemView) {
            super(itemView);
            mCategoryNameTv = itemView.findViewById(R.id.mkt_category_item_name);
            mImSelect = itemView.findViewById(R.id.im_select);
        }

    }

    @Override
    public int getItemCount() {
        // Guards the null list that setData can store.
        return mDataTypeList == null ? 0 : mDataTypeList.size();
    }

    @Override
    public void setOnItemViewFocusedListener(OnItemViewFocusedListener onItemViewFocusedListener) {
        mOnItemViewFocusedListener = onItemViewFocusedListener;
    }

    /**
     * 焦点
     */
    public interface OnItemFocusChangeListener {
        /**
         * Called with the bound position each time a row gains or loses focus.
         */
        void onItemFocusChange(View itemView, int position, boolean hasFocus);
    }

    /**
     * 点击
     */
    public interface OnItemClickListener {
        /**
         * Called with the holder, the clicked row and the position captured at bind time.
         */
        void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position);
    }


}
