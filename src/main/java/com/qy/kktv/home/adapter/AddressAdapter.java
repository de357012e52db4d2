/*
 * Renders a selectable list of KkVideoStream entries as RecyclerView rows. Each row is labelled
 * with the stream's hd text, the yuan string and a 1-based index. A single selectPosition marks
 * the chosen row with a check icon and the visited color. Focus changes swap the icon image and
 * text color, and are forwarded to the optional click, focus-change and OnItemViewFocusedListener
 * callbacks. Callers set data and selection first and then refresh the RecyclerView themselves,
 * because no setter here notifies it.
 */
package com.qy.kktv.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.view.IClickFocusInterface;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ChildItemHolder> implements IClickFocusInterface {
    /**
     * Starts empty, but setData may replace it with null, which getItemCount reports as zero rows.
     */
    private List<KkVideoStream> streams = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private int indexVisited = -1;
    private OnItemClickListener mOnItemClickListener;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;
    private boolean isStateVisited = false;
    private OnItemViewFocusedListener mOnItemViewFocusedListener;
    private Context context;
    /**
     * Index of the chosen row. It is zero by default, so the first row shows as selected until a
     * setter changes it.
     */
    private int selectPosition = 0;

    private boolean firstInit=true;

    /**
     * Only swaps the list reference; nothing is redrawn until the caller notifies the
     * RecyclerView.
     */
    public void setData(List<KkVideoStream> data) {
        streams = data;
    }

    /**
     * Same effect as setSelectPosition. Neither rebinds rows, so the old and new selected rows
     * keep their look until the RecyclerView is notified.
     */
    public void setSelect(int select) {
        selectPosition = select;
    }

    public AddressAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public ChildItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.item_choose_stream, viewGroup, false);
        return new ChildItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChildItemHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final String yuan = context.getResources().getString(R.string.yuan);
        // Labels are 1-based: position 0 with hd "HD" reads "HD" + yuan + "1". An empty or null hd
        // drops the prefix, giving yuan + "1".
        int showPosition = position + 1;
        final KkVideoStream stream = streams.get(position);
        if (TextUtils.isEmpty(stream.getHd())) {
            viewHolder.streamDefinitionTextView.setText(yuan + showPosition);
        } else {
            viewHolder.streamDefinitionTextView.setText(stream.getHd() + yuan + showPosition);
        }
        // Both branches set icon visibility and text color because a recycled holder still carries
        // the previous row's styling.
        if (selectPosition == position) {
            LogUtil.v("facebook", "选中：" + position);
            viewHolder.cur.setVisibility(View.VISIBLE);
            viewHolder.cur.setImageResource(R.mipmap.gou_ted);
            viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.visited));
        } else {
            LogUtil.v("facebook", "啥都没有选中：" + position);
            viewHolder.cur.setVisibility(View.INVISIBLE);
            viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The listeners capture the bound position, so the index they report stays current only
        // until the row is rebound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        // The listeners are told first, then the row restyles itself from its own position and
        // selectPosition.
        viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mOnItemFocusChangeListener != null) {
                    mOnItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
                }
                if (mOnItemViewFocusedListener != null) {
                    mOnItemViewFocusedListener.onItemFocusChanged(v, viewHolder, position, hasFocus);
                }
                // A focused row turns white whatever its state, and the selected row also switches
                // its check to the gou_normal image. Icon visibility is left as bind set it.
                if (hasFocus) {
                    viewHolder.streamDefinitionTextView.setTextColor(context.getResources().getColor(R.color.white));
                    if (selectPosition == position) {
                        viewHolder.cur.setImageResource(R.mipmap.gou_normal);
                    }
                } else {
                    // On losing focus the selected row returns to the gou_ted check and visited
                    // color, matching the look set at bind time.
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
        if (streams != null) {
            return streams.size();
        } else {
            return 0;
        }
    }

    @Override
    public void setOnItemViewFocusedListener(OnItemViewFocusedListener onItemViewFocusedListener) {
        this.mOnItemViewFocusedListener = onItemViewFocusedListener;
    }

    /**
     * Inner holder caching the label and check icon that bind and the focus listener restyle.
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
        // Holders of another type are ignored. White is applied first, so only the
        // selected-but-unfocused case differs: select=true with hasfocus=false gives visited, and
        // every other combination ends white.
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
