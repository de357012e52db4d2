/*
 * Draws an outlined circle inscribed in the draw bounds, using the smaller side, and supplies no
 * animation.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleStrokeShape extends BaseShape {
    @Override
    public void drawShape(Canvas canvas, Paint mShapePaint) {
        if (getDrawBounds() == null)
            return;
        mShapePaint.setStyle(Paint.Style.STROKE);
        int radius = (Math.min(getDrawBounds().width(), getDrawBounds().height())
                / 2);
        // Integer division gives the stroke width, so bounds of 100 by 60 give radius 30 and
        // stroke 2, and radii under 12 give stroke 0.
        mShapePaint.setStrokeWidth(radius/12);
        canvas.drawCircle(getDrawBounds().centerX(), getDrawBounds().centerY(),
                radius, mShapePaint);
    }

    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }
}
