package unnamed;

import com.qy.kktv.R;

/**
 * The promotion shown 20 s after start: the same picture and buttons as PromoteDialog.
 */
public class PromoteMarketDialog extends PromoteDialog {

    public static PromoteMarketDialog newInstance() {
        PromoteMarketDialog fgm = new PromoteMarketDialog();
        fgm.setStyle(0, R.style.CornerDialog);
        return fgm;
    }
}
