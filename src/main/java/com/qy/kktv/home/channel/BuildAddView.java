/*
 * A panel built in code with no layout XML: a title, a numeric single-line entry for a share code,
 * and a confirm button, stacked and centred. Confirming checks that the code has at least six
 * characters and shows a toast otherwise. A valid code goes to SelfCodeDialog.requestShareCode
 * with clearTxt as the callback. LEFT on either child hands focus back through the
 * DisFocusListener the host sets, and request moves focus into the entry.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.R;
import com.qy.kktv.home.dialog.SelfCodeDialog;
import com.qy.kktv.home.view.DisFocusListener;

/**
 * Share-code category of the channel menu: a code entry and a confirm button. The code is posted
 * as in SelfCodeDialog and the channels it names become self-built channels. LEFT gives focus back
 * to the category column.
 */
public class BuildAddView extends LinearLayout {

    /**
     * The only input. It is read on confirm and emptied by clearTxt.
     */
    private EditText codeView;
    /**
     * Set by the host through setDisFocus. While it is null, LEFT is not consumed and normal focus
     * search applies.
     */
    private DisFocusListener disFocusListener;

    public BuildAddView(Context context) {
        this(context, null);
    }

    public BuildAddView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuildAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is converted from dp so the panel keeps its size across screen densities.
        int padding = dp(24);
        setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText("请输入自建码");
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(titleView);

        codeView = new EditText(context);
        // Number input limits typed characters to digits, so the length check on confirm is the
        // only validity test done here.
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeView.setSingleLine(true);
        codeView.setGravity(Gravity.CENTER);
        codeView.setHint("自建码");
        codeView.setTextColor(getResources().getColor(R.color.white));
        codeView.setHintTextColor(getResources().getColor(R.color.white_60));
        codeView.setBackgroundResource(R.drawable.select_dialog_button);
        LayoutParams codeParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(56));
        codeParams.topMargin = dp(24);
        addView(codeView, codeParams);

        TextView sureView = new TextView(context);
        sureView.setText("确定");
        sureView.setGravity(Gravity.CENTER);
        sureView.setFocusable(true);
        sureView.setTextColor(getResources().getColor(R.color.white));
        sureView.setBackgroundResource(R.drawable.select_dialog_button);
        LayoutParams sureParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        sureParams.topMargin = dp(16);
        addView(sureView, sureParams);

        sureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeView.getText().toString();
                // A five-digit code such as 12345 is rejected with a toast. 123456 passes and is
                // sent.
                if (TextUtils.isEmpty(code) || code.length() < 6) {
                    ToastUtils.show("请输入正确的自建码");
                } else {
                    requestDiyData(code);
                }
            }
        });
        OnKeyListener leftKey = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN means one press moves focus once. The same listener
                // serves both the entry and the button.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
                        && disFocusListener != null) {
                    disFocusListener.onDisFocus();
                    return true;
                }
                return false;
            }
        };
        codeView.setOnKeyListener(leftKey);
        sureView.setOnKeyListener(leftKey);
    }

    /**
     * Truncates toward zero: dp(24) at density 1.5 gives 36 pixels.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setDisFocus(DisFocusListener disFocusListener) {
        this.disFocusListener = disFocusListener;
    }

    public void request() {
        codeView.requestFocus();
    }

    public void clearTxt() {
        codeView.setText("");
    }

    private void requestDiyData(String code) {
        // Passes clearTxt as the callback, so when the field is emptied is up to requestShareCode.
        SelfCodeDialog.requestShareCode(code, this::clearTxt);
    }
}
