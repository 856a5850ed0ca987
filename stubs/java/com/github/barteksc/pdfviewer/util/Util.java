// Stand-in for android-pdf-viewer's Util (com.github.barteksc:android-pdf-viewer, not served by any
// registry): only the dp to pixel conversion that utils/CustomScrollHandle calls.
package com.github.barteksc.pdfviewer.util;

import android.content.Context;
import android.util.TypedValue;

public class Util {

    public static int getDP(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
