/*
 * Three independent checks run under Robolectric. A DataChannel with its flags and two streams
 * survives a round trip through Parcelables bytes. Two preference stores keep related values under
 * separate keys. DateUtils reads an hour from epoch millis. The only shared state is the
 * process-wide LocalDataPref and DeviceConfig singletons, which the second test initialises
 * against the current application.
 */
package com.qy.kktv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.DeviceConfig;
import com.qy.kktv.home.utils.Parcelables;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channels through a parcel, values kept under their own keys, and times read back. */
@RunWith(RobolectricTestRunner.class)
public class DataAndStorageTest {

    /** A channel in an intent extra or saved state comes back whole, streams included. */
    @Test
    public void aChannelComesBackWholeFromAParcel() {
        DataChannel channel = new DataChannel();
        channel.setId("cctv1");
        channel.setIndex(3);
        channel.setChannelName("CCTV-1 综合");
        channel.setEpgId("cctv1");
        channel.setChannelNum(1);
        channel.setVip(true);
        channel.setSupportBack(true);
        channel.setNeedLogin(true);
        KkVideoStream back = new KkVideoStream();
        back.setUrl("http://127.0.0.1/live/cctv1/1080.m3u8");
        back.setBack(true);
        // The stream added as an object comes first and the bare URL becomes the second, so after
        // the round trip index 0 is the back stream and index 1 the 720 URL.
        channel.addVideoStream(back);
        channel.addStreamUrl("http://127.0.0.1/live/cctv1/720.m3u8");

        // Writing to bytes and reading through CREATOR is the path an intent extra or saved state
        // takes; the checks after equals cover index, flags and streams one by one.
        DataChannel read = Parcelables.toParcelable(Parcelables.toBytes(channel), DataChannel.CREATOR);
        assertEquals(channel, read);
        assertEquals(3, read.getIndex());
        assertEquals("cctv1", read.getEpgId());
        assertTrue(read.isVip() && read.isSupportBack() && read.isNeedLogin());
        assertEquals(2, read.getStreamCount());
        assertTrue(read.getDefaultStream().isBack());
        assertEquals("http://127.0.0.1/live/cctv1/720.m3u8", read.getStreamByIndex(1).getUrl());
    }

    /** A channel's start setting keeps its scale; the product dialog's time keeps the red packet's. */
    @Test
    public void eachSavedValueKeepsItsOwnKey() {
        Application app = RuntimeEnvironment.getApplication();
        LocalDataPref pref = LocalDataPref.getInstance();
        pref.init(app);
        pref.putChannelScale("CCTV-1 综合", 2);
        // This is written under the same channel name right after the scale; reading 2 back shows
        // the start setting did not overwrite it.
        pref.putChannelStartSettings("CCTV-1 综合", 1);
        assertEquals(2, pref.getChannelScale("CCTV-1 综合"));

        // DeviceConfig keeps its instance across tests; dropping it makes getInstance bind to this
        // test's application.
        Singletons.reset(DeviceConfig.class, "sInstance");
        DeviceConfig config = DeviceConfig.getInstance(app);
        config.saveShowRedTime();
        long shown = config.getLastShowRedTime();
        // Clearing the product-dialog time must leave the red time as saved, so the value read
        // before the clear is the expected one.
        config.clearShowProductDialogTime();
        assertEquals(shown, config.getLastShowRedTime());
    }

    /**
     * Calendar.getInstance uses the default time zone and DateUtils reads the hour in that same
     * zone: 15:00 set here comes back as 15.
     */
    @Test
    public void anAfternoonTimeGivesItsHourOfDay() {
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2026, Calendar.DECEMBER, 16, 15, 0, 0);
        assertEquals(15, DateUtils.formatDateTimeToHour(afternoon.getTimeInMillis()));
    }
}
