/*
 * Builds a fixed settings menu of 15 entries and shows each as a row inflated from
 * item_set_parent, forwarding clicks and focus changes to whichever listeners are set. initData
 * (or setData) rebuilds the entry list. onBindViewHolder sets the label, resets the row style and
 * highlights the row at selectPosition through updateColor. updateColor has three looks: plain
 * (white_60 text on a translucent background), selected and focused (focus background, white
 * text), and selected but unfocused (select background, visited color). The adapter remembers the
 * last holder styled and the holder bound at position 0, so callers can restyle a row or change
 * item 0's label in place with refreshFirst.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.SetBean;
import com.qy.kktv.home.view.IClickFocusInterface;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuItemHolder> implements IClickFocusInterface {
    private List<SetBean> dataParent = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private OnItemViewFocusedListener mOnItemViewFocusedListener;
    private int indexVisited = -1;
    private boolean isStateVisited = false;
    private int selectPosition = 0;
    private boolean firstInit = true;
    private boolean isBoxUser;
    private RecyclerView.ViewHolder firstHolder;

    public MenuAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Only delegates to initData; the two are interchangeable.
     */
    public void setData(int currentStream, int size) {
        initData(currentStream, size);
    }

    public void initData(int currentStream, int size) {
        // Clearing first means repeated calls replace the list rather than append, so getItemCount
        // stays at 15 after any call; before the first call the list is empty and the menu shows
        // no rows.
        dataParent.clear();
        // Each entry's id equals its index, so an id of 0 always means the first entry, and 14 the
        // last.
        for (int i = 0; i < 15; i++) {
            SetBean bean = new SetBean();
            bean.setId(i);
            switch (i) {
                case 0:
                    // currentStream is zero-based and -1 means there is no current stream. For
                    // example, currentStream 2 and size 5 become the label suffix "(3/5)", while
                    // -1 gives the bare label with no counter.
                    if (currentStream != -1) {
                        currentStream = currentStream + 1;
                        bean.setName("信号源(" + currentStream + "/" + size + ")");
                    } else {
                        bean.setName("信号源");
                    }
                    break;
                case 1:
                    bean.setName("解码方式");
                    break;
                case 2:
                    bean.setName("画面比例");
                    break;
                case 3:
                    bean.setName("收藏频道");
                    break;
                case 4:
                    bean.setName("反转上下键");
                    break;
                case 5:
                    bean.setName("省份设置");
                    break;
                case 6:
                    bean.setName("启动频道");
                    break;
                case 7:
                    bean.setName("开机自启动");
                    break;
                case 8:
                    bean.setName("源记忆设置");
                    break;
                case 9:
                    bean.setName("频道隐藏");
                    break;
                case 10:
                    bean.setName("WIFI传源");
                    break;
                case 11:
                    bean.setName("清空自建");
                    break;
                case 12:
                    bean.setName("重置应用");
                    break;
                case 13:
                    bean.setName("检查更新");
                    break;
                case 14:
                    bean.setName("退出程序");
                    break;
            }
            dataParent.add(bean);
        }
    }

    public void setBoxUser(boolean boxUser) {
        this.isBoxUser = boxUser;
    }

    /**
     * Changes only the visible text of an item holder, leaving dataParent untouched, so the next
     * bind of that row puts the stored label back; holders of other types are ignored.
     */
    public void refreshFirst(RecyclerView.ViewHolder holder, String title) {
        if (holder instanceof MenuItemHolder) {
            MenuItemHolder menuItemHolder = (MenuItemHolder) holder;
            menuItemHolder.mCategoryNameTv.setText(title);
        }

    }

    @NonNull
    @Override
    public MenuItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_set_parent, parent, false);
        return new MenuItemHolder(view);
    }

    /**
     * Only stores the index; a row's highlight changes the next time that row is bound.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Set by updateColor and returned by getLastHolder.
     */
    MenuItemHolder lastHolder;

    @Override
    public void onBindViewHolder(@NonNull MenuItemHolder holder, int position) {
        SetBean setBean = dataParent.get(position);
        if (setBean != null) {
            holder.mCategoryNameTv.setText(setBean.getName());
        }
        // Holders are recycled, so the text color and background are reset on every bind before
        // any highlight is applied.
        holder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white_60));
        holder.rlParent.setBackgroundResource(R.drawable.translate);
        // The selected row is always drawn in the focused style (white text on the focus
        // background) when bound, whether or not it actually holds focus.
        if (selectPosition == position) {
            updateColor(holder, true, true);
        }

        // Holders are recycled, so this reference may later belong to a view rebound to another
        // position until position 0 is bound again.
        if (position == 0) {
            firstHolder = holder;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so a click reports the position the row
                // had when it was last bound.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, v, position);
                }
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both focus listeners are told of each change, the position-based one first and
                // then the holder-based one.
                if (mOnItemFocusChangeListener != null) {
                    mOnItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
                }

                if (mOnItemViewFocusedListener != null) {
                    mOnItemViewFocusedListener.onItemFocusChanged(v, holder, position, hasFocus);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataParent.size();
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

    public class MenuItemHolder extends RecyclerView.ViewHolder {
        private TextView mCategoryNameTv;
        private RelativeLayout rlParent;

        public MenuItemHolder(View itemView) {
            super(itemView);
            mCategoryNameTv = itemView.findViewById(R.id.mkt_category_item_name);
            rlParent = itemView.findViewById(R.id.rl_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean isFocus);
    }


    /**
     * Always starts from the plain look so no earlier style leaks through. For example, select
     * true and hasfocus false give the select background with visited text, while select false
     * gives the plain look whatever hasfocus is. The holder is recorded as lastHolder even when it
     * is unselected.
     */
    public void updateColor(RecyclerView.ViewHolder vh, boolean select, boolean hasfocus) {
        if (vh instanceof MenuItemHolder) {
            lastHolder = (MenuItemHolder) vh;
            lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white_60));
            lastHolder.rlParent.setBackgroundResource(R.drawable.translate);
            if (select) {
                if (hasfocus) {
                    lastHolder.rlParent.setBackgroundResource(R.drawable.bg_channel_num_focus);
                    lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    lastHolder.rlParent.setBackgroundResource(R.drawable.bg_channel_num_select);
                    lastHolder.mCategoryNameTv.setTextColor(context.getResources().getColor(R.color.visited));
                }
            }
        }
    }

    /**
     * Null until updateColor has run at least once on a MenuItemHolder.
     */
    public RecyclerView.ViewHolder getLastHolder() {
        if (lastHolder == null) {
            return null;
        }
        return lastHolder;
    }

    /**
     * Null until a row at position 0 has been bound.
     */
    public RecyclerView.ViewHolder getFirstHolder() {
        if (firstHolder == null) {
            return null;
        }
        return firstHolder;
    }
}
