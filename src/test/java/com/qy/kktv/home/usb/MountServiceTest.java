/*
 * Checks that MountService, started with a mounted path extra, reads a live.txt from that folder
 * or one level below and publishes its channels as the self-built list. The service is built and
 * started directly with Robolectric while a LiveScreen runs, so toasts and channel data are those
 * of the running app. Three mounts run in order: a folder with no file, a file with no channel
 * line, and a stick whose subfolder holds two channels.
 */
package com.qy.kktv.home.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.qy.kktv.LiveScreen;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.CategoryUtils;
import com.qy.kktv.home.utils.CustomDataManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Job 74: a USB stick's live.txt, handed to MountService by its mounted path, becomes the self-built channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MountServiceTest {
    /**
     * Fresh folders for each mount path, removed after the test.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
    }

    @Test
    public void liveTxtOnTheStickShowsInTheSelfBuiltCategory() throws Exception {
        screen = LiveScreen.start();
        // Waits for playback to start so the app has finished loading before the service runs.
        assertTrue(screen.waitUntil(() -> IjkMediaPlayer.getLastDataSource() != null, 15000));
        // The service must be declared in the manifest, or resolveService returns null.
        assertNotNull(screen.activity().getPackageManager().resolveService(new Intent(screen.activity(), MountService.class), 0));
        // Kept so a later check can prove that a failed parse leaves this same list object in
        // place.
        List<DataChannel> before = CustomDataManager.getInstance().getUserChannelList();

        // No live.txt: the service leaves quietly. A live.txt without a channel line: the failure toast.
        // Its foreground notification has a channel and an icon, or Android 8+ stops the app.
        Notification notification = shadowOf(mount(usb.newFolder("empty"))).getLastForegroundNotification();
        NotificationManager notifications = screen.activity().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertNotNull(notification.getSmallIcon());
        File bad = usb.newFolder("bad");
        Files.write(new File(bad, "live.txt").toPath(), "# no channel here\nno separator\n".getBytes(StandardCharsets.UTF_8));
        // Counted so the next checks prove that exactly one toast came from the bad file.
        int toasts = ShadowToast.shownToastCount();
        mount(bad);
        assertTrue(screen.waitUntil(() -> "获取自建数据失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // assertSame: the failure does not replace the user channel list at all.
        assertSame(before, CustomDataManager.getInstance().getUserChannelList());

        // live.txt in a first-level folder of the stick.
        File good = usb.newFolder("stick", "usb1");
        Files.write(new File(good, "live.txt").toPath(),
                "USB News,http://127.0.0.1:1/usb/news.m3u8\nUSB Sport,http://127.0.0.1:1/usb/sport.m3u8\n".getBytes(StandardCharsets.UTF_8));
        // Mounts the stick root, not usb1, so the service has to look one level down.
        mount(good.getParentFile());
        assertTrue(screen.waitUntil(() -> "自建数据成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The names come out in the order of the file's lines.
        List<String> shown = CustomDataManager.getInstance().getDataTypeList(selfBuiltCategory()).stream()
                .map(DataChannel::getChannelName).collect(Collectors.toList());
        assertEquals(List.of("USB News", "USB Sport"), shown);
    }

    private MountService mount(File path) {
        // The mounted path travels as the key_mounted_path string extra.
        Intent intent = new Intent(screen.activity(), MountService.class).putExtra("key_mounted_path", path.getAbsolutePath());
        // create and startCommand run onCreate and onStartCommand on the test thread; get returns
        // the service instance.
        return Robolectric.buildService(MountService.class, intent).create().startCommand(0, 1).get();
    }

    // The category the channel menu lists the self-built channels under.
    private static DataType selfBuiltCategory() {
        List<DataType> types = CustomDataManager.getInstance().getShowTypeList();
        // Null when no type list is loaded or none of the types is the custom category.
        return types == null ? null : types.stream().filter(CategoryUtils::isCustomCategory).findFirst().orElse(null);
    }
}
