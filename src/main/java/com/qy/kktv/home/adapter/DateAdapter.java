/*
 * Shows a list of date tabs. Rows have a fixed height of dp_40, and each DateItem shows its mWeek
 * text, except that items other than "今天" show month and day taken from mDate. Binding always
 * draws the plain look. Outside code calls updateColor afterwards to give the selected or focused
 * row its highlight.
 */
package com.qy.kktv.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DateItem;
import com.qy.kktv.home.recyclerview.BaseAdapter;

public class DateAdapter extends BaseAdapter {

    private int mItemHeightNormal;
    private Context context;
    public DateAdapter(Context context){
        this.context = context;
        // getDimension gives pixels as a float; the int cast truncates any fraction.
        mItemHeightNormal = (int) context.getResources().getDimension(R.dimen.dp_40);
    }

    @Override
    protected Presenter createPresenter() {
        return new DatePresenter();
    }

    public class DatePresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program_date, parent, false);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Without parent-supplied params the row gets MATCH_PARENT width; otherwise only the
            // height is overridden and the layout's width is kept.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeightNormal);
            } else {
                lp.height=mItemHeightNormal;
            }
            v.setLayoutParams(lp);
            return new DateHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder == null || item == null) {
                return;
            }
            // Items of any other type leave the recycled row as it was.
            if(item instanceof DateItem){
                DateHolder dateHolder = (DateHolder) viewHolder;
                DateItem dateItem = (DateItem) item;

                dateHolder.mTvWeek.setText(dateItem.mWeek);
                // Resets the background and colour because updateColor may have highlighted this
                // recycled view for another date.
                dateHolder.rl_item.setBackgroundResource(R.drawable.translate);
                dateHolder.mTvWeek.setTextColor(context.getResources().getColor(R.color.white_60));
                // Only the literal "今天" keeps the week text. Otherwise mDate is split on "-" and
                // the first two parts are used, e.g. "03-15" becomes "03月15日". An mDate without a
                // "-" throws ArrayIndexOutOfBoundsException at strings[1].
                if(!"今天".equals(dateItem.mWeek)){
                    String[] strings = dateItem.mDate.split("-");
                    dateHolder.mTvWeek.setText(strings[0]+"月"+strings[1]+"日");
                }
            }


        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {

        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Note the argument order (hasfocus, then select). Each call first resets to the plain
     * transparent look; an unselected row stays plain even when focused. A selected, focused row
     * gets the focus background and white text; a selected, unfocused row gets the select
     * background and the visited colour.
     */
    public void updateColor(Presenter.ViewHolder vh, boolean hasfocus, boolean select){
        // Holders of any other type are ignored.
        if(vh instanceof DateHolder){
            DateHolder dateHolder = (DateHolder) vh;
            dateHolder.mTvWeek.setTextColor(context.getResources().getColor(R.color.white_60));
            dateHolder.rl_item.setBackgroundResource(R.drawable.translate);
            if(select){
                if(hasfocus){
                    dateHolder.rl_item.setBackgroundResource(R.drawable.bg_channel_num_focus);
                    dateHolder.mTvWeek.setTextColor(context.getResources().getColor(R.color.white));
                }else{
                    dateHolder.rl_item.setBackgroundResource(R.drawable.bg_channel_num_select);
                    dateHolder.mTvWeek.setTextColor(context.getResources().getColor(R.color.visited));
                }
            }
        }
    }

    public static class DateHolder extends Presenter.ViewHolder {
        private TextView mTvWeek;
        private LinearLayout rl_item;
        DateHolder(View itemView) {
            super(itemView);
            mTvWeek = itemView.findViewById(R.id.tv_week);
            rl_item = itemView.findViewById(R.id.rl_item);
        }
    }

}
