/*
 * Shows a selectable list of SetBean names as RecyclerView rows, with the list and initial
 * selection given to the constructor. The row at selectPosition carries a check icon and the
 * visited color. Focus changes restyle the row and are passed to the optional click, focus-change
 * and OnItemViewFocusedListener callbacks. Changing the selection through setSelect or
 * setSelectPosition redraws nothing, so callers must notify the RecyclerView.
 */
package com.qy.kktv.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.SetBean;
import com.qy.kktv.home.view.IClickFocusInterface;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class ChildItemAdapter extends RecyclerView.Adapter<ChildItemAdapter.ChildItemHolder> implements IClickFocusInterface {
    /**
     * Replaced by the constructor argument, which may be null; getItemCount then reports zero
     * rows.
     */
    private List<SetBean> items = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private int indexVisited = -1;
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private boolean isStateVisited = false;
    private OnItemViewFocusedListener mOnItemViewFocusedListener;
    private Context context;
    private int selectPosition = 0;

    private boolean firstInit=true;

    public void setSelect(int select) {
        selectPosition = select;
    }

    /**
     * position becomes the selected index. It is not range-checked, so an index outside the list
     * simply marks no row.
     */
    public ChildItemAdapter(Context context,List<SetBean> data,int position) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        items = data;
        selectPosition=position;
    }

    /**
     * Same effect as setSelect.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public ChildItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the item_choose_stream row layout, inflated against the parent without attaching,
        // so the parent's layout params apply.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.item_choose_stream, viewGroup, false);
        return new ChildItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChildItemHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // A null entry skips the text update. A null name still prints, because concatenating it
        // with "" turns it into the text null.
        SetBean bean=items.get(position);
        if (bean!=null){
            viewHolder.streamDefinitionTextView.setText(bean.getName()+"");
        }

        // Icon visibility and text color are set in both branches because a recycled holder keeps
        // the last row's styling.
        if (selectPosition == position) {
            viewHolder.cur.setVisibility(View.VISIBLE);
            viewHolder.cur.setImageResource(R.mipmap.gou_ted);
            viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
        } else {
            viewHolder.cur.setVisibility(View.INVISIBLE);
            viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Listeners report the position captured at bind time, which stays accurate only until the
        // row is rebound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnItemFocusChangeListener != null) {
                    mOnItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
                }
                if (mOnItemViewFocusedListener != null) {
                    mOnItemViewFocusedListener.onItemFocusChanged(v, viewHolder, position, hasFocus);
                }
                // Focus always gives white text, and the selected row also swaps its check to
                // gou_normal. Losing focus restores gou_ted and visited on the selected row, and
                // white on the rest.
                if (hasFocus) {
                    viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                    if (selectPosition==position) {
                        viewHolder.cur.setImageResource(R.mipmap.gou_normal);
                    }
                } else {
                    if (selectPosition == position) {
                        viewHolder.cur.setImageResource(R.mipmap.gou_ted);
                        viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
                    } else {
                        viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void setOnItemViewFocusedListener(OnItemViewFocusedListener onItemViewFocusedListener) {
        this.mOnItemViewFocusedListener = onItemViewFocusedListener;
    }

    /**
     * Inner holder caching the label and check icon used by bind and the focus listener.
     */
    public class ChildItemHolder extends RecyclerView.ViewHolder {

        TextView streamDefinitionTextView;
        ImageView cur;

        public ChildItemHolder(View view) {
            super(view);
            streamDefinitionTextView = view.findViewById(R.id.text_stream_item);
            cur = view.findViewById(R.id.cur1);
        }
    }

    /**
     * Receives the clicked row's view and its bound position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean hasFocus);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        mOnItemFocusChangeListener = onItemFocusChangeListener;
    }

    /**
     * 1.选中导致的颜色变色；2.高亮导致的变色
     */
    public void updateColor(RecyclerView.ViewHolder viewHolder, boolean select, boolean hasfocus) {
        Log.d("facebook", "updateColor:select" + select + ",hasfocus:" + hasfocus);
        // Other holder types are ignored. After the white reset, only select=true with
        // hasfocus=false changes the color, to visited; focus or no selection leaves it white.
        if (viewHolder instanceof ChildItemHolder) {
            ChildItemHolder holder = (ChildItemHolder) viewHolder;
            /*1.默认色*/
            holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));

            if (select) {
                if (hasfocus) {/*选中且高亮*/
                    holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                } else {/* 选中未高亮*/
                    holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
                }
            }
        }
    }
}
