package com.qy.kktv;

import static android.view.WindowManager.LayoutParams.*;

import android.app.Activity;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import android.widget.Toast;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import standin.BackendServer;

/** The app as a program, standing in for a TV's screen and remote: it starts the stand-in server on
 *  loopback, points the app at it and starts the launcher activity (or the activity named as the first
 *  argument), and prints the stand-in's URL. Commands on stdin, one a line: key NAME (KeyEvent.KEYCODE_NAME) | longkey NAME (held) | wait MS | tree |
 *  shot FILE.png | quit. After each command it runs the services the app started and prints each new toast
 *  (toast TEXT). Ends at quit or end of input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi") // 1920x1080 px
public class AppMain {
  /**
   * The main looper's shadow, set in run and used by waitFor to move its clock.
   */
  private ShadowLooper looper;
  /**
   * Counts the toasts already printed, so each loop pass prints only the new ones.
   */
  private int toastsPrinted;

  public static void main(String[] args) {
    // Passed on as a system property because JUnitCore makes its own instance of this class and
    // calls run with no arguments.
    if (args.length > 0) System.setProperty("tv.activity", args[0]);
    // Native graphics (for shot) ship for x86-64 only; elsewhere the legacy mode runs and shot says so.
    String arch = System.getProperty("os.arch", "");
    if (arch.equals("amd64") || arch.equals("x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
    // The server and the settings come first, so the application starts pointed at this machine.
    BackendServer server = new BackendServer();
    server.start();
    server.pointAppAtMe();
    System.out.println("stand-in " + server.getBaseUrl()); // the phone's QR scan: curl <it>/api/scan
    // Runs run below inside Robolectric's sandbox and returns when stdin ends or quit is read.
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
    // setup takes the activity through create, start, resume and visible before the first command.
    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup();
    looper = Shadows.shadowOf(Looper.getMainLooper());
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // line starts empty, so the first pass idles the looper and prints start-up toasts before any
    // command is read. A null from readLine or a quit line ends the loop.
    for (String line = ""; line != null && !line.trim().equals("quit"); line = in.readLine()) {
      // The added space makes the split always give two parts. "tree" gives tree and an empty
      // argument, "key DPAD_UP" gives key and DPAD_UP, and an empty line gives two empty parts,
      // which are ignored.
      String[] w = (line.trim() + " ").split(" +", 2);
      String arg = w[1].trim();
      try {
        // The key name is looked up by reflection, so "key DPAD_CENTER" presses
        // KEYCODE_DPAD_CENTER, and an unknown name prints "?" with the NoSuchFieldException.
        // longkey holds the key 100 ms past the long-press timeout.
        if (w[0].equals("key")) LiveScreen.press(KeyEvent.class.getField("KEYCODE_" + arg).getInt(null), 0);
        else if (w[0].equals("longkey")) LiveScreen.press(KeyEvent.class.getField("KEYCODE_" + arg).getInt(null), ViewConfiguration.getLongPressTimeout() + 100);
        else if (w[0].equals("wait")) waitFor(Long.parseLong(arg));
        else if (w[0].equals("tree")) LiveScreen.windows().forEach(root -> tree(root, ""));
        else if (w[0].equals("shot")) shot(arg);
        else if (!w[0].isEmpty()) System.out.println("? " + line);
      } catch (NoSuchFieldException | NumberFormatException | IOException e) { System.out.println("? " + line + "  " + e); }
      // Runs everything due now on the main looper without moving its clock.
      looper.idle();
      LiveScreen.runStartedServices(); // as Android would
      // getShownToasts keeps every toast since the start, so toastsPrinted serves as an index into
      // it.
      List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
      for (; toastsPrinted < toasts.size(); toastsPrinted++) System.out.println("toast " + LiveScreen.text(toasts.get(toastsPrinted)));
    }
  }

  /** Main-looper time runs on in small steps while the app's worker threads (loaders, server) run in real time. */
  private void waitFor(long ms) throws InterruptedException {
    // Time moves in whole 50 ms steps, rounded up. For ms=120 the steps run at t=0, 50 and 100, so
    // 150 ms pass, and wait 0 does nothing.
    for (long t = 0; t < ms; t += 50) {
      looper.idleFor(Duration.ofMillis(50));
      // The real sleep lets the worker threads keep pace with the faked clock.
      Thread.sleep(50);
    }
  }

  private static void shot(String file) throws IOException { // every window, placed as the window manager does
    // main sets this property only on x86-64, so elsewhere shot prints a note instead of failing.
    if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
      System.out.println("shot is not available on this machine (no native graphics)");
      return;
    }
    // The first window's size is the canvas size. at is reused for each window to hold where it is
    // placed.
    Rect screen = new Rect(0, 0, LiveScreen.windows().get(0).getWidth(), LiveScreen.windows().get(0).getHeight()), at = new Rect();
    Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (View r : LiveScreen.windows()) {
      // Dimming is drawn over everything drawn so far, before the window itself, as black with the
      // dim amount as alpha. A dimAmount of 0.5 gives 127 << 24, that is 0x7F000000.
      if ((LiveScreen.lp(r).flags & FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (LiveScreen.lp(r).dimAmount * 255) << 24);
      // Gravity.apply places the window on the screen by its gravity and its x and y offsets.
      Gravity.apply(LiveScreen.lp(r).gravity, r.getWidth(), r.getHeight(), screen, LiveScreen.lp(r).x, LiveScreen.lp(r).y, at);
      canvas.translate(at.left, at.top);
      // A window that is not visible is still placed but is not drawn.
      if (r.getVisibility() == View.VISIBLE) r.draw(canvas);
      canvas.translate(-at.left, -at.top);
    }
    // PNG is lossless, so the quality of 100 has no effect.
    try (OutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
  }

  private static void tree(View v, String indent) {
    // Ids from resources have a nonzero top byte and print by entry name. Ids made at run time
    // print as numbers.
    int id = v.getId();
    System.out.println(indent + v.getClass().getSimpleName()
        + (id == View.NO_ID ? "" : " #" + ((id >>> 24) != 0 ? v.getResources().getResourceEntryName(id) : id))
        + (v.getVisibility() == View.GONE ? " GONE" : v.getVisibility() == View.INVISIBLE ? " INVISIBLE" : "")
        + (v.isFocused() ? " *focused" : "") + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
    // Visits children depth-first, two spaces deeper at each level. A view that is not a ViewGroup
    // has nothing to visit.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
