package hk.com.evvabex.ecwork.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Class for handling bluetooth utils
 */

public final class BluetoothUtils {

    /**
     * Not instantiable; all members are static.
     */
    private BluetoothUtils() {
    }

    /**
     * Check if the device supports BLE
     *
     * @param context context used to query the package manager
     * @return true if can support BLE or false otherwise
     */
    public static boolean hasBluetoothLE(Context context) {
        // Asks the package manager for the BLE system feature; a device can have Bluetooth without
        // BLE.
        return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    /**
     * Check if bluetooth is on
     *
     * @return true if bluetooth is turned on or false otherwise
     */
    public static boolean isBluetoothOn() {
        // Only reads the default adapter's state and never turns Bluetooth on.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }
}
