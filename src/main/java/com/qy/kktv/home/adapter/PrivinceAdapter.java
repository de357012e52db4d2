/*
 * Shows a list of AreaEntity names and marks the row at selectPosition with a check icon and the
 * visited text color; the list and the first selection come from the constructor. Binding sets the
 * base look, and each row's focus listener swaps the icon and text color while the row has focus
 * and restores them when focus leaves. A click hands the listener the row's AreaEntity as well as
 * its position. setSelect and setSelectPosition both only store the index, so the marks move only
 * when rows are rebound.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.AreaEntity;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.view.IClickFocusInterface;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class PrivinceAdapter extends RecyclerView.Adapter<PrivinceAdapter.ChildItemHolder> implements IClickFocusInterface {
    private LayoutInflater layoutInflater;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private OnItemViewFocusedListener mOnItemViewFocusedListener;
    private int indexVisited = -1;
    private boolean isStateVisited = false;
    private int selectPosition = 0;
    private boolean firstInit = true;
    private List<AreaEntity> datas = new ArrayList<>();


    public PrivinceAdapter(Context context, List<AreaEntity> datas, int selectPosition) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // The caller's list is kept by reference, not copied, so later changes to it show up in
        // the count and on rebinding. A null list gives a count of 0.
        this.datas = datas;
        this.selectPosition = selectPosition;
    }

    public void setSelect(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @NonNull
    @Override
    public ChildItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_choose_stream, parent, false);
        return new ChildItemHolder(view);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ChildItemHolder holder, int position) {
        AreaEntity areaEntity = datas.get(position);
        // A null or empty name leaves the TextView's current text as it is.
        if (!TextUtils.isEmpty(areaEntity.getName())) {
            holder.streamDefinitionTextView.setText(areaEntity.getName());
        }

        // The selected row shows the gou_ted icon and visited text.
        if (selectPosition == position) {
            LogUtil.v("facebook", "选中：" + position);
            holder.cur.setVisibility(View.VISIBLE);
            holder.cur.setImageResource(R.mipmap.gou_ted);
            selectPosition = position;
            holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
        } else {
            LogUtil.v("facebook", "啥都没有选中：" + position);
            // INVISIBLE rather than GONE keeps the icon's space, so the text of unselected rows
            // stays aligned with the selected row.
            holder.cur.setVisibility(View.INVISIBLE);
            holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Passes the entity read at bind time, so the listener gets the row's data
                    // without looking it up again.
                    mOnItemClickListener.onItemClick(v, position, areaEntity);
                }
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnItemFocusChangeListener != null) {
                    mOnItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
                }

                if (mOnItemViewFocusedListener != null) {
                    mOnItemViewFocusedListener.onItemFocusChanged(v, holder, position, hasFocus);
                }
                // While focused, text is white and the selected row's icon switches to gou_normal.
                // On losing focus the selected row gets gou_ted and visited text back, and any
                // other row stays white. For example, focus moving off the selected row at
                // position 3 restores its check and color.
                if (hasFocus) {
                    holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                    if (selectPosition == position) {
                        holder.cur.setImageResource(R.mipmap.gou_normal);
                    }
                } else {
                    if (selectPosition == position) {
                        holder.cur.setImageResource(R.mipmap.gou_ted);
                        holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
                    } else {
                        holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 rows instead of failing.
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    @Override
    public void setOnItemViewFocusedListener(OnItemViewFocusedListener onItemViewFocusedListener) {
        this.mOnItemViewFocusedListener = onItemViewFocusedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.mOnItemFocusChangeListener = onItemFocusChangeListener;
    }

    public class ChildItemHolder extends RecyclerView.ViewHolder {
        TextView streamDefinitionTextView;
        ImageView cur;

        public ChildItemHolder(View itemView) {
            super(itemView);
            streamDefinitionTextView = itemView.findViewById(R.id.text_stream_item);
            cur = itemView.findViewById(R.id.cur1);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AreaEntity areaEntity);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean isFocus);
    }


    /**
     * Changes only the text color and leaves the check icon alone. It resets to white, then only
     * select without focus gives visited, so select true with hasfocus true ends up white, the
     * same as unselected.
     */
    public void updateColor(RecyclerView.ViewHolder vh, boolean select, boolean hasfocus) {
        Log.d("facebook", "updateColor:select" + select + ",hasfocus:" + hasfocus);
        if (vh instanceof ChildItemHolder) {
            ChildItemHolder holder = (ChildItemHolder) vh;
            holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
            if (select) {
                if (hasfocus) {
                    holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
                }
            }
        }
    }
}
