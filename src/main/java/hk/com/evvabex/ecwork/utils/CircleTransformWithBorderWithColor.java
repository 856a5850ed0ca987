package hk.com.evvabex.ecwork.utils;

import android.graphics.Bitmap;

/**
 * A round crop with a coloured ring, drawn by MyUtils.CircleMaskWithBorder. The result is
 * borderWidth larger on every side than the source; null if drawing fails.
 */
public class CircleTransformWithBorderWithColor {

    private int borderWidth;
    private int color;

    public CircleTransformWithBorderWithColor(int borderWidth, int color) {
        this.borderWidth = borderWidth;
        this.color = color;
    }

    public Bitmap transform(Bitmap source) {
        return MyUtils.CircleMaskWithBorder(source, borderWidth, color);
    }
}
