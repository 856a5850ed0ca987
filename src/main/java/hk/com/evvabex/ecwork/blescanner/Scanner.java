/*
 * Runs a Bluetooth LE attendance punch. It loads the company's registered beacons from the
 * attendance server, scans for them, and matches an advertised iBeacon against the stored uuid and
 * minor. It then checks the user's last record, asks the user to confirm, and posts the clock-in
 * or clock-out. The constructor and initialize send the device-list requests, so start can only go
 * ahead once scannersData has arrived. Control runs from start through the last-record check,
 * startScan, mScanCallback, getBranchCodeByAddress and a second last-record check, then
 * process_afterGetBranchCodeByAddress, confirm, ConnectTask and UpdateClockInOut.
 * mConnectionState, statusProcess, clockRecord and the two ConditionVariables carry state between
 * these callbacks and threads.
 */
package hk.com.evvabex.ecwork.blescanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.AttendanceActivity;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.ServerSystemTime;
import hk.com.evvabex.ecwork.utils.records.ClockRecord;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one attendance screen. It holds the activity, that activity's progress bar
 * and the ClockRecord passed to start, and sends every network call through one lazily built
 * RequestQueue.
 */
public class Scanner {

	private static final long SCAN_PERIOD = 7500;
	private static final int REQUEST_ENABLE_BT = 1;
	private static final String TAG = "Scanner";
	/**
	 * Static, so every Scanner shares it. start resets it to 0 before each scan, and the first
	 * scan result that passes both server checks raises it to 1, so later results cannot open a
	 * second confirm dialog.
	 */
	private static int successMatchCounter = 0;


	/* Bluetooth API */
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGatt mConnectedGatt;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();
	private BluetoothLeScanner bluetoothLeScanner;
	/**
	 * Six-second not-found timer started by startScan; process_afterGetBranchCodeByAddress
	 * interrupts it once a beacon is accepted.
	 */
	Thread foundExistIBeaconThread;

	/* Connection info */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	/**
	 * Gate for start and isBackable; start does nothing unless it is STATE_DISCONNECTED. During
	 * the punch flow it also holds STATUS_LAST_RECORD_CHECK, STATUS_PUNCH_COMPLETED and
	 * STATE_LAST_PROMPT_SHOWED, besides the STATE_ values.
	 */
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Set after the prompt to clock the other way; the scan timer turns it back into
	 * STATE_DISCONNECTED instead of showing the not-found dialog.
	 */
	private static final int STATE_LAST_PROMPT_SHOWED = 9;

	/* Clock In/Out info */
	private ClockRecord clockRecord;
	/**
	 * Branch of the beacon last looked up by getBranchCodeByAddress; it is null after a failed
	 * lookup and goes into the second last-record URL.
	 */
	public String branchCode;

	/* alert dialog */
	private Button btnClockInOut_Confirm;
	private Button btnClockInOut_Cancel;
	private Button btnClockInOut_Result_Ok;

	/**
	 * Codes returned by dataMatching and kept in statusProcess; the result dialog picks its text
	 * from them. STATUS_NOTHING has the same value, 0, as a full match.
	 */
	private static final int STATUS_DATA_MISMATCH = 1;
	private static final int STATUS_DATA_UPDATED = 2;
	private static final int STATUS_DEVICE_MISMATCH = 3;
	private static final int STATUS_BLE_RESTART = 4;
	private static final int STATUS_TIMEOUT = 5;
	private static final int STATUS_LAST_RECORD_CHECK = 6;
	private static final int STATUS_PUNCH_COMPLETED = 7;
	private static final int STATUS_PUNCH_NOT_COMPLETED = 8;

	private static final int STATUS_NOTHING=0;

	private Activity activity;
	private ProgressBar progressBar;
	/**
	 * Device list from the server, one JSON object per registered beacon, read for deviceAddress,
	 * uuid, major, minor, deviceID, updated and schedule.branchCode.
	 */
	private JSONArray scannersData;
	/**
	 * Address-only scan filters. getScanFilters replaces them only when its response parses, and
	 * startScan passes them to the scanner as they are.
	 */
	private ArrayList<ScanFilter> filters;

	private String subscriberId;
	private String companyId;
	private String userId;

	/*Alert messages*/
	String selectedLanguage;

	private static int PERMISSION_REQUEST_CODE=1;

	private RequestQueue requestQueue;

