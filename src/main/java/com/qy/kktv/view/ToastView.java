/*
 * Wraps one Toast that shows a custom layout's text near the bottom centre. The constructor builds
 * the toast once, and both setters reuse it, changing only the duration and the text before
 * showing it.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qy.kktv.R;

public class ToastView {
    View view;
    Toast toast;
    private TextView textView;


    public ToastView(Context context) {
        init(context);
    }

    /**
     * Errors are only printed. If inflation fails, fields stay null and the setters' exceptions
     * are caught and printed too.
     */
    public void init(Context context) {
        try {
            toast = new Toast(context);
            view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
            textView = view.findViewById(R.id.text);
            toast.setView(view);
            // The 70 is a y offset upward from the bottom edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 70);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is replaced in place, so a toast still on screen shows the new string.
     */
    public void setLongToast(String s) {
        try {
            toast.setDuration(Toast.LENGTH_LONG);
            textView.setText(s);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShortToast(String text) {
        try {
            toast.setDuration(Toast.LENGTH_SHORT);
            textView.setText(text);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
