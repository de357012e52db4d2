/*
 * Lists VIP products as focusable text rows. getProducts fetches a JSON body on a new background
 * thread, takes its "data" array, parses it with Gson into PayBean objects, and posts the list to
 * the main thread. There, showProducts rebuilds the rows and then notifies the TimeHideListener.
 * request gives focus to the first row.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qy.kktv.R;
import com.qy.kktv.home.d.PayBean;
import com.qy.kktv.home.view.DisFocusListener;
import com.qy.kktv.home.view.TimeHideListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiService;

/**
 * Pay category of the channel menu: the VIP products, from the product list the pay dialog
 * (PayQrDialog.getProducts) reads. A failed request leaves the list empty. LEFT gives focus back to
 * the category column.
 */
public class PayListView extends LinearLayout {

    /**
     * Bound to the main looper so results from the worker thread are applied to views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DisFocusListener disFocusListener;
    private TimeHideListener dimissTime;

    public PayListView(Context context) {
        this(context, null);
    }

    public PayListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setDisFocus(DisFocusListener disFocusListener) {
        this.disFocusListener = disFocusListener;
    }

    public void setDimissTime(TimeHideListener dimissTime) {
        this.dimissTime = dimissTime;
    }

    public void getProducts() {
        new Thread(() -> {
            List<PayBean> products = new ArrayList<>();
            try {
                // Network and parsing run off the main thread. Any Throwable leaves products as
                // the empty list created above.
                String body = HttpRequest.get(ApiService.encodedValue5).body();
                String data = new JSONObject(body).getJSONArray("data").toString();
                products = new Gson().fromJson(data, new TypeToken<ArrayList<PayBean>>() {
                }.getType());
            } catch (Throwable e) {
            }
            // Copied into a final local because the lambda below cannot capture the reassigned
            // products variable.
            final List<PayBean> list = products;
            handler.post(() -> showProducts(list));
        }).start();
    }

    private void showProducts(List<PayBean> products) {
        // Old rows are cleared first, so repeated calls replace the list instead of appending to
        // it. An empty list leaves the view empty.
        removeAllViews();
        for (PayBean product : products) {
            TextView itemView = new TextView(getContext());
            // Name, title and discount are joined by two spaces each, giving rows like "A  B  C".
            itemView.setText(product.getProductName() + "  " + product.getTitle() + "  " + product.getDiscount());
            itemView.setTextColor(getResources().getColor(R.color.white));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemView.setFocusable(true);
            itemView.setBackgroundResource(R.drawable.select_list_item);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
                            && disFocusListener != null) {
                        disFocusListener.onDisFocus();
                        return true;
                    }
                    return false;
                }
            });
            addView(itemView);
        }
        // Called after every rebuild, including one with no products.
        if (dimissTime != null) {
            dimissTime.hideTime();
        }
    }

    public void request() {
        // Does nothing while the list is empty or still loading.
        if (getChildCount() > 0) {
            getChildAt(0).requestFocus();
        }
    }
}