	/**
	 * Built on first use and then reused. Synchronized because the worker threads spawned by start
	 * and onScanResult call it, as well as the main thread.
	 */
	private synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));
		}
		return requestQueue;
	}


	/**
	 * The activity must be an AttendanceActivity, because its progress bar is taken by cast.
	 * initialize and getScanFilters both send asynchronous requests, so scannersData and filters
	 * are still unset when the constructor returns.
	 */
	public Scanner(Activity activity){
		selectedLanguage = MyUtils.getLanguage(activity); //get user selected language
		this.activity = activity;
		this.progressBar = ((AttendanceActivity) activity).getProgressBar();

		this.subscriberId = MyUtils.getUserSubscriberId(activity);
		this.companyId= MyUtils.getUserCompanyId(activity);
		this.userId = MyUtils.getUserUserId(activity);
		initialize(activity);

		getScanFilters(activity);
	}

	/*
	* 	Configurate Filters. Read all exists mac as Filters and add into this.filter.
	* */
	public ArrayList<ScanFilter> getScanFilters(final Activity activity){
		// Filled in the response callback after this method has already returned it, so callers
		// first get an empty list. filters is assigned only when no entry threw while parsing.
		final ArrayList<ScanFilter> temp = new ArrayList();

		// url
		String url = "https://attendance.example:8888/getDeviceInfo" +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "subscriberID"))) +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "companyID")));

		// Request a string response from the provided URL.
		JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {
					try{
						int count = response.length();
						for(int i=0;i < count; i++)
						{
							// One address filter per registered device, so a two-entry response
							// gives two filters and the scan reports only those beacons.
							temp.add(new ScanFilter.Builder().setDeviceAddress(response.getJSONObject(i).getString("deviceAddress")).build());
						}
						filters = temp;
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

					// A failed request leaves filters as it was.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Add the request to the RequestQueue.
		RequestQueue queue = getRequestQueue();
		queue.add(stringRequest);

		return temp;

	}

	/**
	 * Returns the branchCode from before this call; the new value is in place only once
	 * callback.onSuccess runs. onSuccess runs on any response, even an unparsable one, but not on
	 * a network error.
	 */
	public String getBranchCodeByAddress(String deviceAddress, final getBranchCodeByAddressCallback callback) {
		// url
		String url = "https://attendance.example:8888/getDeviceInfoByAddress" +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "subscriberID"))) +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "companyID"))) +
				"/"+ deviceAddress;

		// Request a string response from the provided URL.
		JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				try{
					// Replaces the whole device list with this response, so later dataMatching
					// calls search only these entries until getDeviceInfo reloads the full list.
					scannersData = response;
					// Any parse error leaves branchCode null and skips setting the device ID.
					branchCode= scannersData.getJSONObject(0).getJSONObject("schedule").getString("branchCode");
					// Writes into the shared clockRecord, whose branch code and device ID
					// UpdateClockInOut later posts.
					clockRecord.setBranchCode(branchCode);
					clockRecord.setDeviceID(scannersData.getJSONObject(0).getString("deviceID"));

				}catch(Exception e){
					branchCode =null;
					e.printStackTrace();
				} finally {
					callback.onSuccess();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// onSuccess is not called here, so the flow for this scan result stops.
				branchCode =null;
			}
		});
		// Add the request to the RequestQueue.
		RequestQueue queue = getRequestQueue();
		queue.add(stringRequest);

		return branchCode;
	}

	/**
	 * Reloads scannersData from the full device list. It runs from initialize and whenever a punch
	 * dialog closes, so the next start matches against fresh data; a failed request keeps the old
	 * list.
	 */
	public void getDeviceInfo(){
		// url
		String url = "https://attendance.example:8888/getDeviceInfo" +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "subscriberID"))) +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "companyID")));
		// Request a string response from the provided URL.
		JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				try{
					scannersData =response;
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Add the request to the RequestQueue.
		RequestQueue queue = getRequestQueue();
		queue.add(stringRequest);

	}

	/**
	 * Checks one scan result against scannersData and, on a full match, copies the beacon values
	 * into clockRecord. Returns 0 when the stored uuid and minor both match. Returns
	 * STATUS_DATA_UPDATED when only the minor differs, saving the stored major and minor in
	 * intMajor and intMinor. Returns STATUS_DATA_MISMATCH for a uuid mismatch or an empty branch
	 * code. Returns STATUS_DEVICE_MISMATCH for a short record, no iBeacon prefix, an unknown
	 * address, or any exception such as a null scannersData.
	 */
	public int dataMatching(ScanResult result){
		String deviceAddress = result.getDevice().getAddress();
		String UUIDstr = "";

		if (result.getScanRecord() == null) return STATUS_DEVICE_MISMATCH;
		byte[] scanRecord = result.getScanRecord().getBytes();
		// Fewer than 25 bytes cannot hold the prefix search and the UUID copy below.
		if (scanRecord == null || scanRecord.length < 25) return STATUS_DEVICE_MISMATCH;
		int startByte = 2;
		boolean patternFound = false;
		// Tries offsets 2 to 5 for the two prefix bytes. At offset 2 it checks bytes 4 and 5 of
		// the record.
		while (startByte <= 5) {
			if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
					((int) scanRecord[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
				patternFound = true;
				break;
			}
			startByte++;
		}
		int majorItems =0;
		int minorItems=0;
		UUID uuid;
		byte[] uuidBytes = new byte[16];
		byte[] emptyArray = new byte[16];
		System.arraycopy(scanRecord, 6, emptyArray, 0, 16);
		// The UUID comes from the 16 bytes after the found prefix, or from bytes 9 to 24 when no
		// prefix is found. The length check of 25 keeps index 24 in range.
		int start= patternFound ? startByte + 4 : 9;
		int j=0;
		while(j<16){
			uuidBytes[j]=scanRecord[start];
			start++;
			j++;
		}
		uuid = ConversionUtils.bytesToUuid(uuidBytes);
		UUIDstr = uuid.toString() ;

		// Major and minor need 24 bytes from startByte. For startByte 2 the UUID sits at 6 to 21,
		// the major at 22 and 23 and the minor at 24 and 25, so the record needs 26 bytes.
		if(patternFound && startByte + 24 <= scanRecord.length) {
			byte[] majorBytes = Arrays.copyOfRange(scanRecord, startByte + 20, startByte + 22);
			byte[] minorBytes = Arrays.copyOfRange(scanRecord, startByte + 22, startByte + 24);
			majorItems=ConversionUtils.byteArrayToInteger(majorBytes);
			minorItems=ConversionUtils.byteArrayToInteger(minorBytes);

			JSONObject entry;

			try{
				for(int i=0; i<scannersData.length();i++){
					entry = scannersData.getJSONObject(i);
					// The first entry with this address decides the result; later entries with the
					// same address are never reached.
					if(entry.getString("deviceAddress").equals(deviceAddress)){
						if(!entry.getString("uuid").equals(UUIDstr)){
							return STATUS_DATA_MISMATCH;
						}
						// The branch code here is the one start copied from the first device
						// entry, or the one a previous lookup set.
						if(clockRecord.getBranchCode().length() <=0) return STATUS_DATA_MISMATCH;
						// Only the minor decides between a full match and STATUS_DATA_UPDATED.
						if(Integer.parseInt(entry.getString("minor"))==minorItems){
							clockRecord.setBranchType("1");
							clockRecord.setCmsMajor(entry.getString("major"));
							clockRecord.setCmsMinor(entry.getString("minor"));
							clockRecord.setMinor(""+minorItems);
							clockRecord.setMajor(""+majorItems);
							clockRecord.setUuid(""+uuid);
							clockRecord.setDeviceAddress(result.getDevice().getAddress());
							return 0;
						}else{
							// onServicesDiscovered writes these values to the beacon; they stay
							// set after this call returns.
							intMajor = Integer.parseInt(entry.getString("major"));
							intMinor = Integer.parseInt(entry.getString("minor"));
							return STATUS_DATA_UPDATED;

						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Reached when no entry has this address or a lookup threw, for example on a missing
			// uuid key.
			return STATUS_DEVICE_MISMATCH;
		}
		return STATUS_DEVICE_MISMATCH;


	}

	/*
		Init the Bluetooth
	 */
	public void initialize(Activity activity){
		// activity is assigned before the null check, so a null argument clears the field and
		// skips all setup.
		this.activity = activity;
		if (activity == null) return;
		// Use this check to determine whether BLE is supported on the device.  Then you can
		// selectively disable BLE-related features.
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this.activity, "ble_not_supported", Toast.LENGTH_SHORT).show();
			// finish() only schedules the activity to close, so setup continues below.
			this.activity.finish();
		}

		// All branches use request code 600, and the grant result goes to the activity, not to
		// this class. API 31 and up add the BLUETOOTH_SCAN, CONNECT and ADVERTISE permissions, and
		// 33 and up also add NEARBY_WIFI_DEVICES.
		if (Build.VERSION.SDK_INT >= 33) {

			ActivityCompat.requestPermissions(this.activity,
					new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.BLUETOOTH_CONNECT,
							Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
							Manifest.permission.NEARBY_WIFI_DEVICES},
					600);
		} else if (Build.VERSION.SDK_INT >= 31) {
			ActivityCompat.requestPermissions(this.activity,
					new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.BLUETOOTH_CONNECT,
							Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE},
					600);
		} else {
			ActivityCompat.requestPermissions(this.activity,
					new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
							Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					600);
		}

		// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
		// BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		}
		// mBluetoothManager is kept from an earlier call, but the adapter is fetched again each
		// time.
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this.activity, "error_bluetooth_not_supported", Toast.LENGTH_SHORT).show();
			return;
		}

		// Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
		// fire an intent to display a dialog asking the user to grant permission to enable it.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The enable result goes to the activity under REQUEST_ENABLE_BT, and setup continues
			// without waiting for it.
			activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		// Reached only when an adapter exists. With no adapter, scannersData is never loaded and
		// start shows the data-match-failed alert.
		getDeviceInfo();
	}
	

	/**
	 * Stops scanning, then disconnects mConnectedGatt only when the adapter, mBluetoothGatt and
	 * mConnectedGatt are all set. mBluetoothGatt itself is left for close().
	 */
	public void DestroyScanner() {
		stopScan();
		if (mBluetoothAdapter == null || mBluetoothGatt == null || mConnectedGatt == null) {

		} else {
			mConnectedGatt.disconnect();
			mConnectedGatt = null;
		}
    }

	/**
	 * Outcome of the current punch, read by ConnectTask.onPostExecute. Besides the STATUS_
	 * constants it can hold 600, set by the rematch below.
	 */
	private int statusProcess = STATUS_NOTHING;
	private String clockInOut;
	/**
	 * True from startScan until the first accepted beacon builds the confirm dialog; the scan
	 * timer shows the not-found dialog only while it is still true.
	 */
	private boolean firstSearch = true;
	/**
	 * Set when the user cancels the confirm dialog. The rematch branch of
	 * process_afterGetBranchCodeByAddress runs only while this is set and firstSearch is false.
	 */
	private boolean isConfirmRequire = false;
	/**
	 * -1 means there is nothing to write; onServicesDiscovered writes only when intMinor holds a
	 * value from dataMatching.
	 */
	private int intMinor = -1;
	private int intMajor = -1;
	/**
	 * Appended to the err=100 text of the result dialog.
	 */
	private String dumpStr = "";

	/**
	 * Runs for the first scan result of a search that passed the uuid/minor match and the
	 * last-record check. With firstSearch set, it stamps clockRecord with server time and shows
	 * the confirm dialog. Otherwise, with isConfirmRequire set, it rematches the result and
	 * releases the thread waiting on mCondition.
	 */
	private void process_afterGetBranchCodeByAddress(final ScanResult result) {
		// Stops the not-found timer. Its sleep ends in an InterruptedException, which its catch
		// handles, so no not-found dialog appears.
		if(!foundExistIBeaconThread.isInterrupted()){
			foundExistIBeaconThread.interrupt();
		}

		if(firstSearch) {
			firstSearch = false;

			duplicatedPunchCounter = 1;
			progressBar.setVisibility(ProgressBar.GONE);
			Calendar c = ServerSystemTime.getSysCalendar();
			SimpleDateFormat df;
			String formattedDate;
			String sysTimeSec;
			String sysTime;
			// Uses the server calendar, so a time of 09:05:02 is stored with seconds in the record
			// while the dialog shows 09:05.
			df = new SimpleDateFormat("HH:mm:ss");
			sysTimeSec = "" + df.format(c.getTime());
			df = new SimpleDateFormat("HH:mm");
			sysTime = "" + df.format(c.getTime());

			df = new SimpleDateFormat("yyyy-MM-dd");
			formattedDate = df.format(c.getTime());
			clockRecord.setShiftTime(formattedDate + " " + sysTimeSec);
			// Both branches delay the dialog by 1500 ms, so it appears at least 1.5 s after the match.
			long showDelay;
			if (branchCode == null) {
				showDelay = 1500;
			} else {
				showDelay = 1500;
			}
			firstSearch = false;
			// Label strings follow the selected language, while the heading below uses fixed
			// English text.
			clockInOut = clockRecord.getInOut() == "I" ? MyUtils.getString(activity, "attendance_clock_in", "", selectedLanguage) :
					MyUtils.getString(activity, "attendance_clock_out", "", selectedLanguage);
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.clock_in_out_dialog);
			TextView Heading = (TextView) dialog.findViewById(R.id.clock_in_out_heading);

			if (clockRecord.getInOut() == "I") {
				Heading.setText("Clock In");
			} else {
				Heading.setText("Clock Out");
			}
			TextView text = (TextView) dialog.findViewById(R.id.clock_in_out_text);

			text.setText("\n         Branch            " + clockRecord.getBranchCode() + " " +
					"\n         " + MyUtils.getString(activity, "attendance_dutydate", "", selectedLanguage) + "       " + clockRecord.getDutyDate() + " " +
					"\n         " + MyUtils.getString(activity, "attendance_shifttime", "", selectedLanguage) + "               " + formattedDate + " " + sysTime);


			btnClockInOut_Confirm = (Button) dialog.findViewById(R.id.btn_clock_io_confirm);
			btnClockInOut_Confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops scanning first so no further results arrive, then starts ConnectTask
					// with the accepted result.
					stopScan();
					confirm(result);
					duplicatedPunchCounter = 1;
					dialog.dismiss();
					progressBar.setVisibility(ProgressBar.GONE);
				}
			});
			btnClockInOut_Cancel = (Button) dialog.findViewById(R.id.btn_clock_io_cancel);
			btnClockInOut_Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel unlocks start, reloads the device list and clears the outcome.
					// Scanning stops, so only a new start searches again.
					mConnectionState = STATE_DISCONNECTED;
					dialog.dismiss();
					stopScan();
					getDeviceInfo();
					isConfirmRequire = true;
					statusProcess = STATUS_NOTHING;
					duplicatedPunchCounter = 1;
					progressBar.setVisibility(ProgressBar.GONE);

				}
			});
			// Posted on the main looper, so the dialog appears 1.5 s later whichever thread
			// reached this point.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			}, showDelay);
		}else{
			if(isConfirmRequire){
				isConfirmRequire = false;
				// Runs dataMatching again on the same result. A match flags the device on the
				// server through UpdateFlag, and any other outcome records 600. Both paths open
				// mCondition so a blocked ConnectTask can finish.
				int dataMatchStatus = dataMatching(result);
				if (dataMatchStatus == 0) {
					statusProcess = STATUS_NOTHING;
					mCondition.open();
					UpdateFlag(result.getDevice().getAddress());
				} else {
					statusProcess = 600;
					mCondition.open();
				}
			}
		}
	}
	/* Scanning */
	/*
		Clock-in/out process.
		First step is check CheckLastRecord. Next step is start the iBeacon scanning.
	 */
	public void start(ClockRecord clockRecord) {


		// Any punch still in flight leaves mConnectionState non-zero, so a second call is ignored
		// until the flow returns to idle.
		if (mConnectionState != STATE_DISCONNECTED) return;

		try{
		this.clockRecord = clockRecord;
		// This shift time, the duty-date button text plus the local time, is replaced by
		// process_afterGetBranchCodeByAddress once a beacon is accepted.
		clockRecord.setShiftTime(((Button) activity.findViewById(R.id.attendance_dutyDate_btn)).getText() + " " + new SimpleDateFormat("hh:mm:ss").format(ServerSystemTime.getSysCalendar().getTime()));

		/*
		 * before Bluetooth searching, make sure punch will be valid.
		* */
		if (scannersData == null || scannersData.length() <= 0) {
			// With no devices loaded no beacon could match, so the user gets the data-match-failed
			// alert and no scan starts.
			AlertDialog.Builder validationAlert = new AlertDialog.Builder(activity);
			validationAlert.setCancelable(true);
			validationAlert.setMessage(MyUtils.getString(activity, "attendance_data_match_failed_msg", "", selectedLanguage));
			validationAlert.show();
		}else{
			// Takes the branch of the first listed device for the last-record check; the beacon
			// lookup later replaces it with the found device's branch.
			String branchCode = scannersData.getJSONObject(0).getJSONObject("schedule").getString("branchCode");
			clockRecord.setBranchCode(branchCode);
			// url
			String url = "https://attendance.example:8888/checkLastRecord" +
					"/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "subscriberID"))) +
					"/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "companyID"))) +
					"/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "userID"))) +
					"/" + clockRecord.getBranchCode() +
					"/" + ((Button) activity.findViewById(R.id.attendance_dutyDate_btn)).getText();

			// Stays visible until the result dialog, an error alert or the not-found timer hides
			// it.
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// The thread only builds and enqueues the request. Volley runs the request on its own
			// threads and calls the listeners on the main thread.
			Thread checkLastRecordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mConnectionState = STATUS_LAST_RECORD_CHECK;
					// Request a string response from the provided URL.
					JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response)  {

									try {
										// A non-empty errorCode ends the punch: the server's
										// errorDesc is shown and start is unlocked.
										if (!response.getString("errorCode").trim().isEmpty())
										{
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													progressBar.setVisibility(ProgressBar.GONE);
													try {
														AlertDialog.Builder errorAlert = new AlertDialog.Builder(activity);
														errorAlert.setCancelable(true);
														errorAlert.setMessage(response.getString("errorDesc"));
														errorAlert.show();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
											mConnectionState = STATE_DISCONNECTED;
											return;
										}
										// Both outcomes set STATE_CONNECTING, so the scan starts
										// whatever fixedInOut holds; the second check in
										// onScanResult enforces the in/out rule.
										if (!clockRecord.getInOut().trim().equals(response.getString("fixedInOut").trim())) {
											mConnectionState = STATE_CONNECTING;
										}
										else {
											mConnectionState = STATE_CONNECTING;
										}

										if(mConnectionState == STATUS_LAST_RECORD_CHECK) return;
										stopScan();
										// Reset so the first accepted result of this scan can open
										// the confirm dialog.
										successMatchCounter =0;
										startScan("");
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// On a network error only the state is reset, so start can be
									// called again.
									mConnectionState = STATE_DISCONNECTED;
								}
							});
					// Add the request to the RequestQueue.
					RequestQueue queue = getRequestQueue();
					queue.add(stringRequest);

				}
			});
			checkLastRecordThread.start();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new ConnectTask for the accepted result. AsyncTask.execute must run on the main
	 * thread, and the confirm button's click handler does.
	 */
	public void confirm(ScanResult device) {
		ConnectTask connectTask = new ConnectTask(device);
		connectTask.execute();
	}







	/**
	 * Posts the punch and shows the outcome. onPreExecute fills in the user IDs and starts a 5000
	 * ms watchdog, and doInBackground sends the record and blocks on mCondition. onPostExecute
	 * then stops the watchdog, resets both conditions and shows a dialog chosen by statusProcess.
	 */
	protected class ConnectTask extends AsyncTask<Void, Integer, Boolean> {
		private ScanResult result;
		private boolean isTimeout = false;
		private Thread thread;
		private int timeOut = 5000;

		public ConnectTask(ScanResult result) {
			this.result = result;
		}

		@Override
		public void onPreExecute() {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// The IDs are set here on the main thread, before doInBackground checks isValid.
			clockRecord.setSubscriberID(MyUtils.getUserInfo(activity, "subscriberID"));
			clockRecord.setCompanyID(MyUtils.getUserInfo(activity, "companyID"));
			clockRecord.setUserID(MyUtils.getUserInfo(activity, "userID"));
			// timeout watchdog: releases the waiting task when no answer arrives in time
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(timeOut);
						// After 5 s with no answer, the watchdog records STATUS_TIMEOUT and opens
						// both conditions, which unblocks doInBackground.
						statusProcess = STATUS_TIMEOUT;
						mCondition.open();
						mConfirm.open();
					} catch (InterruptedException e){

					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Reset first so the outcome reflects only this task; the watchdog, GATT and rematch
			// paths may overwrite it while the task waits.
			statusProcess = STATUS_NOTHING;

			// When isValid is false nothing is posted and the task returns without waiting,
			// leaving statusProcess at 0.
			if (clockRecord.isValid()) {
				UpdateClockInOut();
				// Released by the POST's success response, the watchdog, a GATT disconnect or a
				// rematch. After a failed POST only the watchdog releases it, so the dialog then
				// shows the timeout text.
				mCondition.block();

			}

			return true;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {

		}

		@Override
		public void onPostExecute(Boolean result) {
			// The answer is in, so the watchdog must not open the conditions again later.
			thread.interrupt();

			// A ConditionVariable stays open once opened, so both are closed here; otherwise the
			// next task's block() would return at once.
			mCondition.close();
			mConfirm.close();
			stopScan();

			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			}

			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.clock_in_out_result_dialog);

			TextView text = (TextView) dialog.findViewById(R.id.clock_in_out_result_text);
			// Both 0 and STATUS_DATA_UPDATED show the success text. The numbered codes show raw
			// error text, and any other value leaves the layout's text unchanged.
			switch (statusProcess) {
				case 0:
					text.setText(MyUtils.getString(activity, "attendance_clock_success_msg", "", selectedLanguage));
					break;
				case 100:
					text.setText("err=100" + dumpStr);
					break;
				case 200:
					text.setText("err=200");
					break;
				case 300:
					text.setText("err=300");
					break;
				case 400:
					text.setText("err=400");
					break;
				case 600:
					text.setText("err=600");
					break;
				case STATUS_DATA_UPDATED:
					// send clock-in/out
					text.setText(MyUtils.getString(activity, "attendance_clock_success_msg", "", selectedLanguage));
					break;
				case STATUS_DEVICE_MISMATCH:
					text.setText("STATUS_DEVICE_MISMATCH");

					break;
				case STATUS_BLE_RESTART:
					text.setText(MyUtils.getString(activity, "attendance_bluetooth_error_msg", "", selectedLanguage));
					break;
				case STATUS_TIMEOUT:
					text.setText(MyUtils.getString(activity, "attendance_connection_timeout_msg", "", selectedLanguage));
					break;
			}

			progressBar.setVisibility(ProgressBar.GONE);

			btnClockInOut_Result_Ok = (Button) dialog.findViewById(R.id.btn_clock_in_out_result_ok);
			btnClockInOut_Result_Ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK returns to idle and reloads the device list, including any server-side
					// change from this punch.
					isConfirmRequire = false;
					mConnectionState = STATE_DISCONNECTED;
					statusProcess = STATUS_NOTHING;
					getDeviceInfo();
					dialog.dismiss();
				}
			});
			dialog.show();
			SpeedTest.SetSysTimeEnd("StartToEnd");
			SpeedTest.GetResult("StartToEnd");
		}

	}


	/**
	 * Callbacks for a GATT link opened by connectGatt. The disconnect path and the ends of service
	 * discovery close or disconnect mBluetoothGatt and open mCondition or mConfirm to release a
	 * waiting thread.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectionState = STATE_DISCONNECTED;
				// mBluetoothGatt is closed on every disconnect, so it cannot be reused without
				// calling connectGatt again.
				mBluetoothGatt.close();
				mCondition.open();
			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery status skips straight to the disconnect at the end.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				try {

					BluetoothGattService service = gatt.getService(UUID.fromString("00001803-0000-1000-8000-00805f9b34fb"));
					// Without the service the method returns at once, leaving the link open and no
					// condition opened.
					if (service == null) return;


					BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001805-0000-1000-8000-00805f9b34fb"));

					if (characteristic == null) {
						disconnectGatt();
						mBluetoothGatt.close();
						return;
					}

					// write the expected major/minor back to the beacon
					if (intMinor != -1) {
						int iValue = intMinor;
						// ByteBuffer is big-endian, so bytes 2 and 3 are the low 16 bits, high
						// byte first. For example, major 258 and minor 7 give 14 01 02 00 07 ff.
						byte[] b2 = ByteBuffer.allocate(4).putInt(intMajor).array();
						byte[] b1 = ByteBuffer.allocate(4).putInt(iValue).array();
						byte[] aryByte = new byte[]{0x14, b2[2], b2[3], b1[2], b1[3], (byte) 0xff};
						characteristic.setValue(aryByte);

						mBluetoothGatt.writeCharacteristic(characteristic);
						// After the write, the method goes on to the shared disconnect below.
						statusProcess = STATUS_DATA_UPDATED;
					}
				} catch (NullPointerException e) {
					mConnectionState = STATE_DISCONNECTED;
					disconnectGatt();
					mBluetoothGatt.close();
					SpeedTest.SetSysTimeEnd("ConnectSpeed");
					SpeedTest.GetResult("ConnectSpeed");
					mCondition.open();
					mConfirm.open();
					return;
				}
			}
			mConnectionState = STATE_DISCONNECTED;
			disconnectGatt();
			mBluetoothGatt.close();
			mConfirm.open();
		}



	};

	/**
	 * Created closed. mCondition gates ConnectTask.doInBackground; mConfirm is opened by the
	 * watchdog and the GATT paths and closed again in onPostExecute.
	 */
	private ConditionVariable mCondition = new ConditionVariable(false);
	private ConditionVariable mConfirm = new ConditionVariable(false);
	private ScanCallback mScanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			result.toString();
			// Only a full match (0, the same value as STATUS_NOTHING) goes on; any other result is
			// dropped and scanning continues.
			final int dataMatchStatus = dataMatching(result);
			if (dataMatchStatus == STATUS_NOTHING) {
				// Looks up the found device's branch, then runs a second last-record check with
				// that branch in the URL.
				getBranchCodeByAddress(result.getDevice().getAddress(), new getBranchCodeByAddressCallback() {
					@Override
					public void onSuccess() {
						// onSuccess also runs when the branch code could not be parsed. branchCode
						// is then null and appears as "null" in the URL.
						stopScan();
						// url
						String url = "https://attendance.example:8888/checkLastRecord" +
								"/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "subscriberID"))) +
								"/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "companyID"))) +
								"/" + URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "userID"))) +
								"/" + branchCode +
								"/" + ((Button) activity.findViewById(R.id.attendance_dutyDate_btn)).getText();

						progressBar.setVisibility(ProgressBar.VISIBLE);
						Thread checkLastRecordThread = new Thread(new Runnable() {
							@Override
							public void run() {
								mConnectionState = STATUS_LAST_RECORD_CHECK;
								// Request a string response from the provided URL.
								JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null,
										new Response.Listener<JSONObject>() {

											@Override
											public void onResponse(JSONObject response)  {

												try {
													// A server error here only unlocks start, with no
													// alert.
													if (!response.getString("errorCode").trim().isEmpty())
													{
														mConnectionState = STATE_DISCONNECTED;
														return;
													}
													// A different fixedInOut means the user must clock
													// the other way. The prompt is shown and the state
													// is set so the scan timer resets it quietly.
													if (!clockRecord.getInOut().trim().equals(response.getString("fixedInOut").trim())) {
														activity.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																progressBar.setVisibility(ProgressBar.GONE);

																final AlertDialog.Builder validationAlert = new AlertDialog.Builder(activity);
																validationAlert.setCancelable(true);
																// The message is fixed English built from the
																// record's in/out flag.
																String message = "This time MUST be clock-" + (clockRecord.getInOut()== "I" ? "Out" : "In") + " since last record was clock-" + (clockRecord.getInOut()== "I" ? "In" : "Out");
																validationAlert.setMessage(message);
																validationAlert.show();
															}
														});
														mConnectionState = STATE_LAST_PROMPT_SHOWED;
														return;
													}
													else {

														// Marks the punch as in progress, so start stays
														// locked while the confirm dialog is open.
														mConnectionState = STATUS_PUNCH_COMPLETED;
														// Only the first result to get here in a scan opens
														// the dialog; others that arrive before stopScan
														// takes effect are ignored.
														if (successMatchCounter == 0) {
															successMatchCounter++;
															process_afterGetBranchCodeByAddress(result);
														}
													}
												}catch (Exception e){
													e.printStackTrace();
												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(VolleyError error) {
												// When the second check fails on the network, a
												// fixed alert is shown and start is unlocked on the
												// main thread.
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														progressBar.setVisibility(ProgressBar.GONE);

														AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
														errorDialog.setCancelable(true);
														errorDialog.setMessage("Last record checking failed");
														errorDialog.show();

														mConnectionState = STATE_DISCONNECTED;
													}
												});
											}
										});
								// Add the request to the RequestQueue.
								RequestQueue queue = getRequestQueue();
								queue.add(stringRequest);

							}
						});
						checkLastRecordThread.start();

					}
				});
			}

		}

		@Override
		public void onScanFailed(int i) {
			// restart the Bluetooth adapter to recover from the scan failure
			stopScan();
			// Records the restart, so isBackable returns false until statusProcess is reset.
			statusProcess = STATUS_BLE_RESTART;
			new Thread(new Runnable() {
				@Override public void run() {
					// Turns the default adapter off and on, polling its state every 500 ms until
					// it reports OFF and then ON.
					try {
						BluetoothAdapter.getDefaultAdapter().disable();
						while (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_OFF)
							Thread.sleep(500);
						BluetoothAdapter.getDefaultAdapter().enable();
						while (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON)
							Thread.sleep(500);

						// Releases any ConnectTask waiting on mCondition once the adapter is back
						// on.
						mCondition.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}



	};


	/**
	 * An empty address scans for every registered beacon through the default adapter, which is
	 * first asked to enable, and resets firstSearch. Any other address scans for that one device
	 * through mBluetoothAdapter. Both start the six-second not-found timer, and if no scanner is
	 * available the state is reset and nothing else happens.
	 */
	private void startScan(String deviceaddress) {
		ScanSettings settings = new ScanSettings.Builder()
				.setReportDelay(0l)
				.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
				.build();

		if (deviceaddress.isEmpty()) {
			BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
			defaultAdapter.enable();

			bluetoothLeScanner = defaultAdapter.getBluetoothLeScanner();
			if (bluetoothLeScanner == null) {
				mConnectionState = STATE_DISCONNECTED;
				progressBar.setVisibility(ProgressBar.GONE);
				return;
			}
			BluetoothUtils.hasBluetoothLE(activity);
			BluetoothUtils.isBluetoothOn();
			LocationUtils.isLocationOn(activity);
			PermissionUtils.isLocationGranted(activity);
			// Without BLUETOOTH_ADMIN no scan starts but the timer still runs, so the user sees
			// the not-found dialog after 6 s.
			if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
					Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
				bluetoothLeScanner.startScan(filters, settings, mScanCallback);
			}

			// Set before the timer starts, so the timer sees the new search.
			firstSearch = true;
			foundExistIBeaconThread = setTimeoutThread();
			foundExistIBeaconThread.start();

		} else {

			ArrayList<ScanFilter> filters = new ArrayList();

			filters.add(new ScanFilter.Builder().setDeviceAddress(deviceaddress).build());
			BluetoothLeScanner adapterScanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
			if (adapterScanner == null) {
				mConnectionState = STATE_DISCONNECTED;
				progressBar.setVisibility(ProgressBar.GONE);
				return;
			}
			adapterScanner.startScan(filters, settings, mScanCallback);
			foundExistIBeaconThread = setTimeoutThread();
			foundExistIBeaconThread.start();
		}

		SpeedTest.SetSysTimeStart("TargetResultSpeed");

	}

	/*
		timeout for Bluetooth clock-in/out

 	*/
	private Thread setTimeoutThread(){
		// Sleeps 6000 ms, then works on the main thread. It clears a shown in/out prompt state or,
		// if no beacon has been accepted yet, stops scanning and shows the not-found dialog, whose
		// closing unlocks start. An interrupt during the sleep skips all of this.
		return new Thread (new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(6000);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (mConnectionState == STATE_LAST_PROMPT_SHOWED) {
								mConnectionState = STATE_DISCONNECTED;
							}else {
								if (firstSearch) {
									stopScan();
									progressBar.setVisibility(ProgressBar.GONE);
									new AlertDialog.Builder(activity)
											.setMessage(MyUtils.getString(activity, "attendance_device_not_found_msg", "", selectedLanguage))
											.setPositiveButton(MyUtils.getString(activity, "attendance_ok", "", selectedLanguage), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mConnectionState = STATE_DISCONNECTED;
												}
											}).setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											mConnectionState = STATE_DISCONNECTED;
										}
									}).show();
								}
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Stop BLE scanning.
	 */
	private void stopScan() {
		// Stops on both scanner references because startScan may have started through either.
		// A missing adapter or adapter scanner is skipped.
		BluetoothLeScanner adapterScanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();
		if (adapterScanner != null)
			adapterScanner.stopScan(mScanCallback);
		if (bluetoothLeScanner != null)
			bluetoothLeScanner.stopScan(mScanCallback);
	}





	/**
	 * Opens a GATT link to the address with autoConnect false, and results arrive in
	 * mGattCallback. Returns false only when there is no adapter, no address or no device object.
	 */
	public boolean connectGatt(String address) {
		if (mBluetoothAdapter == null || address == null) return false;
		SpeedTest.SetSysTimeStart("ConnectSpeed");
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) return false;
		mBluetoothGatt = device.connectGatt(activity, false, mGattCallback);
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	/**
	 * Only asks for the disconnect; mGattCallback closes mBluetoothGatt when the disconnected
	 * state arrives.
	 */
	public void disconnectGatt() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) return;
		mBluetoothGatt.disconnect();
	}

	/**
	 * Disconnects, closes and drops mBluetoothGatt, so a later link needs connectGatt.
	 */
	public void close() {
		if (mBluetoothGatt == null) return;
		disconnectGatt();
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * True only when no punch step holds mConnectionState and statusProcess records no adapter
	 * restart.
	 */
	public boolean isBackable(){
		return mConnectionState == STATE_DISCONNECTED && statusProcess != STATUS_BLE_RESTART;
	}

	/**
	 * Sends a PATCH for the device whose JSON body holds one empty key and value; the response is
	 * ignored and errors are only logged. It runs when a rematch after cancel succeeds.
	 */
	private void UpdateFlag(String deviceAddress) {
		// url
		String url = "https://attendance.example:8888/updateDeviceData" +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "subscriberID"))) +
				"/"+ URLEncoder.encode(EncryptUtil.encrypt(MyUtils.getUserInfo(activity, "companyID"))) +
				"/"+ deviceAddress;

		RequestQueue reqQueue = getRequestQueue();
		Map<String, String> data = new HashMap();
		data.put("", "");
		reqQueue.add(new JsonObjectRequest(Request.Method.PATCH, url, new JSONObject(data), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
			}
		}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d(TAG, "Error: " + error.getMessage());
				}
			})
			{
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json; charset=utf-8");
					return headers;
				}
			});
	}

	/**
	 * Returns whether the first entry with this address has updated equal to "Y"; an unknown
	 * address, a missing field or a null list gives false.
	 */
	private boolean GetFlag(String deviceAddress) {
		try {
			for (int i = 0; i < scannersData.length(); i++) {
				if (scannersData.getJSONObject(i).getString("deviceAddress").equals(deviceAddress)) {
					return scannersData.getJSONObject(i).getString("updated").equals("Y");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	/*
		Update the ClockInOut on records
	 */
	private void UpdateClockInOut() {
		// Posts the record as form fields. Only a success response opens mCondition and refreshes
		// the activity's last-punch info; an error is logged, and the watchdog then releases the
		// waiting task.
		RequestQueue queue = getRequestQueue();
		String url = "https://attendance.example:8888/ClockInOut";

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mCondition.open();
						((AttendanceActivity) activity).UpdateLastPunchInfo();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		}) {
			private Map<String, String> sentParams;

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (sentParams != null) return sentParams;
				// Posting params to register url
				Map<String, String> params = new HashMap<String, String>();

				// The IDs are encrypted with EncryptUtil; the other values go out as clockRecord
				// holds them after dataMatching and getBranchCodeByAddress filled them.
				params.put("eeidno", "");
				params.put("clockFrom", "1");
				params.put("mobileDeviceOS", "A");
				params.put("mobileDeviceID", clockRecord.getDeviceID());

				String branchCode = clockRecord.getBranchCode();
				params.put("branchCode", clockRecord.getBranchCode());
				params.put("branchType", clockRecord.getBranchType());
				params.put("CMSMinor", clockRecord.getCmsMinor());
				params.put("CMSMajor", clockRecord.getCmsMajor());
				params.put("minor", clockRecord.getMinor());
				params.put("major", clockRecord.getMajor());
				params.put("uuid", clockRecord.getUuid());
				params.put("deviceAddress", clockRecord.getDeviceAddress());
				params.put("deviceID", clockRecord.getDeviceID());
				params.put("inOut", clockRecord.getInOut());

				params.put("shiftTime", clockRecord.getShiftTime());

				params.put("dutyDate", clockRecord.getDutyDate());
				params.put("userID", EncryptUtil.encrypt(clockRecord.getUserID()));
				params.put("companyID", EncryptUtil.encrypt(clockRecord.getCompanyID()));
				params.put("subscriberID", EncryptUtil.encrypt(clockRecord.getSubscriberID()));

				// Every field is read into params before clear(). Any later call to getParams
				// returns these same params.
				clockRecord.clear();
				sentParams = params;
				return params;
			}
		};
		queue.add(stringRequest);

	}

	//Global counter of duplicated punches
	public static int duplicatedPunchCounter = 0;

	/**
	 * Single-method callback that lets onScanResult continue once the lookup answer is in.
	 */
	private interface getBranchCodeByAddressCallback {
		void onSuccess();
	}

}
