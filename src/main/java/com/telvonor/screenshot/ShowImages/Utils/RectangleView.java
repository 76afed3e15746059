package com.telvonor.screenshot.ShowImages.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RectangleView extends FrameLayout {

    public RectangleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth()*1.4f));
    }
}
