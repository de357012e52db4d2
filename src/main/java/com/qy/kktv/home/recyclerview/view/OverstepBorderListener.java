/*
 * Callback for a view whose border has been overstepped, told which side through an int. The four
 * constants name the sides, and the source-retained Overstep annotation lets lint check that only
 * those values are passed as the overstep argument.
 */
package com.qy.kktv.home.recyclerview.view;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.leanback.widget.Presenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OverstepBorderListener {

    /**
     * Sides are numbered 0 to 3 in the order left, top, right, bottom.
     */
    int OVERSTEP_LEFT = 0;
    int OVERSTEP_TOP = 1;
    int OVERSTEP_RIGHT = 2;
    int OVERSTEP_BOTTOM = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({OVERSTEP_LEFT, OVERSTEP_TOP, OVERSTEP_RIGHT, OVERSTEP_BOTTOM})
    @interface Overstep{}


    /**
     * @param overstep - OVERSTEP_LEFT....
     * @return true to intercept the default handling
     */
    boolean onOverstepBorder(View view /*可能为null*/, Presenter.ViewHolder viewHolder, @Overstep int overstep);

}
