package hk.com.evvabex.ecwork.blescanner;

/**
 * Error to be reported when a BLE scan cannot be performed
 */
public enum Error {

    /**
     * The device does not support BLE.
     */
    NO_BLUETOOTH_LE,
    /**
     * Bluetooth is off
     */
    BLUETOOTH_OFF,
    /**
     * Location is off. Location needs to be on to scan BLE
     */
    LOCATION_OFF,
    /**
     * Permission to ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION has not been granted
     */
    NO_LOCATION_PERMISSION
}
