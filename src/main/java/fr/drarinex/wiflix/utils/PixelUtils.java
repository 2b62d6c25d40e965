/*
 * Reads the screen width and converts dp to pixels from the resources' display metrics.
 */
package fr.drarinex.wiflix.utils;

import android.content.Context;
import android.util.TypedValue;

public class PixelUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPixelsFromDp(Context context, int dp) {
        // The float is truncated: 3 dp at density 2.625 gives 7.875, which returns 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
