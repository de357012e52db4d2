/*
 * Covers the QR login on the live screen, the menu's login mask and the user info dialog. Tests
 * reach the login channel by starting LiveScreen, closing the channel menu and dialing its number.
 * They then drive BackendServer through screen.server, which records issued tickets, counts hits
 * per path, confirms a scan, expires tickets or goes down. LoginHelper, MaskLoginChecker and the
 * stored login all outlive a test, so setUp rebuilds the first and tearDown stops the second and
 * clears the third.
 */
package com.qy.kktv.home.fuabc;

import static android.view.KeyEvent.KEYCODE_2;
import static android.view.KeyEvent.KEYCODE_3;
import static android.view.KeyEvent.KEYCODE_BACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qy.kktv.LiveScreen;
import com.qy.kktv.R;
import com.qy.kktv.home.Singletons;
import com.qy.kktv.home.channel.UserLoginViewMask;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.MaskLoginChecker;
import com.qy.kktv.home.utils.UserConfig;
import com.qy.kktv.home.utils.UserManager2;

import org.junit.After;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.UserInfoDialog;

/** The QR login overlay on a channel that needs login ("dongfang", number 23 in the stand-in's list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LoginFlowTest {
    private LiveScreen screen;

    @Before
    public void setUp() {
        // LoginHelper keeps its WXHelper (with an earlier test's prefs) for the process: a new one,
        // set up as KkApplication does.
        Singletons.reset(LoginHelper.class, "sInstance");
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (screen != null) screen.stop();
        // MaskLoginChecker is process-wide, and its timer would keep polling into the next test.
        MaskLoginChecker.getInstance().stop();
        // A login left over from one test would let the next one pass the login gate.
        UserManager2.getInstance().clearLogin();
    }

    /** Starts, closes the channel menu and enters 23: the login overlay opens. */
    private void toTheLoginChannel() {
        screen = LiveScreen.start();
        assertTrue(screen.waitUntil(() -> screen.activity().isShowingChannelMenu(), 15000));
        screen.waitFor(1000); // the menu takes focus
        screen.key(KEYCODE_BACK);
        assertTrue(screen.waitUntil(() -> !screen.activity().isShowingChannelMenu(), 2000));
        // The two digits select channel 23. The wait requires both the overlay and the current
        // channel id, so an overlay shown for another channel does not pass.
        screen.key(KEYCODE_2);
        screen.key(KEYCODE_3);
        assertTrue(screen.waitUntil(() -> screen.activity().findViewById(R.id.fl_login).getVisibility() == View.VISIBLE
                && "dongfang".equals(LivePresenter.getCurrentPlayChannel().getId()), 5000));
    }

    private View qr() {
        return screen.activity().findViewById(R.id.iv_member_login_qr);
    }

    @Test
    public void theScannedQrLogsInPostsLoginSuccessAndReplaysTheChannel() {
        toTheLoginChannel();
        // A ticket exists only once the QR request reached the server, and the image is visible
        // only after the reply.
        assertTrue(screen.waitUntil(() -> screen.server.lastTicket() != null && qr().getVisibility() == View.VISIBLE, 3000));
        assertNotNull(((ImageView) qr()).getDrawable());
        // the code trimmed of its white border: the top-right finder pattern reaches the right edge
        assertTrue(screen.waitUntil(() -> ((BitmapDrawable) ((ImageView) qr()).getDrawable()).getBitmap() != null, 2000));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr()).getDrawable()).getBitmap();
        // A black pixel in the top-right corner shows the finder pattern touches the edge, so the
        // white border was cut off.
        assertEquals(Color.BLACK, code.getPixel(code.getWidth() - 1, 0));
        String ticket = screen.server.lastTicket();
        // polling every 3 s: the first poll at once, then one each 3 s
        screen.waitFor(6500);
        int polls = screen.server.hits("/api/qrlogin");
        assertTrue("polls: " + polls, polls >= 2 && polls <= 4);

        // Confirming the recorded ticket makes a later poll report the login, which is expected to
        // store user 1001, toast and replay the channel.
        assertTrue(screen.server.confirmScan(ticket));
        assertTrue(screen.waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("1001", new UserConfig(RuntimeEnvironment.getApplication()).getUserId());
        assertTrue(LoginHelper.getInstance().isLogin());
        // logged in, the replay passes the channel's login gate: the overlay closes and the channel plays
        assertTrue(screen.waitUntil(() -> screen.activity().findViewById(R.id.fl_login).getVisibility() != View.VISIBLE
                && IjkMediaPlayer.getLastDataSource() != null && IjkMediaPlayer.getLastDataSource().contains("/live/dongfang"), 5000));
    }

    @Test
    public void anExpiredQrEndsThePollingAndShowsTheQrInvalid() {
        toTheLoginChannel();
        assertTrue(screen.waitUntil(() -> screen.server.lastTicket() != null && qr().getVisibility() == View.VISIBLE, 3000));
        // Expiring every ticket makes the next poll answer expired. The poll count taken after the
        // message must then hold for 4 s, longer than one 3 s period, showing the timer stopped.
        screen.server.expireTickets();
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("二维码已失效，请稍后重试"), 5000));
        assertEquals(View.GONE, qr().getVisibility());
        int polls = screen.server.hits("/api/qrlogin");
        screen.waitFor(4000);
        assertEquals(polls, screen.server.hits("/api/qrlogin"));
        assertFalse(LoginHelper.getInstance().isLogin());
    }

    @Test
    public void aServerDownAtTheQrRequestShowsTheFailedQr() {
        toTheLoginChannel();
        // With the server down, the QR request fails and the overlay shows the same invalid-QR
        // text as an expired code, with the image hidden.
        screen.server.setDown(true);
        assertTrue(screen.waitUntil(() -> screen.server.hits("/api/qrcode") > 0, 3000));
        assertTrue(screen.waitUntil(() -> screen.shownText().contains("二维码已失效，请稍后重试"), 3000));
        assertEquals(View.GONE, qr().getVisibility());
    }

    /** The channel menu's QR login mask (the pay category's, logged out), inflated from the menu layout. */
    @Test
    public void theMenuLoginMaskHoldsOneLayoutAndAHideBeforeItsCodeArrivesStartsNoPolling() {
        screen = LiveScreen.start();
        assertTrue(screen.waitUntil(() -> screen.activity().findViewById(R.id.login_mask) != null, 15000));
        UserLoginViewMask mask = screen.activity().findViewById(R.id.login_mask);
        // A single child shows the mask's layout was inflated once and not added a second time.
        assertEquals(1, mask.getChildCount());

        mask.setVisibility(View.VISIBLE);                 // as MainView shows it on the pay category
        // The request goes out while the mask is visible. Hiding it before the reply must leave
        // the checker's timer unset even after the code image is drawn.
        mask.requestLoginCode();
        mask.setVisibility(View.GONE);                    // the user moves on before the code arrives
        ImageView code = mask.findViewById(R.id.qr_login_image);
        assertTrue(screen.waitUntil(() -> code.getDrawable() != null, 3000));
        // ReflectionHelpers reads the private timer field, and null means polling never started.
        assertNull(ReflectionHelpers.getField(MaskLoginChecker.getInstance(), "timer"));
    }

    /** A login stores the user id alone (LoginChecker), so the user info may not be there yet. */
    @Test
    public void theUserInfoDialogShowsALoggedInUserWhoseInfoIsNotStored() {
        // Only the id is stored, with no user info model, as a login leaves it.
        UserManager2.getInstance().putUserId("1001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserInfoDialog dialog = UserInfoDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "userinfo");
        // This runs the pending fragment transaction, so getDialog and its views exist before the
        // lookup.
        ShadowLooper.idleMainLooper();
        TextView text = dialog.getDialog().findViewById(R.id.userinfo_txt);
        assertTrue(text.getText().toString(), text.getText().toString().contains("1001"));
    }
}
