package com.allalin.articlelibrary.kits;

import android.content.Context;

/**
 * Sizes from the project's styles, in density-independent pixels, turned into screen pixels.
 */
public class TWXPixelKit {

    public static int scaledPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
