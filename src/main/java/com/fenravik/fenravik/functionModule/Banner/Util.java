/*
 * Converts dp to pixels using display density, truncating; 20 dp at density 2 gives 40.
 */
package com.fenravik.fenravik.functionModule.Banner;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    public static int dpToPx(Resources res, int dp) {

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());

        return px;

    }


}
