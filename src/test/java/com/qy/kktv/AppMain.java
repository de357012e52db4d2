package com.qy.kktv;

import static android.view.WindowManager.LayoutParams.*;

import android.app.Activity;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import standin.BackendServer;

/** The app as a program, standing in for a TV's screen and remote: it starts the stand-in server on
 *  loopback, points the app at it and starts the launcher activity (or the activity named as the first
 *  argument). Commands on stdin, one a line: key NAME (KeyEvent.KEYCODE_NAME) | longkey NAME (held) | wait MS | tree |
 *  shot FILE.png | quit. Ends at quit or end of input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi") // 1920x1080 px
public class AppMain {
  private ShadowLooper looper;

  public static void main(String[] args) {
    if (args.length > 0) System.setProperty("tv.activity", args[0]);
    // Native graphics (for shot) ship for x86-64 only; elsewhere the legacy mode runs and shot says so.
    String arch = System.getProperty("os.arch", "");
    if (arch.equals("amd64") || arch.equals("x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
    // The server and the settings come first, so the application starts pointed at this machine.
    BackendServer server = new BackendServer();
    server.start();
    server.pointAppAtMe();
    Result result = new JUnitCore().run(AppMain.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    server.stop();
    System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's main thread is no daemon
  }

  @Test
  @SuppressWarnings("unchecked")
  public void run() throws Exception {
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
    ShadowChoreographer.setPaused(true); // frames come at the clock's pace and do not move it
    String name = System.getProperty("tv.activity", "com.qy.kktv.LiveActivity");
    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup();
    looper = Shadows.shadowOf(Looper.getMainLooper());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = ""; line != null && !line.trim().equals("quit"); line = in.readLine()) {
      String[] w = (line.trim() + " ").split(" +", 2);
      String arg = w[1].trim();
      try {
        if (w[0].equals("key")) key(KeyEvent.class.getField("KEYCODE_" + arg).getInt(null), 0);
        else if (w[0].equals("longkey")) key(KeyEvent.class.getField("KEYCODE_" + arg).getInt(null), ViewConfiguration.getLongPressTimeout() + 100);
        else if (w[0].equals("wait")) waitFor(Long.parseLong(arg));
        else if (w[0].equals("tree")) windows().forEach(root -> tree(root, ""));
        else if (w[0].equals("shot")) shot(arg);
        else if (!w[0].isEmpty()) System.out.println("? " + line);
      } catch (NoSuchFieldException | NumberFormatException | IOException e) { System.out.println("? " + line + "  " + e); }
      looper.idle();
    }
  }

  /** Main-looper time runs on in small steps while the app's worker threads (loaders, server) run in real time. */
  private void waitFor(long ms) throws InterruptedException {
    for (long t = 0; t < ms; t += 50) {
      looper.idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  private static WindowManager.LayoutParams lp(View root) { return (WindowManager.LayoutParams) root.getLayoutParams(); }

  private static List<View> windows() { // bottom to top: by window type, then in the order they were added
    List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    roots.sort(Comparator.comparingInt(root -> lp(root).type));
    return roots;
  }

  private void key(int code, long holdMs) { // window focus to the top focusable window; down, (held), up through its ViewRootImpl
    View top = windows().stream().filter(r -> (lp(r).flags & FLAG_NOT_FOCUSABLE) == 0).reduce((a, b) -> b).get();
    for (View r : windows()) {
      if (r.hasWindowFocus() != (r == top)) Shadow.<ShadowViewRootImpl>extract(r.getViewRootImpl()).callWindowFocusChanged(r == top);
    }
    looper.idle();
    long now = SystemClock.uptimeMillis();
    top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
    if (holdMs > 0) looper.idleFor(Duration.ofMillis(holdMs));
    top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
    looper.idleFor(Duration.ofMillis(100)); // a press takes a few frames: what it changed is laid out and what waited for that runs
  }

  private static void shot(String file) throws IOException { // every window, placed as the window manager does
    if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
      System.out.println("shot is not available on this machine (no native graphics)");
      return;
    }
    Rect screen = new Rect(0, 0, windows().get(0).getWidth(), windows().get(0).getHeight()), at = new Rect();
    Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (View r : windows()) {
      if ((lp(r).flags & FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (lp(r).dimAmount * 255) << 24);
      Gravity.apply(lp(r).gravity, r.getWidth(), r.getHeight(), screen, lp(r).x, lp(r).y, at);
      canvas.translate(at.left, at.top);
      if (r.getVisibility() == View.VISIBLE) r.draw(canvas);
      canvas.translate(-at.left, -at.top);
    }
    try (OutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
  }

  private static void tree(View v, String indent) {
    int id = v.getId();
    System.out.println(indent + v.getClass().getSimpleName()
        + (id == View.NO_ID ? "" : " #" + ((id >>> 24) != 0 ? v.getResources().getResourceEntryName(id) : id))
        + (v.getVisibility() == View.GONE ? " GONE" : v.getVisibility() == View.INVISIBLE ? " INVISIBLE" : "")
        + (v.isFocused() ? " *focused" : "") + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
