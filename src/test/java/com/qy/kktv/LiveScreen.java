/*
 * Builds a live screen activity for Robolectric tests and drives it like a TV remote would. start
 * brings up a BackendServer, points the app at it, lets the caller configure it, rebuilds the
 * cached network clients, clears the player's last source and only then builds the activity. Time
 * moves by stepping the paused main looper in 50 ms slices with real sleeps between them, so
 * server and worker threads keep pace with app time. Keys go through the topmost focusable
 * window's ViewRootImpl after window focus is set, and the text helpers walk the visible view
 * trees of every window. stop must run after each test.
 */
package com.qy.kktv;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.net.ApiManager;
import com.qy.kktv.home.net.RetrofitClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import unnamed.ApiClient;

/**
 * The live screen as the launcher starts it, for tests: the stand-in server on loopback, the app
 * pointed at it, LiveActivity built (or another live screen: start(Class, Intent, ...)), and a
 * remote that sends keys through the window, as AppMain does.
 */
public class LiveScreen {
    /**
     * Kept public so tests can read its base URL.
     */
    public final BackendServer server;
    /**
     * Public so tests can run lifecycle cycles such as pause, stop, restart, start and resume.
     */
    public final ActivityController<? extends BaseActivity> controller;
    private final ShadowLooper looper;

    private LiveScreen(BackendServer server, Class<? extends BaseActivity> type, Intent intent) {
        this.server = server;
        // Out of touch mode, views take focus from D-pad keys as they do on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ShadowChoreographer.setPaused(true); // frames come at the clock's pace and do not move it
        // setup runs the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(type, intent).setup();
        looper = Shadows.shadowOf(Looper.getMainLooper());
    }

    /** Starts a server (configure it with the callback before the app starts) and the live screen. */
    public static LiveScreen start(java.util.function.Consumer<BackendServer> configure) {
        // Uses LiveActivity with no intent.
        return start(LiveActivity.class, null, configure);
    }

    /** The same for the live screen of the given class, started with the intent (null: none). */
    public static LiveScreen start(Class<? extends BaseActivity> type, Intent intent,
                                   java.util.function.Consumer<BackendServer> configure) {
        // Order matters: the server runs and the app points at it before configure, and both
        // happen before the clients and the activity are built.
        BackendServer server = new BackendServer();
        server.start();
        server.pointAppAtMe();
        if (configure != null) configure.accept(server);
        // The cached client is reset so it is not reused from an earlier test's server.
        Singletons.reset(RetrofitClient.class, "instance");
        Singletons.reset(IjkMediaPlayer.class, "sLastDataSource"); // an earlier test's stream is no proof of this one's
        ApiManager.getInstance().initService(); // the application made it before the domain was set
        // ApiClient is rebuilt the same way, after the domain is set.
        ApiClient.getInstance().initService();
        return new LiveScreen(server, type, intent);
    }

    public static LiveScreen start() {
        return start(null);
    }

    public LiveActivity activity() {
        // Throws ClassCastException if the screen was started with another activity class;
        // mainActivity below behaves the same way.
        return (LiveActivity) controller.get();
    }

    public LiveMainActivity mainActivity() {
        return (LiveMainActivity) controller.get();
    }

