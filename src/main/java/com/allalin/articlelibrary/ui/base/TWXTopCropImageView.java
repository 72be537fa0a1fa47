package com.allalin.articlelibrary.ui.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fills its frame with the image, keeping the image's top edge and cropping
 * the rest.
 */
public class TWXTopCropImageView extends ImageView {

    public TWXTopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matrix mode, so the scale from setFrame is what draws; with no translation the image's
        // top-left stays at the view's top-left.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        // No image, or one without an intrinsic size, keeps the previous matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // The larger factor covers both sides. A 1080x600 frame and a 540x540 image give
            // max(2, 1.11) = 2, so the image is 1080x1080 with its bottom 480 cut off.
            float scale = Math.max((float) (r - l) / drawable.getIntrinsicWidth(), (float) (b - t) / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
