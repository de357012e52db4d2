/*
 * Draws a speech-bubble background: a rounded rectangle with a triangular pointer hanging below
 * its bottom edge at the left, center or right. The setters only store colors, padding, corner
 * radius and pointer size. onBoundsChange turns the bounds into the rectangle's width and height,
 * and draw rebuilds the gradient shader and the pointer path from them on each call. getPadding
 * adds the pointer height to the bottom padding so that content stays inside the rectangle.
 * setPointerParams has to run before the bounds are set, because onBoundsChange subtracts the
 * pointer height at that moment.
 */
package com.qy.kktv.home.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {
    /**
     * 箭头水平方向靠左
     */
    public static final int POINTER_ALIGN_LEFT = 0;
    /**
     * 箭头水平方向居中
     */
    public static final int POINTER_ALIGN_CENTER = 1;
    /**
     * 箭头水平方向靠右
     */
    public static final int POINTER_ALIGN_RIGHT = 2;


    /**
     * 背景色渐变方向：水平方向
     */
    public static final int GRADIENT_ORIENTATION_HORIZONTAL = 0;
    /**
     * 背景色渐变方向：垂直方向
     */
    public static final int GRADIENT_ORIENTATION_VERTICAL = 1;


    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBubbleLeftPadding;

    private int mBubbleTopPadding;

    private int mBubbleRightPadding;

    private int mBubbleBottomPadding;

    private int mBubbleCornerRadius;

    private int mPointerWidth;

    private int mPointerHeight;

    private int mPointerAlignment = POINTER_ALIGN_CENTER;

    /**
     * A negative value means no gradient, and the plain color from setBackgroundColor fills the
     * bubble.
     */
    private int mGradientOrientation = -1;

    private int mGradientStartColor;

    private int mGradientEndColor;


    private final RectF mBubbleRect = new RectF();

    private final Path mPointerPath = new Path();

    private int mBubbleWidth;

    private int mBubbleHeight;


    /**
     * Called on every draw so that the gradient follows the latest bounds. A negative orientation,
     * or an unknown one, leaves whatever shader the paint already has.
     */
    private void computeShader() {
        Shader shader = null;
        if (mGradientOrientation < 0) {
            return;
        } else if (mGradientOrientation == GRADIENT_ORIENTATION_HORIZONTAL) {
            shader = new LinearGradient(0, 0, mBubbleWidth, 0, mGradientStartColor, mGradientEndColor, Shader.TileMode.CLAMP);
        } else if (mGradientOrientation == GRADIENT_ORIENTATION_VERTICAL) {
            // The vertical gradient spans the rectangle plus the pointer, so the pointer tip takes
            // the end color.
            shader = new LinearGradient(0, 0, 0, mBubbleHeight + mPointerHeight,
                    mGradientStartColor, mGradientEndColor, Shader.TileMode.CLAMP);
        }
        if (null != shader) {
            mPaint.setShader(shader);
        }
    }


    /**
     * Returns false when the alignment is not one of the three constants, and draw then skips the
     * pointer. The triangle starts on the rectangle's bottom edge, runs right by the pointer
     * width, then goes down to the point halfway back at the pointer height. For example, start 90
     * and width 20 give (90,h), (110,h) and (100,h+pointerHeight).
     */
    private boolean generatePointerPath() {
        int startPointerX = getPointerXStart();
        if (startPointerX == -1) return false;

        mPointerPath.reset();
        mPointerPath.setFillType(Path.FillType.EVEN_ODD);

        mPointerPath.moveTo(startPointerX, mBubbleHeight);
        mPointerPath.rLineTo(mPointerWidth, 0);
        mPointerPath.rLineTo(-mPointerWidth / 2f, mPointerHeight);
        mPointerPath.close();
        return true;
    }

    private int getPointerXStart() {
        int startPointerX = -1;

        switch (mPointerAlignment) {
            case POINTER_ALIGN_CENTER:
                // Centered: with a width of 200 and a pointer width of 20, the start is 100 - 10 =
                // 90.
                startPointerX = (int) ((mBubbleWidth / 2f) - (mPointerWidth / 2f));
                break;
            case POINTER_ALIGN_LEFT:
                startPointerX = getPointerMinInterval();
                break;
            case POINTER_ALIGN_RIGHT:
                // Right-aligned pointers mirror the left inset. With a width of 200, an inset of
                // 12 and a pointer width of 20, the start is 200 - 12 - 20 = 168.
                startPointerX = mBubbleWidth - getPointerMinInterval() - mPointerWidth;
                break;
        }
        return startPointerX;
    }

    /**
     * Insets the pointer so it clears the rounded corner. The inset is the smallest of half the
     * width, half the height and the corner radius. For a 200x60 bubble with radius 12 it is
     * min(100, 30, 12) = 12.
     */
    private int getPointerMinInterval() {
        return (int) Math.min(Math.min(mBubbleWidth / 2f, mBubbleHeight / 2f), mBubbleCornerRadius);
    }


    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Only stores the values; the shader itself is built at the next draw.
     */
    public void setBackgroundGradient(int fromColor, int toColor, int gradientOrientation) {
        mGradientStartColor = fromColor;
        mGradientEndColor = toColor;
        mGradientOrientation = gradientOrientation;
    }


    public void setBubbleParams(int leftPadding, int topPadding, int rightPadding, int bottomPadding, int cornerRadius) {
        this.mBubbleLeftPadding = leftPadding;
        this.mBubbleTopPadding = topPadding;
        this.mBubbleRightPadding = rightPadding;
        this.mBubbleBottomPadding = bottomPadding;
        this.mBubbleCornerRadius = cornerRadius;
    }

    public void setPointerParams(int pointerWidth, int pointerHeight, int pointerAlignment) {
        this.mPointerWidth = pointerWidth;
        this.mPointerHeight = pointerHeight;
        this.mPointerAlignment = pointerAlignment;
    }

    @Override
    public void draw(Canvas canvas) {
        computeShader();
        canvas.drawRoundRect(mBubbleRect, mBubbleCornerRadius, mBubbleCornerRadius, mPaint);
        if (generatePointerPath()) {
            canvas.drawPath(mPointerPath, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // A null filter is ignored, and any earlier filter stays on the paint.
        if (null != colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Never opaque: the rounded corners and the pointer's sides are left transparent.
        int alpha = getAlpha();
        return alpha == 0 ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Always reports padding, with the pointer's height added to the bottom so content sits
        // above the pointer.
        padding.set(mBubbleLeftPadding, mBubbleTopPadding, mBubbleRightPadding, mBubbleBottomPadding + mPointerHeight);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The rectangle sits at the canvas origin. Its height is the bounds height minus the
        // pointer height, so 200x80 bounds with a 10-pixel pointer give a 200x70 rectangle.
        mBubbleWidth = bounds.width();
        mBubbleHeight = bounds.height() - mPointerHeight;

        mBubbleRect.left = 0;
        mBubbleRect.top = 0;
        mBubbleRect.right = mBubbleWidth;
        mBubbleRect.bottom = mBubbleHeight;
        super.onBoundsChange(bounds);
    }

}