    /** Ends the screen and the server, and drops the settings. */
    public void stop() {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already finished
        }
        // Runs even when the activity had already finished, so the server and settings never
        // outlive the test.
        server.stop();
        Singletons.clearSettings();
    }

    /** App time passes in small steps while the worker threads run in real time. */
    public void waitFor(long ms) {
        // Rounds up to 50 ms steps: 120 ms gives steps at t 0, 50 and 100, so 150 ms of app time
        // and about as much real time; 0 does nothing.
        for (long t = 0; t < ms; t += 50) {
            looper.idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Waits (up to the given app time) until the condition holds; returns whether it did. */
    public boolean waitUntil(BooleanSupplier condition, long maxMs) {
        // Checks before each step and once more at the end; maxMs 100 checks at 0, 50, 100 and 150
        // after three 50 ms steps.
        for (long t = 0; t <= maxMs; t += 50) {
            if (condition.getAsBoolean()) return true;
            looper.idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A remote key: down and up through the top focusable window. */
    public void key(int code) {
        press(code, 0);
    }

    /** A remote key held down past the long-press time, then let go. */
    public void longKey(int code) {
        // The 100 ms past the timeout is the time held after the repeat below.
        press(code, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Down and up through the top focusable window's ViewRootImpl; held (holdMs > 0), Android's input
     *  system also repeats the down once the long-press time has passed (repeat 1, FLAG_LONG_PRESS). */
    static void press(int code, long holdMs) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        List<View> windows = windows();
        // The last window in bottom-to-top order without FLAG_NOT_FOCUSABLE; get() throws if no
        // window is focusable.
        View top = windows.stream().filter(r -> (lp(r).flags & FLAG_NOT_FOCUSABLE) == 0).reduce((a, b) -> b).get();
        for (View r : windows) {
            // Window focus is changed only where it is wrong, so that only the top window has it;
            // repeated keys leave focus as it is.
            if (r.hasWindowFocus() != (r == top)) {
                Shadow.<ShadowViewRootImpl>extract(r.getViewRootImpl()).callWindowFocusChanged(r == top);
            }
        }
        // Runs the focus-change work before the key arrives.
        looper.idle();
        long now = SystemClock.uptimeMillis();
        // Repeat 0, no meta state, device id -1 (KeyCharacterMap.VIRTUAL_KEYBOARD), scan code 0,
        // from the D-pad source.
        top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
        if (holdMs > 0) {
            looper.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
            // Keeps the first down time, so it reads as the same press repeated.
            top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0,
                    KeyEvent.FLAG_LONG_PRESS, InputDevice.SOURCE_DPAD));
            // The rest of the hold: for longKey that is the extra 100 ms.
            looper.idleFor(Duration.ofMillis(holdMs - ViewConfiguration.getLongPressTimeout()));
        }
        // The up carries the same down time as the press it ends.
        top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
        // a press takes a few frames: what it changed is laid out and what waited for that runs
        looper.idleFor(Duration.ofMillis(100));
    }

    /** Runs each service the app started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        // Drains the queue of started services, so a service started while another runs is also
        // taken.
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                // Flags 0 and start id 1, the values for a first start.
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A component class that cannot be loaded fails the test.
                throw new IllegalStateException(e);
            }
        }
        // Runs what the services posted to the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A toast's text: Toast.makeText's, or the texts of its own view (view/ToastView). */
    public static String text(Toast toast) {
        // The shadow's text is set for makeText toasts; otherwise the texts of the toast's view
        // are used, and null is returned if there is neither.
        String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
        if (text != null || toast.getView() == null) return text;
        StringBuilder sb = new StringBuilder();
        collect(toast.getView(), sb);
        return sb.toString().trim();
    }

    /** Every text shown (visible) in every window, one per line. */
    public String shownText() {
        StringBuilder sb = new StringBuilder();
        // Windows in bottom-to-top order, so texts of dialogs come after those of the activity.
        for (View root : windows()) collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The texts of a list's rows (#rl_item) drawn with the focus or the select background. */
    public static List<String> highlighted(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rl_item);
            // Drawables loaded from one resource share a ConstantState, so comparing by identity
            // tells which background a row uses; a row with no background gives null and never
            // matches.
            Drawable.ConstantState bg = row.getBackground() == null ? null : row.getBackground().getConstantState();
            if (bg == row.getContext().getDrawable(R.drawable.bg_channel_num_focus).getConstantState()
                    || bg == row.getContext().getDrawable(R.drawable.bg_channel_num_select).getConstantState()) {
                StringBuilder sb = new StringBuilder();
                collect(row, sb);
                rows.add(sb.toString().trim());
            }
        }
        return rows;
    }

    static WindowManager.LayoutParams lp(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    static List<View> windows() { // bottom to top: by window type, then in the order they were added
        // A copy, so sorting does not touch the window manager's own list.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        roots.removeIf(root -> root.getViewRootImpl() == null); // windows already taken down
        // List.sort is stable, so windows of the same type keep the order they were added in.
        roots.sort(Comparator.comparingInt(root -> lp(root).type));
        return roots;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so the interrupted sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
