/*
 * Started service that runs appoint, cancel and replace requests one intent at a time. Each
 * request writes the database first, then updates ProYhHelper's memory and alarms only if the
 * write succeeded, and finally answers with a success or failure broadcast. A failure broadcast
 * carries no program.
 */
package com.qy.kktv.home.yh;

import android.content.Intent;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.db.DBManager;
import com.qy.kktv.home.utils.CustomDataManager;

/**
 * 预约服务: runs YhHelper's actions (the program under "param_program") against the appointment
 * table and answers with the broadcasts YhView's AppointmentReceiver handles.
 */
public class YhService extends BaseService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, and the service just stops.
        if (intent != null) {
            YhContent content = intent.getParcelableExtra("param_program");
            if ("action_start_appoint".equals(intent.getAction())) {
                appoint(content);
            } else if ("action_cancel_appoint".equals(intent.getAction())) {
                cancel(content);
            } else if ("action_replace_appoint".equals(intent.getAction())) {
                YhContent replaced = intent.getParcelableExtra("param_replaced_program");
                replace(content, replaced);
            }
        }
        // stopSelf with startId stops only if no newer start arrived, so queued commands still
        // run.
        stopSelf(startId);
        // A killed service is not restarted, and the request's broadcast is never sent.
        return START_NOT_STICKY;
    }

    private void appoint(YhContent content) {
        if (content == null) {
            send("broadcast_appoint_failed", null, null);
            return;
        }
        // 节目已开始，不能再预约
        if (content.getStartTime() <= System.currentTimeMillis()) {
            // This failure action differs from the generic one, so receivers can tell a started
            // programme apart.
            send("broadcast_timeout_appoint_failed", content, null);
            return;
        }
        String channelName = getChannelName(content);
        // The database write comes first. A failed write leaves memory and alarms unchanged.
        if (DBManager.getInstance(this).saveAppointProgram(content, channelName)) {
            content.setAppointment(true);
            ProYhHelper.getInstance(this).addAppoint(content, channelName);
            send("broadcast_appoint_success", content, null);
        } else {
            send("broadcast_appoint_failed", null, null);
        }
    }

    private void cancel(YhContent content) {
        // Short-circuit: a null content never reaches the database.
        if (content != null && DBManager.getInstance(this).deleteAppointProgram(content)) {
            content.setAppointment(false);
            ProYhHelper.getInstance(this).removeAppoint(content);
            send("broadcast_cancel_success", content, null);
        } else {
            send("broadcast_cancel_appoint_failed", null, null);
        }
    }

    /**
     * The program under "param_program" takes the place of the appointed one under
     * "param_replaced_program".
     */
    private void replace(YhContent content, YhContent replaced) {
        DBManager db = DBManager.getInstance(this);
        String channelName = content == null ? null : getChannelName(content);
        // All checks must pass in order. The new row is saved before the old one is deleted, so a
        // failed save leaves the replaced appointment in the database.
        if (content != null && replaced != null && content.getStartTime() > System.currentTimeMillis()
                && db.saveAppointProgram(content, channelName) && db.deleteAppointProgram(replaced)) {
            replaced.setAppointment(false);
            // The old appointment is removed before the new one is added, so its alarm is
            // cancelled and the flags are refreshed for both channels.
            ProYhHelper.getInstance(this).removeAppoint(replaced);
            content.setAppointment(true);
            ProYhHelper.getInstance(this).addAppoint(content, channelName);
            send("broadcast_replace_success", content, replaced);
        } else {
            send("broadcast_replace_appoint_failed", null, null);
        }
    }

    /**
     * The program's channel id is the channel's EPG id.
     */
    private String getChannelName(YhContent content) {
        DataChannel channel = CustomDataManager.getInstance().getDataChannelById(content.getChannelId());
        // An unknown channel gives a null name, which is saved and put on the reminder as is.
        return channel == null ? null : channel.getChannelName();
    }

    private void send(String action, YhContent content, YhContent replaced) {
        Intent intent = new Intent(action);
        // Limiting the broadcast to this package keeps it inside the app.
        intent.setPackage(getPackageName());
        if (content != null) {
            intent.putExtra("param_program", content);
        }
        if (replaced != null) {
            intent.putExtra("param_replaced_program", replaced);
        }
        sendBroadcast(intent);
    }
}
