/*
 * Process-wide singleton that holds appointments in memory by channel id and keeps a wake-up alarm
 * per appointment. YhService calls addAppoint and removeAppoint after changing the database, and
 * loadAppointPrograms rebuilds everything from it. Each change walks the EPG programs already
 * handed in for that channel and resets their contents' appointment flags. The public methods and
 * the add and remove methods share the instance lock.
 */
package com.qy.kktv.home.yh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.d.YhProgram;
import com.qy.kktv.home.db.DBManager;
import com.qy.kktv.home.utils.Parcelables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约节目: keeps the appointed programs by channel id, marks them in loaded EPG programs, and
 * sets the reminder that LiveActivity's ProgramReceiver shows at each program's start time
 * ("com.belvodex.base.action.show_yh" with the marshalled program and the channel name).
 */
public class ProYhHelper {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ProYhHelper sInstance;

    private final Context mContext;
    /**
     * Channel id to appointed contents. Membership is tested with YhContent.equals.
     */
    private final Map<String, List<YhContent>> mAppointMap = new HashMap<>();
    // EPG programs handed in by YhDataManager (the ones it caches and the guide shows)
    private final Map<String, List<Program>> mProgramMap = new HashMap<>();

    private ProYhHelper(Context context) {
        // The application context is kept so the singleton never holds an Activity. Contexts
        // passed on later calls are ignored.
        mContext = context.getApplicationContext();
    }

    public static ProYhHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ProYhHelper.class) {
                if (sInstance == null) {
                    sInstance = new ProYhHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the appointments whose program has started, then keeps the others and sets their
     * reminders again.
     */
    public synchronized void loadAppointPrograms() {
        DBManager dbManager = DBManager.getInstance(mContext);
        // Overdue rows are deleted before reading, so alarms are only set again for programmes
        // that have not started.
        dbManager.deleteOverTimeAppointProgram();
        // The map is rebuilt from the database. Setting an alarm again with a matching
        // PendingIntent replaces the earlier one instead of adding a second.
        mAppointMap.clear();
        List<YhProgram> programs = dbManager.getAllAppointedProgram();
        if (programs == null) {
            return;
        }
        for (YhProgram program : programs) {
            addAppoint(program.getProgramContent(), program.getChannelName());
        }
    }

    /**
     * Sets the appointment flag of each content of the channel's program, and keeps the program so
     * that later changes reach its flags too.
     */
    public synchronized void checkAndUpdateProgramAppointStatusByChannelId(String channelId, Program program) {
        if (program == null || program.getContent() == null) {
            return;
        }
        List<Program> programs = mProgramMap.get(channelId);
        if (programs == null) {
            programs = new ArrayList<>();
            mProgramMap.put(channelId, programs);
        }
        // contains uses equals, so a program handed in again is kept once and only its flags are
        // refreshed.
        if (!programs.contains(program)) {
            programs.add(program);
        }
        List<YhContent> appointed = mAppointMap.get(channelId);
        for (YhContent content : program.getContent()) {
            // Every flag is rewritten, so a content whose appointment was removed goes back to
            // false.
            content.setAppointment(appointed != null && appointed.contains(content));
        }
    }

    synchronized void addAppoint(YhContent content, String channelName) {
        // Package-private: YhService calls it after the database change succeeds, and
        // loadAppointPrograms calls it on reload.
        List<YhContent> list = mAppointMap.get(content.getChannelId());
        if (list == null) {
            list = new ArrayList<>();
            mAppointMap.put(content.getChannelId(), list);
        }
        // There is no duplicate check, which is why removeAppoint removes every equal copy.
        list.add(content);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A start time already past
        // fires at once.
        am.setExact(AlarmManager.RTC_WAKEUP, content.getStartTime(), remindIntent(content, channelName));
        refreshPrograms(content.getChannelId());
    }

    synchronized void removeAppoint(YhContent content) {
        List<YhContent> list = mAppointMap.get(content.getChannelId());
        if (list != null) {
            // removeAll with a singleton drops every equal entry, not just the first.
            list.removeAll(Collections.singleton(content));
        }
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent match ignores extras, so the null channel name still finds the alarm set
        // with a name.
        am.cancel(remindIntent(content, null));
        refreshPrograms(content.getChannelId());
    }

    /**
     * The EPG programs already loaded are shown as they are, so their flags follow the change.
     */
    private void refreshPrograms(String channelId) {
        List<Program> programs = mProgramMap.get(channelId);
        if (programs == null) {
            return;
        }
        // Iterates a copy because the called method writes to this same list. The held lock is
        // reentrant, so the nested synchronized call does not block.
        for (Program program : new ArrayList<>(programs)) {
            checkAndUpdateProgramAppointStatusByChannelId(channelId, program);
        }
    }

    /**
     * One reminder per program: the request code is the program's hashCode.
     */
    private PendingIntent remindIntent(YhContent content, String channelName) {
        Intent intent = new Intent("com.belvodex.base.action.show_yh");
        intent.setPackage(mContext.getPackageName());
        // The content goes as marshalled bytes rather than a Parcelable extra.
        intent.putExtra("param_program", Parcelables.toBytes(content));
        intent.putExtra("channelName", channelName);
        // Contents with equal hashCode share one request code and so one alarm.
        // FLAG_UPDATE_CURRENT puts the newest extras into that alarm.
        return PendingIntent.getBroadcast(mContext, content.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
