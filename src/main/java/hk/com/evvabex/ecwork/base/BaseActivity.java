/*
 * Base class for the app's screens. It applies the saved locale, tracks whether the app has left
 * the foreground, and offers shared helpers for the toolbar, alerts, server calls, photo capture
 * and PDF download and viewing. The static flags are shared by every subclass instance, so one
 * screen's onStop and the next screen's onStart see the same state. On each stop,
 * applicationDidEnterBackground may call startCounter to store a timestamp. On the next start,
 * stopCounter compares that timestamp with the current time and then either forces login or routes
 * a pending notification key. The inner AsyncTasks download a file on a worker thread, then share
 * it or show it in a PDFView on the UI thread.
 */
package hk.com.evvabex.ecwork.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.shockwave.pdfium.PdfDocument;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.LoginActivity2;
import hk.com.evvabex.ecwork.activity.MainActivity;
import hk.com.evvabex.ecwork.activity.home.NotificationActivity;
import hk.com.evvabex.ecwork.utils.AuthToken;
import hk.com.evvabex.ecwork.utils.CustomScrollHandle;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.FileDownloader;
import hk.com.evvabex.ecwork.utils.LocaleManager;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Static, so the value survives across screens; set when a stop counts as leaving the app, and
	 * consumed by the next onStart to decide whether stopCounter runs.
	 */
	public static boolean isAppWentToBg;
	/**
	 * Updated on every focus change; a stop only counts as going to background when this is false
	 * at that moment.
	 */
	public static boolean isWindowFocused;
	/**
	 * Set by back in any screen but MainActivity; onWindowFocusChanged consumes it when focus is
	 * lost, so the matching onStop is not treated as leaving the app.
	 */
	public static boolean isBackPressed;
	/**
	 * Set by finish outside MainActivity and consumed the same way as isBackPressed.
	 */
	public static boolean isFinishPressed;
	/**
	 * Set when MainActivity finishes; the next background event skips the counter and clears it.
	 */
	public static boolean isLogoutPressed;
	/**
	 * When non-blank at the next return within the timeout, it is parsed for subscriberId,
	 * companyId and userId, compared with the stored user, and then cleared.
	 */
	protected static String fcmkey;
	public String activityName;
	/**
	 * Last page reported by the PDF view; used as the default page on the next load, so a reload
	 * (for example after a password is entered) reopens at the same page.
	 */
	private Integer pageNumber = 0;

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context before the activity uses it, so every resource lookup follows the
		// locale chosen by LocaleManager.
		super.attachBaseContext(LocaleManager.setLocale(base));
	}

	@Override
	public void onStart() {
		// Runs the timeout check before the framework start work; it only does anything if an
		// earlier stop marked the app as backgrounded.
		applicationWillEnterForeground();
		super.onStart();
	}

	private void applicationWillEnterForeground() {
		if (isAppWentToBg) {
			isAppWentToBg = false;
			Log.i("EC2", "Stop the counter");
			stopCounter(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		applicationDidEnterBackground();
	}

	public void applicationDidEnterBackground() {
		// Moving between the app's own screens leaves the focus flag true (the new window gains
		// focus before the old one stops), while pressing Home leaves it false, so only a real
		// exit reaches the counter.
		if (!isWindowFocused) {
			isAppWentToBg = true;
			// On logout the counter is skipped, but isAppWentToBg is still set, so the next start
			// still runs stopCounter against whatever timestamp is stored.
			if (isLogoutPressed) {
				isLogoutPressed = false;
				Log.i("EC2", "Logout");
			} else {
				Log.i("EC2", "Start the counter");
				startCounter(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back in MainActivity is not flagged, so leaving MainActivity this way is handled as a
		// real exit.
		if (!(this instanceof MainActivity)) {
			isBackPressed = true;
		}
		super.onBackPressed();
		// Clears the not-touchable flag that PDFViewTask may set while loading, so the window
		// cannot stay locked after going back.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		isWindowFocused = hasFocus;
		// Focus lost because of back or finish: the flags are consumed and focus is forced to true
		// so the onStop that follows does not start the counter.
		if ((isFinishPressed || isBackPressed) && !hasFocus) {
			isFinishPressed = isBackPressed = false;
			isWindowFocused = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public void finish() {
		// Finishing MainActivity is treated as logout; any other screen marks a normal finish.
		if (this instanceof MainActivity) {
			isLogoutPressed = true;
		} else {
			isFinishPressed = true;
		}
		super.finish();
	}

	public void closeButtonOnClick(View view) {
		this.finish();
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void startCounter(Activity activity) {
		// This file and key must match the ones read in stopCounter.
		SharedPreferences sp = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
		// commit writes synchronously, so the timestamp is on disk before the process can be
		// killed in background.
		SharedPreferences.Editor editor = sp.edit();

		Date currentDate = new Date();
		long date = currentDate.getTime();
		editor.putLong("my_application_background_counter", date);
		editor.commit();
	}

	public void stopCounter(Activity activity) {
		// The stored time is never cleared here, so each return is measured against the most
		// recent background stop.
		SharedPreferences sp = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);

		long lastLeftTime = sp.getLong("my_application_background_counter", 0);
		// The preference value is replaced on the next line by Constance.IS_LOGIN, so only the
		// in-memory login state decides the check.
		boolean isUserLoggedIn = sp.getBoolean("my_application_user_login", false);
		isUserLoggedIn = Constance.IS_LOGIN;
		Log.i("EC2", "lastLeftTime=[" + lastLeftTime + "]");
		// A stored value of 0 means no background time was recorded, so nothing is checked.
		if (lastLeftTime > 0) {
			Date currentDate = new Date();
			long currentTime = currentDate.getTime();
			// Both values are epoch milliseconds: left at t and back at t + 5000 gives 5000, which
			// is then compared with SHARED_PREFERENCES_BACKGROUND_MAX.
			long difference = currentTime - lastLeftTime;
			Log.i("EC2", "difference=[" + difference + "]" + "; fcmkey=[" + fcmkey + "]");
			if (difference > Constance.SHARED_PREFERENCES_BACKGROUND_MAX) {
				Log.i("EC2", "time out difference=[" + difference + "]");
				Intent intent = new Intent(getApplicationContext(), LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// NEW_TASK with CLEAR_TASK drops the whole back stack, so login becomes the only
				// screen after a timeout.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
			} else if (StringUtils.isNotBlank(fcmkey)) {
				Log.i("EC2", "notifiction checking");
				String sub_id_key = MyUtils.getFCMInfo(fcmkey, "subscriberId");
				String cp_id_key = MyUtils.getFCMInfo(fcmkey, "companyId");
				String u_id_key = MyUtils.getFCMInfo(fcmkey, "userId");
				// All three ids from the key must equal the stored user's ids, and the user must
				// be logged in, to open notifications; any mismatch sends the user to login.
				boolean isUserChecking = (isUserLoggedIn && MyUtils.getUserSubscriberId(this).equals(sub_id_key) &&
						MyUtils.getUserCompanyId(this).equals(cp_id_key) && MyUtils.getUserUserId(this).equals(u_id_key));
				if (isUserChecking) {
					activity.startActivity(new Intent(activity, NotificationActivity.class));
				} else {
					activity.startActivity(new Intent(getApplicationContext(), LoginActivity2.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				// Cleared so the same notification is routed once only.
				fcmkey = null;
			}
		}
	}

	public void configToolBar(String title) {
		configToolBar(true, title, null, null);
	}

	public void configToolBar(boolean homeButton, String title) {
		configToolBar(homeButton, title, null, null);
	}

	public void configToolBar(String title, String btnName, View.OnClickListener btnOnClickListener) {
		configToolBar(true, title, btnName, btnOnClickListener);
	}

	/**
	 * Needs a layout with tab_details_toolbar and tab_details_title; the button is filled in and
	 * shown only when both a non-blank name and a listener are given, otherwise its visibility is
	 * left as the layout sets it.
	 */
	public void configToolBar(boolean homeButton, String title, String btnName, View.OnClickListener btnOnClickListener) {
		Toolbar toolbar = findViewById(R.id.tab_details_toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(homeButton);

		TextView titleText = findViewById(R.id.tab_details_title);
		titleText.setText(title);

		if (StringUtils.isNotBlank(btnName) && btnOnClickListener != null) {
			Button btn = findViewById(R.id.tab_details_button);
			btn.setText(btnName);
			btn.setOnClickListener(btnOnClickListener);
			btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a DELETE for one notification, then on success fetches the unread count and sets the
	 * launcher badge; each request gets its own queue, which its callbacks stop.
	 */
	public void NotificationDelete(final Activity activity, String SubscriberId, String CompanyId, String UserId,
	                               String NotficationId) {
		Log.i("EC2", "https://server.example:8888/notificationDelete/" + URLEncoder.encode(EncryptUtil.encrypt(SubscriberId)) + "&"
				+ URLEncoder.encode(EncryptUtil.encrypt(CompanyId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(UserId)) + "&" + NotficationId);
		// A new queue per call, built on the SSL stack from SSLCertUtils, so it is stopped in both
		// callbacks instead of being kept.
		final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));
		String url = "https://server.example:8888/notificationDelete/" + URLEncoder.encode(EncryptUtil.encrypt(SubscriberId)) + "&"
				+ URLEncoder.encode(EncryptUtil.encrypt(CompanyId)) + "&" + URLEncoder.encode(EncryptUtil.encrypt(UserId)) + "&" + NotficationId;

		StringRequest postRequest = new StringRequest(Request.Method.DELETE, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("EC2", response);
						queue.stop();

						// The count request uses the stored user's ids, not the ids passed to this
						// method.
						String CompanyId = MyUtils.getUserCompanyId(activity);
						String SubscriberId = MyUtils.getUserSubscriberId(activity);
						String UserId = MyUtils.getUserUserId(activity);

						String url = "https://server.example:8888/and/noOfUnread/" + URLEncoder.encode(EncryptUtil.encrypt(SubscriberId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(CompanyId)) + "/" + URLEncoder.encode(EncryptUtil.encrypt(UserId));


						// Shadows the outer queue, which was already stopped above.
						final RequestQueue queue = Volley.newRequestQueue(activity, SSLCertUtils.getHurlStack(activity));

						// With a null JSON body this Volley constructor sends a GET.
						JsonObjectRequest postRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Log.i("EC2", response.toString());
								queue.stop();
								try {
									// A missing or non-integer "unread" throws, and the exception
									// is logged; the badge keeps its old value.
									int badgeCount = response.getInt("unread");
									ShortcutBadger.applyCount(activity, badgeCount);
									Log.i("EC2", "noOfUnread=" + badgeCount);
								} catch (Exception x) {
									Log.i("EC2", x.toString());
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A 403 refreshes the auth token, but the count request is not
								// retried here.
								if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
									new AuthToken().UpdateAuthenticateToken(getApplicationContext());
								}
								Log.i("EC2", error.toString());
								queue.stop();


							}
						});
						// Caching is off so each call fetches a fresh count.
						postRequest.setShouldCache(false);
						queue.add(postRequest);

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("EC2", error.toString());
						queue.stop();
					}
				});
		queue.add(postRequest);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar up arrow goes through the overridden finish, so the navigation flags are set
		// as for any close.
		if (id == android.R.id.home) {
			this.finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void showMessage(final String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
			.setMessage(message)
			.setPositiveButton(MyUtils.getString(this, "ok1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Only this exact English text makes OK end the process; any other message,
					// including a translated one, just dismisses the dialog.
					if (message.equals("Unable to connect to server. You have no internet connection or the server is under maintenance, please try again later.")) {
						System.exit(1);
					}
				}
			});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void showMessageAndQuit(final String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
			.setMessage(message)
			.setPositiveButton(MyUtils.getString(this, "ok1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// OK closes the current screen, which also sets the finish or logout flag
					// through the overridden finish.
					BaseActivity.this.finish();
				}
			});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Returns true only when Play services report SUCCESS; otherwise it shows the fix dialog if
	 * the user can resolve the error, or asks the service to make itself available, and returns
	 * false.
	 */
	protected boolean checkPlayServices() {
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				googleApiAvailability.getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				googleApiAvailability.makeGooglePlayServicesAvailable(this);
			}
			return false;
		}
		return true;
	}

	public void makeActivityLog(String activityCode) {
		makeActivityLog(activityCode, null, 0);
	}

	public void makeActivityLog(String activityCode, int size) {
		makeActivityLog(activityCode, null, size);
	}

	public void makeActivityLog(String activityCode, String attach) {
		makeActivityLog(activityCode, attach, 0);
	}

	/**
	 * Posts a form-encoded activity log entry. Ids are encrypted, blank values are omitted, and
	 * size takes priority over attach: ("X", "a.pdf", 5) sends size=5 with no attach, while ("X",
	 * "a.pdf", 0) sends size=0&attach=a.pdf.
	 */
	public void makeActivityLog(String activityCode, String attach, int size) {
		Log.i("EC2", "makeActivityLog(" + activityCode + ", " + attach + ", " + size + ")");
		final Map<String, String> parameters = new HashMap<String, String>();
		// The subscriber id comes from MyUtils.getSubscriberId, while company and user ids come
		// from the user getters.
		String subscriberId = MyUtils.getSubscriberId(this);
		if (StringUtils.isNotBlank(subscriberId)) {
			parameters.put("subscriberId", EncryptUtil.encrypt(subscriberId));
		}
		String companyId = MyUtils.getUserCompanyId(this);
		if (StringUtils.isNotBlank(companyId)) {
			parameters.put("companyId", EncryptUtil.encrypt(companyId));
		}
		String userId = MyUtils.getUserUserId(this);
		if (StringUtils.isNotBlank(userId)) {
			parameters.put("userId", EncryptUtil.encrypt(userId));
		}
		if (StringUtils.isNotBlank(activityCode)) {
			parameters.put("activityCode", activityCode);
		}
		if (size > 0) {
			parameters.put("size", String.valueOf(size));
		} else if (StringUtils.isNotBlank(attach)) {
			parameters.put("size", "0");
			parameters.put("attach", attach);
		}

		final RequestQueue queue = Volley.newRequestQueue(this, SSLCertUtils.getHurlStack(this));

		StringRequest stringRequest =
				new StringRequest(
						Request.Method.POST,
						"https://server.example:8888/and/activitylog",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.i("EC2", response);
								queue.stop();
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.i("EC2", error.toString());
								queue.stop();
							}
						}
				) {
					@Override
					public byte[] getBody() throws AuthFailureError {
						byte[] output = null;
						try {
							StringBuffer httpPostData = new StringBuffer();
							Iterator itr = parameters.keySet().iterator();
							while (itr.hasNext()) {
								String key = (String) itr.next();
								try {
									// Only the first pair has no leading &; the buffer length
									// tells whether a pair was already written.
									if (httpPostData.toString().length() > 0) {
										httpPostData.append("&" + key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8"));
									} else {
										httpPostData.append(key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8"));
									}
								} catch (Exception ex) {
									// A pair that fails to encode is skipped, and the remaining
									// pairs are still sent.
									ex.printStackTrace();
								}
							}

							if (httpPostData.toString() == null) {
								return null;
							}
							return httpPostData.toString().getBytes("utf-8");
						} catch (Exception uee) {
							// On a failure here the body is null, so the POST goes out with no
							// body.
							return output;
						}
					}
				};

		queue.add(stringRequest);
	}

	public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
		// Recurses depth-first into each bookmark that has children, adding one dash to sep per
		// level; bookmarks without children are passed over.
		for (PdfDocument.Bookmark b : tree) {
			if (b.hasChildren()) {
				printBookmarksTree(b.getChildren(), sep + "-");
			}
		}
	}

	protected void cameraIntent() {
		// The camera writes the full-size photo into a file created here, not into a thumbnail in
		// the result intent.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority must match the FileProvider declared for the app; the content URI
				// lets the camera app write into app-private storage.
				Uri photoURI = FileProvider.getUriForFile(this, "hk.com.evvabex.ecwork.fileprovider", photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				// The photo path is now in mCurrentPhotoPath, and getBitmapOnActivityResult reads
				// it when REQUEST_CAMERA comes back.
				startActivityForResult(takePictureIntent, Constance.REQUEST_CAMERA);
			}
		}
	}

	protected void galleryIntent() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setType("image/*");
		// If no app handles picking images, nothing is launched and no result will arrive.
		if (pickPhoto.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(pickPhoto, Constance.REQUEST_GALLERY);
		}
	}

	/**
	 * Creates an empty .jpg whose prefix comes from the yyyyMMdd_HHmmss timestamp; createTempFile
	 * adds random digits, so two shots in the same second do not collide. As a side effect it
	 * records the path in mCurrentPhotoPath.
	 */
	protected File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// App-specific pictures folder; if it is null, createTempFile falls back to the system
		// temp directory.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Save a file: path for use with ACTION_VIEW intents
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Written by createImageFile and read for REQUEST_CAMERA results, so the capture must have
	 * been started from this same instance.
	 */
	protected String mCurrentPhotoPath;

	/**
	 * Returns null for any other request code or when decoding fails; otherwise it returns the
	 * image turned by its stored orientation.
	 */
	protected Bitmap getBitmapOnActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
		Bitmap rotatedBitmap = null;
		Matrix matrix = null;
		Bitmap bitmap = null;
		if (requestCode == Constance.REQUEST_CAMERA) {
			matrix = MyUtils.getBitmapRotation(mCurrentPhotoPath);
			File file = new File(mCurrentPhotoPath);
			Uri uri = Uri.fromFile(file);
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} else if (requestCode == Constance.REQUEST_GALLERY) {
			// Gallery results carry the picked image's URI in data, so data must be non-null here.
			Uri uri = data.getData();
			// The rotation is read from a file path resolved from the URI, while the pixels are
			// decoded from the URI stream.
			matrix = MyUtils.getBitmapRotation(MyUtils.getPath(this, uri));
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		}
		if (bitmap != null) {
			// With no rotation found, an identity matrix makes createBitmap return an unrotated
			// copy.
			if (matrix == null) {
				matrix = new Matrix();
			}
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		return rotatedBitmap;
	}

	/**
	 * Masks every character of a password field with '*'; being an inner class, it needs a
	 * BaseActivity instance to create it.
	 */
	public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source; // Store char sequence
			}

			public char charAt(int index) {
				return '*'; // This is the important part
			}

			public int length() {
				return mSource.length(); // Return default
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end); // Return default
			}
		}
	}

	/**
	 * This method use to download the file for view & share
	 */
	public class DownloadFileTask extends AsyncTask<String, Void, Void> {
		/**
		 * Null until a download succeeds; onPostExecute offers to share only when it is set, so a
		 * missing permission or an IOException ends silently.
		 */
		private File pdfFile;
		private String fileName;
		private Activity activity;
		private ProgressBar progressBar;

		public DownloadFileTask(Activity activity, ProgressBar progressBar) {
			this.activity = activity;
			this.progressBar = progressBar;
		}

		@Override
		public void onPreExecute() {
			Log.i("EC2", "DownloadFileTask - onPreExecute");
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(final String... args) {
			// args[0] is the source handed to FileDownloader, and args[1] is the file name inside
			// the ecWork folder; both are required.
			final String filePath = args[0];
			fileName = args[1];
			String path = getExternalFilesDir(null).getAbsolutePath();
			try {
				boolean permissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				// On API 33 and above the write permission check is treated as passed, because the
				// target folder is app-specific.
				permissionGranted = permissionGranted || Build.VERSION.SDK_INT >= 33;
				if (permissionGranted) {
					File folder = new File(path, "ecWork");
					// The mkdir result is ignored, and a folder that already exists is used as is.
					folder.mkdir();

					pdfFile = new File(folder, fileName);
					Log.i("EC2", pdfFile.getAbsolutePath());
					pdfFile.createNewFile();
					FileDownloader.downloadFile(filePath, pdfFile);
				} else {
					String[] permissionRequestStrings = {
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					// The download is not retried after the request; the answer arrives in the
					// activity's permission callback with REQUEST_WRITE_EXTERNAL_STORAGE_2.
					ActivityCompat.requestPermissions(activity, permissionRequestStrings, Constance.REQUEST_WRITE_EXTERNAL_STORAGE_2);
				}

			} catch (IOException e) {
				e.printStackTrace();
				pdfFile = null;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);

			/**
			 * If the file was downloaded, prompt share dialog
			 */
			if (pdfFile != null) {
				// The read-URI grant lets the receiving app open a file kept in app-private
				// storage.
				final Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), "hk.com.evvabex.ecwork.fileprovider", pdfFile);
				String language = MyUtils.getCurrentLanguage(activity);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("application/pdf");
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				BaseActivity.this.startActivity(Intent.createChooser(shareIntent, MyUtils.getString(activity, "share", "", language)));
			}
		}
	}

	/**
	 * This method use to download the file for view
	 */
	public class PDFViewTask extends AsyncTask<String, Void, Void> implements OnPageChangeListener, OnLoadCompleteListener {
		private File pdfFile;
		private int pageCount;
		private PDFView pdfView;
		private String fileName;
		private View progressBar;
		private String pswdInput;
		private Activity activity;
		/**
		 * Reset before each probe and set only when iText reports a bad password.
		 */
		private Boolean pswdProtectedPDF = false;
		/**
		 * When true, the window ignores touches from onPreExecute until onPostExecute, or until
		 * back clears the flag.
		 */
		private boolean isBlockUIInteractionWhenLoading = false;

		public PDFViewTask(Activity activity, PDFView pdfView, View progressBar) {
			// The short constructor leaves touches enabled while loading.
			this(activity, pdfView, progressBar, false);
		}

		public PDFViewTask(Activity activity, PDFView pdfView, View progressBar, boolean isBlockUIInteractionWhenLoading) {
			this.activity = activity;
			this.pdfView = pdfView;
			this.progressBar = progressBar;
			this.isBlockUIInteractionWhenLoading = isBlockUIInteractionWhenLoading;
		}

		@Override
		public void onPreExecute() {
			Log.i("EC2", "PDFViewTask - onPreExecute");
			try {
				progressBar.setVisibility(View.VISIBLE);
				if (isBlockUIInteractionWhenLoading) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(final String... args) {
			final String filePath = args[0];
			fileName = args[1];
			try {
				boolean permissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				permissionGranted = permissionGranted || Build.VERSION.SDK_INT >= 33;
				if (permissionGranted) {
					// The file name is used as the temp-file prefix, so it must be at least three
					// characters or createTempFile throws IllegalArgumentException; the null
					// suffix gives ".tmp".
					pdfFile = File.createTempFile(fileName, null, activity.getCacheDir());
					pdfFile.createNewFile();
					FileDownloader.downloadFile(filePath, pdfFile);
				} else {
					String[] permissionRequestStrings = {
							Manifest.permission.WRITE_EXTERNAL_STORAGE};
					// Without permission, pdfFile stays null and the viewer is not opened.
					ActivityCompat.requestPermissions(activity, permissionRequestStrings, Constance.REQUEST_WRITE_EXTERNAL_STORAGE);
				}

			} catch (IOException e) {
				e.printStackTrace();
				pdfFile = null;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				progressBar.setVisibility(View.GONE);
				if (isBlockUIInteractionWhenLoading) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/**
			 * If the file was downloaded, open pdf view
			 */
			if (pdfFile != null) {
				String filePath = pdfFile.getAbsolutePath();
				try {
					PdfReader reader = null;
					pswdProtectedPDF = false;
					// The file is opened with iText only to detect a password. A
					// BadPasswordException switches to the prompt, while any other error is logged
					// and the file is still handed to the viewer as unprotected.
					reader = new PdfReader(filePath);
				} catch (BadPasswordException badPasswordException) {
					pswdProtectedPDF = true;
					System.out.println("PDF is password protected..");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!pswdProtectedPDF) {
					//This code will be executed if user pdf have no password
					Log.i("EC2", pdfFile.getAbsolutePath());
					// Opens at the last page this activity viewed; this task receives page changes
					// and the load callback.
					pdfView.fromFile(pdfFile)
							.defaultPage(pageNumber)
							.swipeHorizontal(true)
							.pageSnap(true)
							.autoSpacing(true)
							.pageFling(true)
							.scrollHandle(new CustomScrollHandle(activity))
							.onPageChange(this)
							.onLoad(this)
							.load();
				} else {//after submit password executed following code
					// The input uses the asterisk masking defined above.
					final EditText taskEditText = new EditText(BaseActivity.this);
					taskEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
					String selectedLang = MyUtils.getLanguage(BaseActivity.this);
					String title = MyUtils.getString(BaseActivity.this, "password_prompt_title", "", selectedLang);
					String message = MyUtils.getString(BaseActivity.this, "password_prompt_message", "", selectedLang);
					AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
							.setTitle(title)
							.setMessage(message)
							.setView(taskEditText)
							.setPositiveButton(MyUtils.getString(activity, "attendance_ok", "", selectedLang), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The typed text is passed as the PDF password, and the same
									// view settings are used as for an unprotected file.
									pswdInput = String.valueOf(taskEditText.getText());
									Log.i("EC2", pdfFile.getAbsolutePath());
									pdfView.fromFile(pdfFile)
											.defaultPage(pageNumber)
											.swipeHorizontal(true)
											.pageSnap(true)
											.autoSpacing(true)
											.pageFling(true)
											.scrollHandle(new CustomScrollHandle(activity))
											.onPageChange(PDFViewTask.this)
											.onLoad(PDFViewTask.this)
											.password(pswdInput)
											.load();
								}
							})
							.setNegativeButton(MyUtils.getString(activity, "attendance_cancel", "", selectedLang), null)
							.create();
					dialog.show();
				}
			}
		}

		@Override
		public void loadComplete(int nbPages) {
			// Runs after the document loads and walks its table of contents.
			printBookmarksTree(pdfView.getTableOfContents(), "-");
		}

		@Override
		public void onPageChanged(int page, int pageCount) {
			// Writes the outer activity's pageNumber, so later loads from any task in this
			// activity start at this page.
			pageNumber = page;
		}
	}

}
