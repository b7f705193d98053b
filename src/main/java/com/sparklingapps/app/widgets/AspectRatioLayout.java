/*
 * Lays out a frame whose height is always half its measured width, so any height set in the layout
 * is ignored.
 */
package com.sparklingapps.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout whose height follows its width (half of it): the notification dialog's header. */
public class AspectRatioLayout extends FrameLayout {
    private static final float RATIO = 0.5f;

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 721 px gives 360.5, which the cast truncates to 360; the height spec is then
        // forced to EXACTLY, so the parent's own height spec never reaches FrameLayout.
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * RATIO);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
