/*
 * Renders payment cards from PayBean items and restyles a card when its selection or focus
 * changes. The adapter hands its inner PayCardItemPresenter to the base class. That presenter
 * inflates each card at the current item height and fills in its texts, while updateColor later
 * switches colors, background, glow animation and right spacing on an already bound holder. Sizes
 * come from dimension resources read in the constructor. itemHeight is shared state read only at
 * view creation, and lastHolder records the last card holder passed to updateColor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.PayBean;
import com.qy.kktv.home.recyclerview.BaseAdapter;
import com.qy.kktv.home.view.LightView;

public class PayCardPresenter extends BaseAdapter {

    private Context context;
    /**
     * Right padding given to a card's container while the card is unfocused; focus sets it to
     * zero.
     */
    private int paddingRight;
    /**
     * Right margin given to the tag label while the card is focused; it uses the larger x25
     * resource when isP25Project is true, otherwise x15.
     */
    private int marginRight;
    private int itemHeight;
    /**
     * Null until updateColor first receives a PayCardViewHolder.
     */
    private androidx.leanback.widget.Presenter.ViewHolder lastHolder;

    public PayCardPresenter(Context context, boolean isP25Project) {
        super();
        this.context = context;
        paddingRight = (int) context.getResources().getDimension(R.dimen.x15);
        if(isP25Project){
            marginRight = (int) context.getResources().getDimension(R.dimen.x25);
        } else {
            marginRight = (int) context.getResources().getDimension(R.dimen.x15);
        }

        itemHeight = (int) context.getResources().getDimension(R.dimen.y71);
    }

    /**
     * Both branches return the field itself, so the result is lastHolder or null.
     */
    public androidx.leanback.widget.Presenter.ViewHolder getLastHolder() {
        if (lastHolder != null)
            return lastHolder;
        return null;
    }

    // The flag is ignored; the item always switches to the smaller height.
    public void setHeightItem(boolean isPside) {
        // Only views inflated after this call get the new height; holders already created keep the
        // height they were given.
        itemHeight = (int) context.getResources().getDimension(R.dimen.y62);
    }

    /**
     * Each call first resets the card to the unselected look and then overlays focus styling, so
     * the result depends only on the two flags and not on the previous state. The discount is
     * shown only when the card is both selected and focused, while the glow and the spacing follow
     * focus alone. Holders of any other type are ignored.
     */
    public void updateColor(androidx.leanback.widget.Presenter.ViewHolder viewHolder, boolean isSelect, boolean isFocus) {
        if (viewHolder instanceof PayCardViewHolder) {
            PayCardViewHolder holder = (PayCardViewHolder) viewHolder;
            lastHolder = holder;
            holder.cardBackground.setBackgroundResource(R.drawable.card_uns);
            holder.discount.setTextColor(context.getResources().getColor(R.color.C007));
            holder.title.setTextColor(context.getResources().getColor(R.color.C007));
            holder.productName.setTextColor(context.getResources().getColor(R.color.C007));
            holder.originalPrice.setTextColor(context.getResources().getColor(R.color.C007));
            holder.discount.setVisibility(View.GONE);
            if (isSelect && isFocus) {
                holder.cardBackground.setBackgroundResource(R.drawable.card_foc);
                holder.discount.setVisibility(View.VISIBLE);
                holder.discount.setTextColor(context.getResources().getColor(R.color.C001));
                holder.title.setTextColor(context.getResources().getColor(R.color.C001));
                holder.productName.setTextColor(context.getResources().getColor(R.color.C001));
                holder.originalPrice.setTextColor(context.getResources().getColor(R.color.C001));
            }
            if (isFocus) {
                holder.lightView.setVisibility(View.VISIBLE);
                holder.lightView.startAnimation();
            } else {
                holder.lightView.stopAnimation();
                holder.lightView.setVisibility(View.GONE);
            }
            // Focus moves the right spacing from the container padding onto the tag margin. For
            // example, an x15 container padding becomes an x15 or x25 tag margin, depending on
            // isP25Project.
            if (isFocus) {
                holder.container.setPadding(0, 0, 0, 0);
                // The existing params object is edited in place and is not passed back through
                // setLayoutParams.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tag.getLayoutParams();
                params.rightMargin = marginRight;
            } else {
                holder.container.setPadding(0, 0, paddingRight, 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tag.getLayoutParams();
                params.rightMargin = 0;
            }
        }
    }

    @Override
    protected androidx.leanback.widget.Presenter createPresenter() {
        return new PayCardItemPresenter();
    }

    public class PayCardItemPresenter extends androidx.leanback.widget.Presenter {

        public PayCardItemPresenter() {
        }

        @Override
        public void onViewAttachedToWindow(androidx.leanback.widget.Presenter.ViewHolder viewHolder) {
            super.onViewAttachedToWindow(viewHolder);
        }

        @Override
        public void onViewDetachedFromWindow(androidx.leanback.widget.Presenter.ViewHolder viewHolder) {
            super.onViewDetachedFromWindow(viewHolder);
        }

        @Override
        public void onUnbindViewHolder(androidx.leanback.widget.Presenter.ViewHolder viewHolder) {

        }

        @Override
        public void onBindViewHolder(androidx.leanback.widget.Presenter.ViewHolder viewHolder, Object item) {
            // Null holders, null items and items that are not PayBean leave the view unchanged.
            if (viewHolder == null || item == null)
                return;
            if (!(item instanceof PayBean)) {
                return;
            }
            PayBean data = (PayBean) item;
            PayCardViewHolder holder = (PayCardViewHolder) viewHolder;
            holder.discount.setText(data.getDiscount());
            // setFlags replaces every paint flag with strike-through only, and anti-aliasing is
            // then switched off explicitly.
            holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPrice.getPaint().setAntiAlias(false);
            holder.title.setText(data.getTitle());
            holder.originalPrice.setText(data.getProductInfo());
            holder.productName.setText(data.getProductName());
            // A reused holder starts with the unfocused background and padding, while colors,
            // discount visibility and tag margin are left for updateColor to set.
            holder.cardBackground.setBackgroundResource(R.drawable.card_uns);
            holder.container.setPadding(0, 0, paddingRight, 0);
            // A null or empty tag hides the label and clears its text.
            if (!TextUtils.isEmpty(data.getTag())) {
                holder.tag.setText(data.getTag());
                holder.tag.setVisibility(View.VISIBLE);
            } else {
                holder.tag.setText("");
                holder.tag.setVisibility(View.GONE);
            }


        }

        @Override
        public androidx.leanback.widget.Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay, parent, false);
            // With attachToRoot false, the inflated view may or may not carry params from the
            // parent. If it has none, match-parent width params are created; in either case the
            // height is forced to itemHeight.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                lp.height = itemHeight;
            }
            view.setLayoutParams(lp);
            return new PayCardViewHolder(view);
        }
    }

    /**
     * Looks up each card's child views once per inflated view so that binding and restyling don't
     * search the hierarchy again.
     */
    public static class PayCardViewHolder extends androidx.leanback.widget.Presenter.ViewHolder {
        private TextView productName;
        private TextView originalPrice;
        private TextView title;
        private TextView discount;
        private TextView tag;
        private View cardBackground;
        private LightView lightView;
        private RelativeLayout container;

        PayCardViewHolder(View v) {
            super(v);
            productName = v.findViewById(R.id.item_pay_product_name);
            originalPrice = v.findViewById(R.id.item_pay_product_info);
            title = v.findViewById(R.id.item_pay_title);
            discount = v.findViewById(R.id.item_pay_discount);
            tag = v.findViewById(R.id.item_pay_tag);
            container = v.findViewById(R.id.container);
            cardBackground = v.findViewById(R.id.card_background);
            lightView = v.findViewById(R.id.activity_new_vip_card_light_view);
        }
    }
}
