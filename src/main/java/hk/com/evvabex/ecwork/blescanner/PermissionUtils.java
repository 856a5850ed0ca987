package hk.com.evvabex.ecwork.blescanner;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.InvalidParameterException;

/**
 * Class for checking permissions
 */

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Check if location permission is granted.
     * ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION is needed to get scan results back
     *
     * @return true if permission granted or false otherwise
     */
    public static boolean isLocationGranted(Context context) throws InvalidParameterException {
        // A null context is rejected up front rather than reaching checkSelfPermission.
        if (null == context)
            throw new InvalidParameterException("context is null");

        // Either coarse or fine location is enough. With isMarshmallowOrLater always true, the
        // result depends only on the two permission checks.
        return !isMarshmallowOrLater() ||
                isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION") ||
                isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        return PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permission);
    }

    private static boolean isMarshmallowOrLater() {
        return true;
    }
}
