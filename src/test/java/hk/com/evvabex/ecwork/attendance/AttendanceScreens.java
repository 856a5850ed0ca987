package hk.com.evvabex.ecwork.attendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import hk.com.evvabex.ecwork.AppHost;
import hk.com.evvabex.ecwork.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Steps of the attendance screens as a user takes them, and the beacon the scanner hears. */
final class AttendanceScreens {
    static final String BEACON_UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
    static final String PASSWORD = "Passw0rd7";

    private AttendanceScreens() {
    }

    /**
     * The system's permission dialog: answers at once with the permissions granted beforehand
     * (ShadowApplication.grantPermissions), as it does for permissions already held, instead of
     * starting the permission controller's activity.
     */
    @Implements(Activity.class)
    public static class PermissionDialog extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void requestPermissions(String[] permissions, int requestCode) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = activity.checkSelfPermission(permissions[i]);
            }
            new Handler(Looper.getMainLooper()).post(() -> activity.onRequestPermissionsResult(requestCode, permissions, results));
        }
    }

    /** A phone with Bluetooth LE, switched on, and the location and Bluetooth permissions granted. */
    static void bluetoothPhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** Logs in and opens Attendance from the drawer. */
    static Activity openAttendance(AppHost host, String phone, String password) throws Exception {
        bluetoothPhone();
        Activity main = host.login(phone, password);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_attendance, 0);
        Activity screen = host.settle();
        assertTrue(screen.getClass().getSimpleName(), screen.getClass().getSimpleName().equals("AttendanceActivity"));
        return screen;
    }

    static Activity openAttendance(AppHost host, String phone) throws Exception {
        return openAttendance(host, phone, PASSWORD);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static List<String> texts(AppHost host) {
        return AppHost.visibleTexts(host.topView());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a showing window holds this text. */
    static boolean showing(AppHost host, String text) {
        return texts(host).contains(text);
    }

    /** The iBeacon advertisement of a beacon: flags, Apple's iBeacon prefix, UUID, major, minor, power. */
    static ScanResult beacon(String address, String uuid, int major, int minor) {
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[] {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        UUID id = UUID.fromString(uuid);
        record.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) 0xC5);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record.array()));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), scanRecord, -60, 0L);
    }

    /** Waits for the scanner to scan, then hands it the advertisement. */
    static void hear(ScanResult result) throws Exception {
        waitFor("a scan", () -> !scanCallbacks().isEmpty());
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    static List<ScanCallback> scanCallbacks() {
        return new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    /** Taps a date button and sets the date in its picker (month 1-12). */
    static void pickDate(AppHost host, View button, int year, int month, int day) throws Exception {
        host.click(button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        host.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps a button that opens a list dialog and chooses the item with this text. */
    static void choose(AppHost host, View button, String item) throws Exception {
        host.click(button);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError(item + " is not in " + texts(host));
    }

    /** The showing dialog. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
