/*
 * Sends appointment requests to YhService as started-service intents. Each method puts the
 * YhContent under "param_program" and sets an action string for cancel, start or replace, and the
 * service tells the three apart by that action.
 */
package com.qy.kktv.home.yh;

import android.content.Context;
import android.content.Intent;

import com.qy.kktv.home.d.YhContent;

public class YhHelper {

    public static void cancel(YhContent content, Context context) {
        Intent i = new Intent(context, YhService.class);
        i.putExtra("param_program", content);
        i.setAction("action_cancel_appoint");
        context.startService(i);
    }

    public static void appoint(YhContent content, Context context) {
        Intent i = new Intent(context, YhService.class);
        i.putExtra("param_program", content);
        i.setAction("action_start_appoint");
        context.startService(i);
    }

    /**
     * replacedContent travels under its own key, so the service gets both the new and the replaced
     * item.
     */
    public static void replace(YhContent content, YhContent replacedContent, Context context) {
        Intent i = new Intent(context, YhService.class);
        i.putExtra("param_program", content);
        i.putExtra("param_replaced_program", replacedContent);
        i.setAction("action_replace_appoint");
        context.startService(i);
    }
}
