package hk.com.evvabex.ecwork.blescanner;

import android.content.Context;
import android.location.LocationManager;

/**
 * Class for checking location services
 */

public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Check if location is on
     *
     * @param context context used to get the location manager
     * @return true if GPS or network location is enabled or false otherwise
     */
    public static boolean isLocationOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
