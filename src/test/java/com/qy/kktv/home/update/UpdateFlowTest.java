/*
 * Drives the update path end to end under Robolectric. LiveScreen starts the app against a local
 * backend whose update answer each test sets; the test then waits for the dialog text, presses
 * remote keys, and checks the recorded install intent and the files left in the app's update
 * folder. Expected file names and checksums come from fetching the same APK from the backend and
 * hashing it, so the checks follow whatever bytes the server serves. The last test drives
 * DownloadFile directly against two small servers and pumps the main looper itself, because no
 * screen is running.
 */
package com.qy.kktv.home.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.qy.kktv.LiveScreen;
import com.qy.kktv.R;
import com.qy.kktv.home.dialog.ForceUpdateDialog;
import com.qy.kktv.home.settings.AppInfo;
import com.qy.kktv.home.utils.DownloadFile;
import com.qy.kktv.home.utils.DownloadListener;
import com.qy.kktv.home.utils.FileUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The update check 2 s after playback starts, its dialogs, the APK download and the install call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class UpdateFlowTest {
    /**
     * MIME type the install intent must carry; the chunked server in the plain download test also
     * answers with it.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One above the installed version code, so the offered version always counts as newer; the
     * dialog text and APK path are built from it, e.g. installed code 5 gives 6, '1.0.6' and
     * '/apk/kktv-6.apk'.
     */
    private final int newer = AppInfo.getVersionCode(app) + 1;
    /**
     * Set by each screen test and stopped in tearDown; it stays null in the plain download test.
     */
    private LiveScreen screen;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps the roots it found in a static cache; each test has another files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is not public, so it is reached by reflection; the clear must run before the app
        // builds any install URI.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Stops the screen and its server so the next test starts from a fresh one.
        if (screen != null) screen.stop();
    }

    @Test
    public void aNewerVersionShowsTheDialogAndUpdatingDownloadsTheApkAndCallsTheInstaller() {
        screen = LiveScreen.start(s -> s.setUpdate(newer, false));
        // Waits up to 15 s, well past the 2 s delay before the check, for the dialog to show the
        // offered version name.
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("发现新版本：1.0." + newer), 15000));
        // The dialog asks for focus on "立即更新" before it is attached; Robolectric's detached views
        // are in touch mode, so focus starts on "以后再说" here: the remote moves right first.
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // After the download the app starts the installer as an activity; Robolectric records the
        // intent instead of launching it.
        Intent install = waitForInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The finished APK is named '<version>_<md5>.apk' and is the only entry left in the update
        // folder, so no '.tmp' remains.
        assertArrayEquals(new String[]{newer + "_" + md5(apk()) + ".apk"}, updateDir().list());
    }

    @Test
    public void aForcedUpdateIgnoresBackAndResumesAPartialDownloadWithProgress() {
        // The setup callback runs with the backend before the screen starts, so the partial file
        // is already in place when the check runs.
        screen = LiveScreen.start(s -> {
            s.setUpdate(newer, true);
            // Reads the APK straight from the backend, both to hash it and to cut a partial copy.
            byte[] apk = apk(s.getBaseUrl());
            // A 20000-byte '.tmp' next to the final name the app would use looks like an
            // interrupted download.
            write(new File(FileUtils.getDownloadFile(app, md5(apk), newer) + ".tmp"), Arrays.copyOf(apk, 20000));
        });
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("发现新版本，请更新后继续使用"), 15000));
        // Back on a forced dialog does not close it: the exit toast answers instead, the dialog
        // stays, and the activity keeps running.
        screen.key(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.shownText().contains("发现新版本，请更新后继续使用"));
        assertFalse(screen.activity().isFinishing());

        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(APK_TYPE, waitForInstall().getType());
        // The resume asks for a range starting 512 bytes before the partial end: 20000 - 512 gives
        // 'bytes=19488-'.
        assertEquals("bytes=" + (20000 - 512) + "-", screen.server.lastRange());
        ForceUpdateDialog dialog = (ForceUpdateDialog) screen.activity().getSupportFragmentManager().findFragmentByTag("ForceUpdateDialog");
        // The dialog's progress bar ends at 100 after the resumed download.
        assertEquals(100, ((ProgressBar) dialog.getView().findViewById(R.id.progress)).getProgress());
        assertArrayEquals(new String[]{newer + "_" + md5(apk()) + ".apk"}, updateDir().list());
    }

    @Test
    public void aWrongMd5DeletesTheDownloadAndNeverInstalls() {
        screen = LiveScreen.start(s -> {
            s.setUpdate(newer, false);
            // The backend advertises a checksum that does not match the APK it serves.
            s.serveWrongMd5(true);
        });
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("发现新版本"), 15000));
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        screen.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Done once the APK was fetched at least once and the agent's download flag is back to
        // false.
        assertTrue(screen.waitUntil(() -> screen.server.hits("/apk/kktv-" + newer + ".apk") > 0 && !UpdateAgent.sIsDownloading, 10000));
        // An extra half second, so an install started late would still show up before the asserts.
        screen.waitFor(500);
        assertNull(Shadows.shadowOf(screen.activity()).getNextStartedActivity());
        // The file with the wrong checksum was removed and nothing else was left.
        assertEquals(0, updateDir().list().length);
    }

    @Test
    public void aServerDownAtTheCheckShowsNoDialog() {
        screen = LiveScreen.start(s -> s.setUpdate(newer, false));
        String base = screen.server.getBaseUrl();
        // Playback has started from the backend's stream, and the update check has not yet run.
        assertTrue(screen.waitUntil(() -> String.valueOf(IjkMediaPlayer.getLastDataSource()).startsWith(base), 15000));
        assertEquals(0, screen.server.hits("/config/update.json"));
        // The server goes down only now, so the delayed check meets a failing server.
        screen.server.setDown(true);
        assertTrue(screen.waitUntil(() -> screen.server.hits("/config/update.json") > 0, 5000));
        // Gives the failed answer time to reach the UI before asserting that no dialog appears and
        // the app stays open.
        screen.waitFor(2000);
        assertFalse(screen.shownText().contains("发现新版本"));
        assertFalse(screen.activity().isFinishing());
    }

    /** The plain APK download: a 404 reaches dnFail; an answer without a length is saved and reaches 100. */
    @Test
    public void thePlainDownloadReportsA404AndSavesAnAnswerWithoutLength() throws Exception {
        // 10000 bytes of known text to compare with the saved file.
        byte[] body = "0123456789".repeat(1000).getBytes();
        BackendServer server = new BackendServer();
        // Port 0 lets the OS pick a free port; a chunked response sends no Content-Length.
        NanoHTTPD chunked = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newChunkedResponse(Response.Status.OK, APK_TYPE, new ByteArrayInputStream(body));
            }
        };
        server.start();
        chunked.start();
        // Collects failures and progress values in the order they arrive.
        List<Object> seen = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void dnFail(Exception e) {
                seen.add(e);
            }

            @Override
            public void dnPro(int progress, File file) {
                seen.add(progress);
            }
        };
        try {
            DownloadFile missing = new DownloadFile(app);
            missing.setDownloadChangeUi(listener);
            missing.execute(server.getBaseUrl() + "/apk/none.apk");
            // idleUntil pumps the main looper while waiting, since no screen is running to do it.
            assertTrue(idleUntil(() -> !seen.isEmpty()));
            // The 404 for a missing path reaches dnFail as an IOException; the message prints
            // everything seen if not.
            assertTrue(String.valueOf(seen), seen.get(0) instanceof IOException);

            DownloadFile noLength = new DownloadFile(app);
            noLength.setDownloadChangeUi(listener);
            noLength.execute("http://127.0.0.1:" + chunked.getListeningPort() + "/app.apk");
            // Progress reaches 100 even though the total size was never sent.
            assertTrue(String.valueOf(seen), idleUntil(() -> seen.contains(100)));
            // The plain download saves byte for byte as dnok.apk in the files dir.
            assertArrayEquals(body, Files.readAllBytes(new File(app.getFilesDir(), "dnok.apk").toPath()));
        } finally {
            chunked.stop();
            server.stop();
        }
    }

    /**
     * Polls for up to 5 s in 50 ms steps, advancing the main looper's clock and sleeping real time
     * so background threads can work. It returns a final check of the condition, so a success on
     * the last step still counts.
     */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 5000 && !condition.getAsBoolean(); t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private Intent waitForInstall() {
        // Peeks first so the wait does not consume the intent, then takes it.
        assertTrue(screen.waitUntil(() -> Shadows.shadowOf(screen.activity()).peekNextStartedActivity() != null, 10000));
        return Shadows.shadowOf(screen.activity()).getNextStartedActivity();
    }

    private File updateDir() {
        return new File(app.getFilesDir(), "update");
    }

    private byte[] apk() {
        // The same bytes the app downloads, fetched from the running screen's backend.
        return apk(screen.server.getBaseUrl());
    }

    private byte[] apk(String base) {
        try (InputStream in = new URL(base + "/apk/kktv-" + newer + ".apk").openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(File file, byte[] bytes) {
        // Creates missing parent folders so the partial file can be written before the app has
        // made its update folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            // Signum 1 keeps the digest positive and %032x pads leading zeros, giving 32 hex
            // digits as in the file names.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
