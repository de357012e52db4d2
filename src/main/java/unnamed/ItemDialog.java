/*
 * Shows the terms title and message in the TipDialog layout. As in the base, OK only closes the
 * dialog.
 */
package unnamed;

import com.qy.kktv.R;

/**
 * The membership terms, opened from the pay dialog's button.
 */
public class ItemDialog extends TipDialog {

    public static ItemDialog newInstance() {
        return styled(new ItemDialog());
    }

    @Override
    protected int titleId() {
        return R.string.items_title;
    }

    @Override
    protected int messageId() {
        return R.string.items_message;
    }
}
