package com.sytatro.AD;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps the image's aspect
 * ratio, so the image is stretched to the full width. Without an image it measures as an
 * ImageView.
 */
public class StretchyImageView extends ImageView {

    public StretchyImageView(Context context) {
        super(context);
    }

    public StretchyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // An image with no intrinsic size gives no ratio, and an UNSPECIFIED width gives nothing
        // to stretch to, so the plain ImageView rules apply.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // E.g. a 400x300 image in a 800px wide view gives a height of 600px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int imageWidth = width - getPaddingLeft() - getPaddingRight();
        // Rounding up keeps the view from ending a pixel short of the scaled image height.
        int height = (int) Math.ceil((float) imageWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth())
                + getPaddingTop() + getPaddingBottom();
        // The suggested minimum height still wins over a smaller result.
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }
}
