/*
 * Runs appointment actions through YhService the way YhHelper starts it, then checks the broadcast
 * reply, the database rows, the guide flags and the reminder alarm. setUp resets the DBManager and
 * ProYhHelper singletons so each test starts with no stored appointments, and loads one channel,
 * cctv1, whose name the reminder carries. program builds a two-programme guide from JSON, and run
 * starts the service once and returns the content of its single reply.
 */
package com.qy.kktv.home.yh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.db.DBManager;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.utils.Parcelables;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Appointments: YhHelper's actions run by YhService, stored through DBManager and loaded by
 * ProYhHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class YhServiceTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Resets the instances held in these static fields, so no test sees an earlier test's
        // database or loaded appointments.
        Singletons.reset(DBManager.class, "sInstance");
        Singletons.reset(ProYhHelper.class, "sInstance");
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        DataChannel channel = new DataChannel();
        channel.setId("cctv1");
        channel.setEpgId("cctv1");
        channel.setChannelName("CCTV-1 综合");
        // The channel whose name ends up in the reminder intent.
        CustomDataManager.getInstance().setData(Collections.emptyList(), Collections.singletonList(channel));
    }

    @Test
    public void appointAndCancelGoThroughTheDatabaseTheGuideAndTheReminder() {
        // Rounds now down to the hour and adds two hours, so the programme starts one to two hours
        // ahead: 10:20 gives 12:00.
        long start = System.currentTimeMillis() / HOUR * HOUR + 2 * HOUR;
        Program guide = program(start);
        // Marks the guide's entries against stored appointments; none exist yet.
        ProYhHelper.getInstance(app).checkAndUpdateProgramAppointStatusByChannelId("cctv1", guide);
        YhContent shown = guide.getContent().get(0);
        assertFalse(shown.isAppointment());

        YhContent appointed = run("action_start_appoint", shown, "broadcast_appoint_success");
        assertTrue(appointed.isAppointment());
        // The reply's copy hashes the same as the shown entry, and the guide's own object is
        // flagged as well.
        assertEquals(shown.hashCode(), appointed.hashCode());
        assertTrue(shown.isAppointment());
        // The database keys appointments by channel id.
        assertEquals("新闻联播", DBManager.getInstance(app).getAllAppointedProgramContent().get("cctv1").get(0).getTitle());

        // The reminder alarm fires exactly at the programme start.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start, alarm.getTriggerAtMs());
        Intent remind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.belvodex.base.action.show_yh", remind.getAction());
        // The reminder carries the programme as bytes, decoded here with Parcelables and
        // YhContent.CREATOR.
        assertEquals(shown, Parcelables.toParcelable(remind.getByteArrayExtra("param_program"), YhContent.CREATOR));
        assertEquals("CCTV-1 综合", remind.getStringExtra("channelName"));

        YhContent cancelled = run("action_cancel_appoint", appointed, "broadcast_cancel_success");
        assertFalse(cancelled.isAppointment());
        assertFalse(shown.isAppointment());
        // With the only appointment gone, the database returns null rather than an empty map, and
        // no alarm is left.
        assertNull(DBManager.getInstance(app).getAllAppointedProgram());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aProgrammeThatHasStartedCannotBeAppointed() {
        // Started half an hour ago, so the service answers with the timeout failure and stores
        // nothing.
        YhContent playing = program(System.currentTimeMillis() - HOUR / 2).getContent().get(0);
        run("action_start_appoint", playing, "broadcast_timeout_appoint_failed");
        assertNull(DBManager.getInstance(app).getAllAppointedProgram());
    }

    @Test
    public void proYhHelperLoadsTheAppointmentsStillToCome() {
        long now = System.currentTimeMillis();
        DBManager db = DBManager.getInstance(app);
        // One appointment that started an hour ago and one still to come.
        db.saveAppointProgram(program(now - HOUR).getContent().get(0), "CCTV-1 综合");
        db.saveAppointProgram(program(now + HOUR).getContent().get(0), "CCTV-1 综合");

        // Loading drops the past one from the database and schedules an alarm only for the future
        // one.
        ProYhHelper.getInstance(app).loadAppointPrograms();
        assertEquals(1, db.getAllAppointedProgram().size());
        assertEquals(now + HOUR, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        Program guide = program(now + HOUR);
        ProYhHelper.getInstance(app).checkAndUpdateProgramAppointStatusByChannelId("cctv1", guide);
        // Only the entry matching the stored appointment is flagged; the next hour's entry is not.
        assertTrue(guide.getContent().get(0).isAppointment());
        assertFalse(guide.getContent().get(1).isAppointment());

        // deleteDB clears every row, after which the getter returns null.
        db.deleteDB();
        assertNull(db.getAllAppointedProgram());
    }

    /** One hour of "新闻联播" from start, then one hour of "焦点访谈", as YhDataManager hands them over. */
    private static Program program(long start) {
        String json = "{\"content\":["
                + "{\"channelId\":\"cctv1\",\"title\":\"新闻联播\",\"startTime\":" + start + ",\"endTime\":" + (start + HOUR) + "},"
                + "{\"channelId\":\"cctv1\",\"title\":\"焦点访谈\",\"startTime\":" + (start + HOUR) + ",\"endTime\":" + (start + 2 * HOUR) + "}]}";
        // Gson fills Program and its content list by field name.
        return new Gson().fromJson(json, Program.class);
    }

    /** Starts YhService as YhHelper does and returns the program of its one answer. */
    private YhContent run(String action, YhContent content, String expectedReply) {
        Intent intent = new Intent(app, YhService.class).setAction(action).putExtra("param_program", content);
        // Counts earlier broadcasts so the reply can be found as the only new one.
        int before = shadowOf(app).getBroadcastIntents().size();
        // create and startCommand run the service on the test thread, so its reply has been sent
        // by the next line.
        Robolectric.buildService(YhService.class, intent).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        Intent reply = sent.get(sent.size() - 1);
        assertEquals(expectedReply, reply.getAction());
        // The reply carries the updated content under the same key as the request.
        return reply.getParcelableExtra("param_program");
    }
}
