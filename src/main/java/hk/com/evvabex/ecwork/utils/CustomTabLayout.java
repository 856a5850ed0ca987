/*
 * A TabLayout that measures normally and then logs the measured width divided evenly among its
 * tabs.
 */
package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(@NonNull Context context) {
        super(context);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            // With no tabs the float division gives Infinity, or NaN when the width is also 0; the
            // int cast turns these into Integer.MAX_VALUE or 0, so nothing is thrown here.
            int itemWidth_new = (int) (((float) this.getMeasuredWidth()) / getTabCount());
            Log.i("EC2", "a [" + itemWidth_new + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
