/*
 * Glide calls transform on each load. equals, hashCode and updateDiskCacheKey all derive from the
 * fixed ID, so every instance counts as the same transformation and cached results are shared
 * between instances.
 */
package hk.com.evvabex.ecwork.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation for round avatars: a centre square of the image, masked to a circle by
 * MyUtils.CircleMask.
 */
public class CircleBitmapTransformation extends BitmapTransformation {

    private static final String ID = "hk.com.evvabex.ecwork.utils.CircleBitmapTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The smaller target side sets the square. For example, outWidth 200 and outHeight 120
        // give a 120×120 crop before masking.
        int size = Math.min(outWidth, outHeight);
        return MyUtils.CircleMask(TransformationUtils.centerCrop(pool, toTransform, size, size));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the ID bytes make up the disk-cache key, because the transformation has no
        // parameters that would change its output.
        messageDigest.update(ID_BYTES);
    }
}
