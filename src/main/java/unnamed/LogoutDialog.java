/*
 * A TipDialog whose OK logs the user out. It also makes the Cancel button of the shared layout
 * visible and has it close the dialog.
 */
package unnamed;

import android.view.View;

import com.qy.kktv.R;
import com.qy.kktv.home.d.ExitEvent;
import com.qy.kktv.home.utils.UserManager2;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks before logging out. OK clears the stored login and posts ExitEvent (the user-info dialog
 * closes on it); Cancel only closes.
 */
public class LogoutDialog extends TipDialog {

    public static LogoutDialog newInstance() {
        return styled(new LogoutDialog());
    }

    @Override
    protected int titleId() {
        return R.string.logout_title;
    }

    @Override
    protected int messageId() {
        return R.string.logout_message;
    }

    @Override
    protected void onOk() {
        // The login is cleared before ExitEvent is posted, so the stored login is already gone
        // when the event goes out.
        UserManager2.getInstance().clearLogin();
        EventBus.getDefault().post(new ExitEvent());
        dismissAllowingStateLoss();
    }

    @Override
    protected void initView() {
        // The base fills in the title and message and wires OK first. The cancel button is added
        // after that.
        super.initView();
        View cancel = getViewById(R.id.btn_tip_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
    }
}
