/*
 * Supplies a view to create plus its placement: gravity, horizontal and vertical margins, and
 * offsets.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface ViewPlacement<V extends View> {
    V createView(Context context);

    int getGravity();

    float getHorizontalMargin();

    int getXOffset();

    int getYOffset();

    float getVerticalMargin();

}
