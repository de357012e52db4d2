/*
 * Drives the live activity through LiveScreen with key presses and checks the two exit dialogs.
 * Each test starts the screen, waits up to 15 s for the channel menu and lets it take focus. It
 * then sends keys through press, which pauses 200 ms after each so handlers and fragment
 * transactions settle. The dialog is found by its fragment tag, and exitStatusOf traps System.exit
 * so the test JVM survives the exit button.
 */
package com.qy.kktv.home;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.qy.kktv.LiveScreen;
import com.qy.kktv.home.utils.LauncherConfig;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The exit dialog: Back on the live screen or settings row 14; exit leaves, settings opens the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ExitFlowTest {
    /**
     * Each test sets this; tearDown stops it even when an assertion failed partway through, and
     * skips it when start never returned.
     */
    private LiveScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
    }

    /**
     * Every key gets a fixed 200 ms wait, so a sequence of 14 DOWN presses takes about 2.8 s.
     */
    private void press(int... keys) {
        for (int key : keys) {
            screen.key(key);
            screen.waitFor(200);
        }
    }

    private Fragment exitDialog() {
        return screen.activity().getSupportFragmentManager().findFragmentByTag("ExitDialog");
    }

    @Test
    public void backOnTheLiveScreenShowsTheExitDialogAndExitLeavesTheApp() {
        screen = LiveScreen.start();
        assertTrue(screen.waitUntil(() -> screen.activity().isShowingChannelMenu(), 15000));
        screen.waitFor(1000); // the menu takes focus
        press(KEYCODE_BACK, KEYCODE_BACK);   // the first closes the channel menu
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("确定退出吗？"), 2000));
        assertEquals(ExitDialog.class, exitDialog().getClass());

        // Focus asked for "退出" before attaching lands on "设置" under Robolectric: RIGHT first.
        press(KEYCODE_DPAD_RIGHT);
        // The CENTER press runs inside exitStatusOf; a status of 0 shows the exit button called
        // System.exit(0) as well as finishing the activity.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> screen.key(KEYCODE_DPAD_CENTER)));
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void settingsRow14ShowsThePictureExitDialogAndSettingsOpensThePanel() {
        // Before start, an exit picture URL from this server is saved under SN_EXIT_PIC; with it
        // set, row 14 is expected to open ExitDialogTuiguang rather than ExitDialog.
        screen = LiveScreen.start(s -> new LauncherConfig(RuntimeEnvironment.getApplication())
                .saveCid(LauncherConfig.SN_EXIT_PIC, s.getBaseUrl() + "/img/exit.png"));
        assertTrue(screen.waitUntil(() -> screen.activity().isShowingChannelMenu(), 15000));
        screen.waitFor(1000); // the menu takes focus
        press(KEYCODE_BACK);
        // A single Back here only closes the menu, so no exit dialog appears and the Menu key can
        // open settings.
        assertTrue(screen.waitUntil(() -> !screen.activity().isShowingChannelMenu(), 2000));
        press(KEYCODE_MENU);
        assertTrue(screen.waitUntil(() -> screen.activity().isShowSettingMenu(), 2000));
        // Fourteen DOWN presses from the first settings row reach row 14, with focus starting at
        // the top of the panel.
        for (int i = 0; i < 14; i++) press(KEYCODE_DPAD_DOWN);
        press(KEYCODE_DPAD_CENTER);
        assertEquals(ExitDialogTuiguang.class, exitDialog().getClass());
        assertFalse(screen.activity().isShowSettingMenu());

        // LEFT moves focus onto the settings button; confirming it removes the dialog and reopens
        // the settings panel without finishing the activity.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertNull(exitDialog());
        assertTrue(screen.activity().isShowSettingMenu());
        assertFalse(screen.activity().isFinishing());
    }

    /** Runs the action with System.exit trapped; the status it asked for, or null. */
    private static Integer exitStatusOf(Runnable action) {
        // A one-element array lets the anonymous class write the status; it stays null if the
        // action never calls System.exit.
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so installing this manager does not block
            // the runtime's own reflection or file access.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM; the exception unwinds out of the
                // action into the catch below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // System.exit stopped here
        } finally {
            // The trap is always removed, also when the action throws something else, so later
            // tests run without it.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
