/*
 * Fills the TipDialog layout with the expiry title and message. OK keeps TipDialog's default and
 * only closes the dialog.
 */
package unnamed;

import com.qy.kktv.R;

/**
 * Tells the user the VIP rights have expired.
 */
public class ExpireDialog extends TipDialog {

    public static ExpireDialog newInstance() {
        return styled(new ExpireDialog());
    }

    @Override
    protected int titleId() {
        return R.string.expire_title;
    }

    @Override
    protected int messageId() {
        return R.string.expire_message;
    }
}
