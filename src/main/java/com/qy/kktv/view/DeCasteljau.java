/*
 * Samples a Bézier curve from a list of control points using the recursive de Casteljau scheme.
 * setPoints must come before execute. execute steps t from 0 toward 1, and for each t the X and Y
 * recursions blend neighbouring points linearly until one pair remains.
 */
package com.qy.kktv.view;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DeCasteljau {
    private List<PointF> computePoints;


    private DeCasteljau() {
    }

    public static DeCasteljau create() {
        return new DeCasteljau();
    }

    public DeCasteljau setPoints(List<PointF> computePoints) {
        this.computePoints = computePoints;
        return this;
    }

    /**
     * step is the step in t and must be positive. For example, 0.25 gives t = 0, 0.25, 0.5, 0.75,
     * 1 and so five points. At least two control points are needed.
     */
    public List<PointF> execute(float step) {
        // Gives null, not an empty list, when no points are set.
        if (computePoints == null || computePoints.isEmpty()) {
            return null;
        }
        // n is the curve degree: three control points give n = 2.
        int n = computePoints.size() - 1;
        List<PointF> returnPoints = new ArrayList<>();
        for (float t = 0; t <= 1; t += step) {
            PointF point = new PointF(deCasteljauX(n, 0, t), deCasteljauY(n, 0, t));
            returnPoints.add(point);
        }
        return returnPoints;
    }

    /**
     * For n = 2, i = 0 it blends the degree-1 values of points 0–1 and 1–2. Calls double at each
     * level, so the cost grows as 2^n per coordinate.
     */
    public float deCasteljauX(int n, int i, float t) {
        if (n == 1) {
            return (1 - t) * computePoints.get(i).x + t * computePoints.get(i + 1).x;
        }
        return (1 - t) * deCasteljauX(n - 1, i, t) + t * deCasteljauX(n - 1, i + 1, t);
    }

    public float deCasteljauY(int n, int i, float t) {
        if (n == 1) {
            return (1 - t) * computePoints.get(i).y + t * computePoints.get(i + 1).y;
        }
        return (1 - t) * deCasteljauY(n - 1, i, t) + t * deCasteljauY(n - 1, i + 1, t);
    }

}
