package com.telvonor.screenshot.ShowImages.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose height is tied to its measured width.
 */
public class RectangleView extends FrameLayout {

    public RectangleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The height is always 1.4 times the given width, exactly: a 300 px wide cell becomes 420 px
     * tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width, so the children are measured to the same height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec)*1.4f), MeasureSpec.EXACTLY));
    }
}
