/*
 * Static helpers that read user and subscriber records kept as JSON text in the "my_application"
 * preferences, fetch text and images over HTTP, set up WebViews, reshape bitmaps, and validate
 * dates, email addresses, identity numbers and tax fields. Record lookups follow one path: read a
 * preference string, decrypt it for user records, parse it with lenient wrappers that turn errors
 * into null, pick one element, and return a field. Because of this, most failures come back as
 * null or false rather than as exceptions. User lookups take the element at the stored
 * selected-company index when the array holds more than one entry, and getLanguage builds on them
 * to choose a language code. The network and image loaders do blocking I/O on the calling thread,
 * and the EXIF helpers turn a photo's orientation tag into a Matrix for redrawing it upright.
 */
package hk.com.evvabex.ecwork.utils;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import hk.com.evvabex.ecwork.activity.home.NotificationItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.util.Calendar.DATE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

/**
 * Every member is static and the class keeps no fields, so each call reads preferences or the
 * network again and no result is cached between calls.
 */
public class MyUtils {

    //загрузка языка
    public static String getString(Context context, String name) {
        // Reads the saved language choice, falling back to "en_US" when none is stored, and passes
        // an empty string as the fallback text to the four-argument overload.
        String currentLanguage = context.getSharedPreferences("my_application", Context.MODE_PRIVATE).getString("my_application_selected_language", "en_US");
        return MyUtils.getString(context, name, "", currentLanguage);

    }

    //загрузка языка
    public static String getString(Context context, String name, String defaultValue) {
        // Same language lookup as the two-argument overload, except that the caller chooses the
        // fallback text handed on to the database lookup.
        String currentLanguage = context.getSharedPreferences("my_application", Context.MODE_PRIVATE).getString("my_application_selected_language", "en_US");
        return MyUtils.getString(context, name, defaultValue, currentLanguage);
    }

    /**
     * Every string lookup in this class ends here; the key, fallback and language reach DBHelper
     * unchanged.
     */
    public static String getString(Context context, String name,String defaultValue, String language) {
        return DBHelper.getString(context,name,defaultValue,language);
    }

    /**
     * Resolves a language code from the selected user's "language" field. A literal "NULL" in any
     * letter case maps to "eng", a blank or missing value falls back to the device locale, and any
     * other value is returned as stored.
     */
    public static String getLanguage(Context context){
        String language = getUserLanguage(context);
        if(null != language && language.toUpperCase().equals("NULL"))
            return "eng";
        if(StringUtils.isBlank(language)){
            // Locale.toString() appends the script after "#", so "zh_TW_#Hant" gives "chi" and
            // "zh_CN_#Hans" gives "prc"; a locale without a script, such as plain "zh_TW", falls
            // through to "eng".
            if(Locale.getDefault().toString().indexOf("#Hant")>0){
                return "chi";
            }
            if(Locale.getDefault().toString().indexOf("#Hans")>0){
                return "prc";
            }
            return "eng";
        }
        return  language;
    }

    public static String getCurrentLanguage(Context context){
        // Applies the same mapping as getLanguage, but to the language saved in preferences rather
        // than to the user record. The preference defaults to "" here, so an unset value takes the
        // locale branch, whereas getString defaults the same key to "en_US".
        SharedPreferences settings = context.getSharedPreferences("my_application", Context.MODE_PRIVATE);
        String language = settings.getString("my_application_selected_language", "");
        if(null != language && language.toUpperCase().equals("NULL"))
            return "eng";
        if(StringUtils.isBlank(language)){
            if(Locale.getDefault().toString().indexOf("#Hant")>0){
                return "chi";
            }
            if(Locale.getDefault().toString().indexOf("#Hans")>0){
                return "prc";
            }
            return "eng";
        }
        return  language;
    }

    ///////////////////////////////////
    //работа с параметрами приложения
    ///////////////////////////////////
    public static boolean isJSONValid(String test) {
        // Returns true when the text parses as either a JSON object or a JSON array; each failed
        // attempt is logged under the "EC2" tag before the next one is tried.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            Log.i("EC2","JSONObject error");
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                Log.i("EC2","JSONArray error");
                return false;
            }
        }
        return true;
    }

    public static JSONArray getJSONArray(String str) {
        // The JSON wrappers below print and swallow every exception and return null. In the
        // lookups further down, a null from one wrapper makes the next call throw, and that
        // exception lands in the caller's own catch block.
        JSONArray jsonArr = null;
        try {
            jsonArr = new JSONArray(str);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return jsonArr;
    }

    public static JSONArray getJSONArray(JSONArray array,int pos) {
        // Gives null when pos is out of range, when the element is not an array, or when array
        // itself is null.
        JSONArray jsonArr = null;
        try {
            jsonArr = array.getJSONArray(pos);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return jsonArr;
    }

    public static JSONObject getJSONObject(JSONArray array,int pos) {
        // Gives null when pos is out of range, when the element is not an object, or when array
        // itself is null.
        JSONObject jsonObj = null;
        try {
            jsonObj = array.getJSONObject(pos);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return jsonObj;
    }

    public static String getJSONString(JSONObject object,String name) {
        // Gives null when the key is absent or object is null, because getString throws in those
        // cases and the exception is caught here.
        String res = null;
        try {
            res = object.getString(name);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return res;
    }

    public static void setJSONObject(JSONObject object,String name,boolean val) {
        // A failed put is printed and ignored, which leaves object unchanged.
        try {
            object.put(name,val);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static String getSubscriberInfo(Context activity,String name){
        // Subscriber data is JSON array text whose first element holds the fields. A missing
        // preference, unparsable text, an empty array or an absent field each make the method
        // return null.
        String res = null;
        try {
            SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
            String subscriberStr = settings.getString("my_application_subscriber_info", null);
            if(StringUtils.isNotBlank(subscriberStr)){
                JSONArray outer = getJSONArray(subscriberStr);
                JSONObject inner = getJSONObject(outer,0);
                res = inner.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getSubscriberId(Context activity){
        return getSubscriberInfo(activity,"subscriberID");
    }

    public static String getCurrentBatch(Activity activity){
        // These Activity-based readers all use the same first subscriber element and return null
        // when their field is missing.
        return getSubscriberInfo(activity,"currentBatch");
    }

    public static String getSubscriberTermURL(Activity activity){
        return getSubscriberInfo(activity,"termsURL");
    }

    public static String getSubscriberPrivacyPolicyEngURL(Activity activity){
        return getSubscriberInfo(activity,"privacyPolicyEngURL");
    }

    public static String getSubscriberPrivacyPolicyChiURL(Activity activity){
        return getSubscriberInfo(activity,"privacyPolicyChiURL");
    }

    public static String getSubscriberPrivacyPolicyPrcURL(Activity activity){
        return getSubscriberInfo(activity,"privacyPolicyPrcURL");
    }

    public static int getSubscriberAndroidLatestBuildNumber(Activity activity){
        // Throws NumberFormatException when "andBuildNumber" is missing or not an integer, because
        // getSubscriberInfo then returns null or non-numeric text and nothing here catches the
        // exception.
        return Integer.parseInt(getSubscriberInfo(activity,"andBuildNumber"));
    }

    public static String getSubscriberAndroidAppId(Activity activity) {
        return  getSubscriberInfo(activity,"andAppID");
    }

    public static boolean isMpfExclusiveMode(Context activity) {
        // Reads the same first subscriber element as a boolean; a missing preference, a missing
        // key, a non-boolean value or any other error yields false.
        try {
            SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
            String subscriberStr = settings.getString("my_application_subscriber_info", null);
            if(StringUtils.isNotBlank(subscriberStr)){
                JSONArray outer = getJSONArray(subscriberStr);
                JSONObject inner = getJSONObject(outer,0);
                return inner.getBoolean("mpfExclusiveMode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getUserInfo(Context activity,String name){
        // The stored user text passes through EncryptUtil.decrypt twice before it is parsed. When
        // the array holds more than one entry, the saved selected-company index chooses the entry.
        // An index past the end makes getJSONObject return null, so the lookup ends in the catch
        // block and returns null.
        String res = null;
        try {
            SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
            String userStr = EncryptUtil.decrypt(EncryptUtil.decrypt(settings.getString("my_application_user_info", null)));
            int companyPos = settings.getInt("my_application_selected_company", 0);
            if(StringUtils.isNotBlank(userStr)){
                JSONArray outer = getJSONArray(userStr);
                JSONObject inner;
                // A single-entry array ignores the stored index, so an index left over from a
                // longer list still reads entry 0 correctly.
                if(outer.length()>1){
                    inner = getJSONObject(outer,companyPos);
                }else{
                    inner = getJSONObject(outer,0);
                }
                res = inner.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean getUserInfoBoolean(Activity activity,String name){
        // Picks the user entry the same way as getUserInfo, but returns false instead of null on
        // any failure.
        boolean res = false;
        try {
            SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
            String userStr = EncryptUtil.decrypt(EncryptUtil.decrypt(settings.getString("my_application_user_info", null)));
            int companyPos = settings.getInt("my_application_selected_company", 0);
            if(StringUtils.isNotBlank(userStr)){
                JSONArray outer = getJSONArray(userStr);
                JSONObject inner;
                if(outer.length()>1){
                    inner = getJSONObject(outer,companyPos);
                }else{
                    inner = getJSONObject(outer,0);
                }
                res = inner.getBoolean(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getFCMInfo(String fcmInfoStr,String name){
        // Parses fcmInfoStr as a single JSON object, not an array like the stored records, and
        // returns the named field; blank input or a failure gives null.
        String res = null;
        try {
            if (StringUtils.isNotBlank(fcmInfoStr)) {
                JSONObject inner = new JSONObject(fcmInfoStr);
                res = inner.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getUserSubscriberId(Activity activity){
        return getUserInfo(activity,"subscriberID");
    }

    public static String getUserCompanyId(Context context){
        return getUserInfo(context,"companyID");
    }

    public static String getUserUserId(Context context){
        return getUserInfo(context,"userID");
    }

    public static String getUserApproverId(Activity activity){
        return getUserInfo(activity,"approverID");
    }

    public static boolean isApproverRight(Activity activity){
        return getUserInfoBoolean(activity,"approverRight");
    }

    public static boolean isCompanyOverLimit(Activity activity){
        return getUserInfoBoolean(activity,"companyOverLimit");
    }

    public static boolean isPasswordRenew(Activity activity){
        return getUserInfoBoolean(activity,"passwordRenew");
    }

    public static String getUserLanguage(Context context){
        return getUserInfo(context,"language");
    }

    public static String getUserPassword(Activity activity){
        return getUserInfo(activity,"password");
    }

    public static boolean isUserNotification(Activity activity){
        return getUserInfoBoolean(activity,"notification");
    }

    public static boolean isUserFingerprint(Activity activity){
        return getUserInfoBoolean(activity,"fingerprint");
    }

    public static JSONArray getUserInfoToJSONArray(Activity activity){

        SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
        String userStr = EncryptUtil.decrypt(EncryptUtil.decrypt(settings.getString("my_application_user_info", null)));
        int companyPos = settings.getInt("my_application_selected_company", 0);

        JSONArray outer = getJSONArray(userStr);
        List<List<JSONObject>> allUsers = new ArrayList();
        List<JSONObject> users = new ArrayList();

        allUsers.add(users);

        if(null != outer) {
            if (outer.length() > 1) {
                users.add(getJSONObject(outer, companyPos));
            } else {
                users.add(getJSONObject(outer, 0));
            }
        }
        return new JSONArray(allUsers);
    }

    public static JSONObject getUserInfoToJSONObject(Activity activity){

        SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
        String userStr = EncryptUtil.decrypt(EncryptUtil.decrypt(settings.getString("my_application_user_info", null)));
        int companyPos = settings.getInt("my_application_selected_company", 0);

        JSONArray arr = getJSONArray(userStr);
        JSONObject res = null;

        try {
            if (arr.length() > 1) {
                res = arr.getJSONObject(companyPos);
            } else {
                res = arr.getJSONObject(0);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return res;
    }

    public static List<NotificationItem> getUnreadList(Activity activity) {
        // Notifications are stored as a JSON array; each element becomes a NotificationItem. An
        // element whose conversion throws is skipped, and the remaining elements are still added.
        List<NotificationItem> unreadList = new ArrayList<NotificationItem>();
        SharedPreferences settings = activity.getSharedPreferences("my_application", Context.MODE_PRIVATE);
        String notification = settings.getString("my_application_notification", null);
        if(StringUtils.isNotBlank(notification)) {
            JSONArray array = getJSONArray(notification);
            if(null != array && array.length() > 0) {
                for(int i=0;i<array.length();i++) {
                    try {
                        unreadList.add(new NotificationItem(getJSONObject(array, i)));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
        return unreadList;
    }

    public static String[] getUnreadArray(Activity activity) {
        // Keys come out in stored order, one for each item that getUnreadList built.
        List<String> unreadList = new ArrayList<String>();
        for(NotificationItem item : MyUtils.getUnreadList(activity)) {
            unreadList.add(item.getKey());
        }
        return unreadList.toArray(new String[unreadList.size()]);
    }

    public static int getNoOfUnread(Activity activity) {
        // Rebuilds the whole list only to count it, so each call parses all stored notifications
        // again.
        return getUnreadList(activity).size();
    }

    public static String LoadJsonFromWebOperations(String urlPath) {
        return LoadJsonFromWebOperations(urlPath, true);
    }

    public static String LoadJsonFromWebOperations(String urlPath, boolean useCache) {
        // Performs network I/O on the calling thread, which Android rejects on the main thread.
        // readLine drops line terminators, so the text comes back as its lines joined with nothing
        // between them. Any exception, including an HTTP error status, returns null.
        try {
            URL url = new URL(urlPath);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(useCache);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                return stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getDensityDpi(Activity activity) {
        // Converts the density scale to a dpi figure against the 160 dpi baseline, truncating any
        // fraction; for example, density 2.625 gives 420.
        float logicalDensity = activity.getResources().getDisplayMetrics().density;
        return (int) (160 * logicalDensity);
    }

    public static void WebViewApplyCustomerSettings(WebView webView) {
        // Applies the shared WebView settings but sets no client and loads no URL; WebViewWithURL
        // repeats these settings and adds wide-viewport fitting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    }

    public static void WebViewWithURL(final Activity activity,WebView webView, String url) {
        // The view stays GONE until onPageFinished runs, so a half-drawn page is never shown; a
        // load that never finishes leaves the view hidden.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(new WebViewClient() {
            // After each page load, injects a width=device-width viewport meta tag through a
            // javascript: URL and then makes the view visible.
            public void onPageFinished(WebView view, String url) {
                // Page loading finished

                view.loadUrl("javascript: var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta);");
                super.onPageFinished(view, url);
                view.setVisibility(WebView.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("mailto:")) {
                    return true;
                } else if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("mailto:")) {
                    return true;
                } else if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        webView.setVisibility(View.GONE);
        webView.setWebChromeClient(new WebChromeClient());
        // An initial scale of 1, together with wide viewport and overview mode, zooms out so the
        // page's full width fits on first display.
        webView.setInitialScale(1);
        webView.loadUrl(url);

    }

    public static void WebViewWithPDF(WebView webView, String url) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Page loading finished
                view.setVisibility(WebView.VISIBLE);
            }
        });
        webView.setVisibility(View.GONE);
        webView.loadUrl("https://docs.google.com/viewer?url=" + url + "&embedded=true");
    }

    public static Date getZeroTimeDate(Date date) {
        // Clears the hour, minute, second and millisecond in the default time zone, so the result
        // is local midnight at the start of the given day.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static Drawable LoadImageFromWebOperations(String url, String srcName) {
        // Blocking download; any failure, including an unreadable image, returns null, and srcName
        // is passed on as the drawable's source name.
        Drawable result;
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            result = Drawable.createFromStream(is, srcName);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static Bitmap LoadImageFromWebToBitmap(String url) {
        // Uses an explicit HttpURLConnection so it can be disconnected in finally after reading.
        // decodeStream gives null for undecodable data, and any exception also gives null.
        Bitmap result;
        try {
            URL urlnya = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlnya.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                result = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static Bitmap CircleMask(Bitmap imageBitmap) {
        // Draws the source through a shader into a transparent bitmap of the same size, so pixels
        // outside the circle stay transparent. The centre and radius use integer halves, and the
        // radius comes from the width alone; for example, 101x101 gives centre (50,50) and radius
        // 50.
        Bitmap output = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(imageBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        Canvas c = new Canvas(output);
        c.drawCircle(imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2, imageBitmap.getWidth() / 2, paint);
        return output;
    }

    public static Bitmap CircleMask(String url) {
        // Downloads the image and repeats the drawing of CircleMask(Bitmap) inline. Any failure,
        // including undecodable data that leaves bitmap null, is printed and the method returns
        // null.
        Bitmap output = null;
        try{
            URL urlnya = new URL(url);
            Bitmap bitmap;
            try (InputStream input = urlnya.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(output);
            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return output;
    }

    public static Bitmap CircleMaskWithBorder(String url,int borderWidth, int borderColor) {
        // Downloads and decodes the image, then hands it to the Bitmap overload; any failure
        // returns null.
        Bitmap output = null;
        try{
            URL urlnya = new URL(url);
            Bitmap bitmap;
            try (InputStream input = urlnya.openConnection().getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            output = CircleMaskWithBorder(bitmap, borderWidth, borderColor);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * As the URL overload, for a bitmap in hand; any failure returns null.
     */
    public static Bitmap CircleMaskWithBorder(Bitmap bitmap,int borderWidth, int borderColor) {
        Bitmap output = null;
        try{
            // The radius is half the shorter side, so the circle fits inside the image; for
            // example, a 100x80 image gives radius 40.
            int size = bitmap.getHeight();
            if(bitmap.getWidth() < size){
                size = bitmap.getWidth();
            }
            size = size / 2;

            // The canvas grows by borderWidth on every side to make room for the stroke; with
            // 100x80 and a border of 4, the output is 108x88 and the circle is centred at (54,44).
            output = Bitmap.createBitmap(bitmap.getWidth()+(borderWidth*2), bitmap.getHeight()+(borderWidth*2), Bitmap.Config.ARGB_8888);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            Canvas c = new Canvas(output);

            // Clears the canvas to fully transparent, so the SRC_IN step below starts from an
            // empty background.
            c.drawARGB(0, 0, 0, 0);

            paint.setStyle(Paint.Style.FILL);
            // This opaque filled circle acts as a mask: the next draw uses SRC_IN, which keeps
            // bitmap pixels only where the circle already has alpha.
            c.drawCircle((bitmap.getWidth()/2) + borderWidth, (bitmap.getHeight()/2) + borderWidth, size, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(bitmap, borderWidth, borderWidth, paint);

            // Clears the transfer mode before the stroke; under SRC_IN the ring would only appear
            // over pixels that are already drawn.
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            // The stroke is centred on the circle's edge, so half of its width reaches into the
            // margin; a borderWidth of 1 gives width 0, which Android draws as a hairline.
            paint.setStrokeWidth(borderWidth - 1);
            c.drawCircle((bitmap.getWidth()/2) + borderWidth, (bitmap.getHeight()/2) + borderWidth, size, paint);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return output;
    }

    public static Bitmap ScaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // Scales the image so its longer side equals maxImageSize while keeping the aspect ratio;
        // for example, 400x200 with a maximum of 100 gives ratio 0.25 and a 100x50 result. Smaller
        // images are enlarged, because the ratio can exceed 1.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    public static boolean DeviceIsSupportFingerprint(Activity activity){
        // Runs all four checks without returning early, so each failing reason is logged; only a
        // missing fingerprint service returns at once.
        boolean res = true;
        FingerprintManager mFingerPrintMgr = (FingerprintManager)activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (mFingerPrintMgr == null) {
            return false;
        }
        KeyguardManager mKeyguardMgr = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
        // 检测指纹传感器的硬件
        if (!mFingerPrintMgr.isHardwareDetected()) {
            res = false;
            Log.i("EC2", "fingerprint sensor isn’t available");
        }
        // 检查APP是否在系统中注册使用指纹的权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            res = false;
            Log.i("EC2", "app doesn't have this permission");
        }
        // 看用户是否配置指纹到系统
        if (!mFingerPrintMgr.hasEnrolledFingerprints()) {
            res = false;
            Log.i("EC2", "user hasn’t configured any fingerprints");
        }
        // keyguard lock screen是否开启
        if (!mKeyguardMgr.isKeyguardSecure()) {
            res = false;
            Log.i("EC2", "hasn’t secured their lockscreen with a PIN password or pattern");
        }
        return res;
    }

    public static Matrix getBitmapRotation(InputStream inputStream) {
        // Builds a matrix that turns the EXIF orientation upright. A read failure leaves
        // orientation at 0, which matches no case and returns the identity matrix.
        Matrix matrix = null;
        int orientation = 0 ;
        try {
            orientation = getExifOrientation(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        matrix = new Matrix();
        Log.i("EC2","orientation:"+orientation);
        switch(orientation) {
            case ExifInterface.ORIENTATION_NORMAL:

                break ;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break ;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break ;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // Rotating by -90 degrees is the same turn as 270 degrees.
                matrix.setRotate(-90);
                break ;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1 , 1);
                break ;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating by 180 degrees and then mirroring horizontally amounts to a vertical
                // flip.
                matrix.setRotate(180);
                matrix.postScale(-1 , 1);
                break ;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // TRANSPOSE and TRANSVERSE each combine a quarter turn with a horizontal mirror;
                // postScale applies the mirror after the rotation.
                matrix.setRotate(90);
                matrix.postScale(-1 , 1);
                break ;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1 , 1);
                break ;
        }
        return matrix;
    }

    public static Matrix getBitmapRotation(String path) {
        // Applies the same orientation mapping as the InputStream overload, reading the tag from a
        // file path.
        Matrix matrix = null;
        int orientation = 0 ;
        try {
            orientation = getExifOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        matrix = new Matrix();
        Log.i("EC2","orientation:"+orientation);
        switch(orientation) {
            case ExifInterface.ORIENTATION_NORMAL:

                break ;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break ;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break ;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break ;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1 , 1);
                break ;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1 , 1);
                break ;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1 , 1);
                break ;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1 , 1);
                break ;
        }
        return matrix;
    }

    public static Matrix getBitmapRotation(byte[] data) {
        // Wraps the bytes in a stream so that the InputStream overload reads the EXIF data from
        // memory.
        return getBitmapRotation(new ByteArrayInputStream(data));
    }

    private static int getExifOrientation(final String mediaFilePath) throws IOException {
        // Builds an ExifInterface and reads TAG_ORIENTATION through reflection. Any reflective
        // failure is printed and the method returns ORIENTATION_NORMAL; this includes an
        // IOException inside the constructor, which arrives wrapped in InvocationTargetException.
        int result = ExifInterface.ORIENTATION_NORMAL ;

        // Reads the image orientation through reflection.
        try {
            final Class<?> exifInterfaceClass = Class.forName("android.media.ExifInterface") ;
            final Object exifInstance = exifInterfaceClass.getConstructor(String.class).newInstance(mediaFilePath) ;
            final Method getAttributeIntMethod = exifInterfaceClass.getMethod("getAttributeInt" , String.class , int.class) ;

            final Field tagOrientationField = exifInterfaceClass.getField("TAG_ORIENTATION") ;
            final String tagOrientation = (String) tagOrientationField.get(null);

            result = (Integer) getAttributeIntMethod.invoke(exifInstance , tagOrientation , ExifInterface.ORIENTATION_NORMAL) ;
        }catch (final ClassNotFoundException e) {
            e.printStackTrace() ;
        }catch (final SecurityException e) {
            e.printStackTrace() ;
        }catch (final NoSuchMethodException e) {
            e.printStackTrace() ;
        }catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }catch (final InstantiationException e) {
            e.printStackTrace();
        }catch (final IllegalAccessException e) {
            e.printStackTrace();
        }catch (final InvocationTargetException e) {
            e.printStackTrace() ;
        }catch (final NoSuchFieldException e) {
            e.printStackTrace();
        }

        return result ;
    }

    private static int getExifOrientation(InputStream inputStream) throws IOException {
        // ExifInterface gained its InputStream constructor in API 24; on older levels the lookup
        // throws NoSuchMethodException, which is caught, and the method returns
        // ORIENTATION_NORMAL.
        int result = ExifInterface.ORIENTATION_NORMAL ;

        // Reads the image orientation through reflection.
        try {
            final Class<?> exifInterfaceClass = Class.forName("android.media.ExifInterface") ;
            final Object exifInstance = exifInterfaceClass.getConstructor(InputStream.class).newInstance(inputStream) ;
            final Method getAttributeIntMethod = exifInterfaceClass.getMethod("getAttributeInt" , String.class , int.class) ;

            final Field tagOrientationField = exifInterfaceClass.getField("TAG_ORIENTATION") ;
            final String tagOrientation = (String) tagOrientationField.get(null);

            result = (Integer) getAttributeIntMethod.invoke(exifInstance , tagOrientation , ExifInterface.ORIENTATION_NORMAL) ;
        }catch (final ClassNotFoundException e) {
            e.printStackTrace() ;
        }catch (final SecurityException e) {
            e.printStackTrace() ;
        }catch (final NoSuchMethodException e) {
            e.printStackTrace() ;
        }catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }catch (final InstantiationException e) {
            e.printStackTrace();
        }catch (final IllegalAccessException e) {
            e.printStackTrace();
        }catch (final InvocationTargetException e) {
            e.printStackTrace() ;
        }catch (final NoSuchFieldException e) {
            e.printStackTrace();
        }

        return result ;
    }

    public static String getPath(Context context, Uri uri) {
        // Queries the DATA column of the content URI and returns the first row's value. When the
        // query returns no cursor, the URI's own path is returned instead, and a null uri gives
        // null.
        String result = null;
        if(uri == null)
        {
            return result;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor!=null )
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty cursor moveToFirst returns false and the following getString throws, so
            // the caller receives that exception.
            cursor.moveToFirst();
            result =  cursor.getString(column_index);
            cursor.close();
            return result;
        }
        else {
            return uri.getPath();
        }
    }

    public static boolean isValidDateFormat(String format, String value) {
        // Parses the value and formats it back, accepting it only on an exact match. This rejects
        // lenient rollovers and missing zero padding: with "dd/MM", "31/02" rolls over to 03/03
        // and "5/3" formats as "05/03", so both fail.
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            date = sdf.parse(value);
            if (!value.equals(sdf.format(date))) {
                date = null;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date != null;
    }
    
    public static Calendar getCalendar(Date date) {
        // Returns a fresh Calendar in the default time zone, set to the given instant.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static int getDiffYears(Date first, Date last) {
        // Counts whole years elapsed. If the two years differ by 10 but last's month and day fall
        // before first's, the result is 9; the result is negative when last precedes first.
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(YEAR) - a.get(YEAR);
        if (a.get(MONTH) > b.get(MONTH) ||
                (a.get(MONTH) == b.get(MONTH) && a.get(DATE) > b.get(DATE))) {
            diff--;
        }
        return diff;
    }

    public static long getDiffDays(Date first, Date last) {
        // Divides the millisecond difference by a 24-hour day and truncates toward zero, so 36
        // hours gives 1 and -36 hours gives -1.
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        long milis1 = a.getTimeInMillis();
        long milis2 = b.getTimeInMillis();
        return (milis2-milis1)/(24 * 60 * 60 * 1000);
    }

    public static boolean isValidEmailAddress(String emailAddress) {
        // Null or empty input fails before the platform EMAIL_ADDRESS pattern is tried, and the
        // pattern must match the whole string.
        return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    public static boolean checkDigitOK(String idNo){
        boolean isOK = false;
        // Expects non-null input shaped as one or two letters, six digits and a bracketed check
        // character. Shorter input throws StringIndexOutOfBoundsException, and a non-digit among
        // the six throws NumberFormatException; neither exception is caught here, whereas
        // isValidHKID checks the shape first.
        String 	strIden	= idNo,
                strPrefix = null,
                strSubfix = null,
                strDigit = null;

        //取前綴（頭一，或二位）
        if (Character.isDigit(strIden.charAt(1)))
            strPrefix = strIden.substring(0,1);
        else
            strPrefix = strIden.substring(0, 2);

        //取中六位
        strSubfix = strIden.substring(strPrefix.length(), strPrefix.length()+6);

        //最後一位
        strDigit = strIden.substring(strIden.length() - 2, strIden.length() - 1);

        // letters count from 10 ('A'), a missing first letter counts as 36
        String upperPrefix = strPrefix.toUpperCase();
        long caTotal = 0;

        // Two letters carry weights 9 and 8, so a prefix "AB" starts from 10*9 + 11*8 = 178; a
        // single letter takes weight 8, and the constant 36 fills the weight-9 slot.
        if(upperPrefix.length()==2){
            caTotal = (upperPrefix.charAt(0)-'A'+10)*9;
            caTotal += (upperPrefix.charAt(1)-'A'+10)*8;
        } else if(upperPrefix.length()==1) {
            caTotal = (upperPrefix.charAt(0)-'A'+10)*8;
            caTotal += 36*9;
        }

        // six digits weighted 7 down to 2
        for (int i=0;i<6;i++)
            caTotal += Integer.parseInt(strSubfix.substring(i, i+1))*(7-i);

        //檢查號碼是否合法
        long modulus=caTotal%11;
        // Worked example: "A123456(3)" scores 10*8 + 36*9 = 404 for the prefix and 1*7 + 2*6 + 3*5
        // + 4*4 + 5*3 + 6*2 = 77 for the digits, 481 in all. 481 % 11 = 8, so validateDigit is 3
        // and the bracketed 3 matches. When the total is a multiple of 11, validateDigit is 0.
        long validateDigit = (11-modulus)%11;
        // A check value of 10 is written as the letter A; for example, a weighted total of 122
        // leaves remainder 1 and value 10, which only "(A)" matches.
        if("A".equalsIgnoreCase(strDigit) && validateDigit == 10)
            return true;

        // Any check character other than A that is not numeric makes parseInt throw; the exception
        // is swallowed and isOK stays false.
        try {
            isOK = validateDigit == Integer.parseInt(strDigit);
        }catch (Exception ex){

        }
        return isOK;
    }

    public static boolean isValidHKID(String hkid){
        // Rejects null, then trims and upper-cases the input, so surrounding spaces and lower case
        // are accepted before the shape check and the same weighted sum as checkDigitOK.
        boolean isOK=false;
        if(hkid==null){
            return false;
        }
        String 	strIden	= hkid.trim().toUpperCase(),
                strPrefix = null,
                strSubfix = null,
                strDigit = null;

        // Once this pattern matches, every substring taken below is in range and the six middle
        // characters are digits, so parsing them cannot throw.
        if(!strIden.matches("^[A-Z]{1,2}[\\d]{6}[(][\\d|A][)]$")){
            return isOK;
        }

        //取前綴（頭一，或二位）
        if (Character.isDigit(strIden.charAt(1)))
            strPrefix = strIden.substring(0,1);
        else
            strPrefix = strIden.substring(0, 2);

        //取中六位
        strSubfix = strIden.substring(strPrefix.length(), strPrefix.length()+6);

        //最後一位
        strDigit = strIden.substring(strIden.length() - 2, strIden.length() - 1);

        // letters count from 10 ('A'), a missing first letter counts as 36
        String upperPrefix = strPrefix.toUpperCase();
        long caTotal = 0;

        if(upperPrefix.length()==2){
            caTotal = (upperPrefix.charAt(0)-'A'+10)*9;
            caTotal += (upperPrefix.charAt(1)-'A'+10)*8;
        } else if(upperPrefix.length()==1) {
            caTotal = (upperPrefix.charAt(0)-'A'+10)*8;
            caTotal += 36*9;
        }

        // six digits weighted 7 down to 2
        for (int i=0;i<6;i++)
            caTotal += Integer.parseInt(strSubfix.substring(i, i+1))*(7-i);

        //檢查號碼是否合法
        long modulus=caTotal%11;
        // Maps the remainder to the check value: 0 gives 0, 1 gives 10 (written A), and any other
        // r gives 11 - r.
        long validateDigit = (11-modulus)%11;

        if("A".equalsIgnoreCase(strDigit) && validateDigit == 10)
            return true;

        try {
            isOK = validateDigit == Integer.parseInt(strDigit);
        }catch (Exception ex){
        }
        return isOK;
    }

    public static Bitmap bitmapScaleDown(Bitmap realImage, int maxImageSize) {
        // Integer-size counterpart of ScaleDown that always filters. The float casts matter
        // because integer division would give 0 for any image larger than the limit, for example
        // 100/400.
        float ratio = Math.min(
                (float) maxImageSize / realImage.getWidth(),
                (float) maxImageSize / realImage.getHeight());

        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, true);
        return newBitmap;
    }

    public static boolean isValidTin(String tinNum) {
        // Null, empty, or longer than 20 characters fails; otherwise every character must be an
        // ASCII letter, a digit, a space or one of the listed punctuation marks.
        if (TextUtils.isEmpty(tinNum)||tinNum.length()>20) {
            return false;
        }
        if(!tinNum.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ ]+$")){
            return false;
        }else{
            return true;
        }
    }

    public static boolean isValidTaxReason(String taxReason) {
        // Requires a length from 1 to 100 and characters from the same set as isValidTin plus Han
        // characters; a null argument throws NullPointerException because its length is read
        // first.
        if(taxReason.length()>0 && taxReason.length()<=100 && taxReason.matches("^[a-zA-Z0-9!\"#$%&'()*+,-./:;?@\\[\\]_`{|}~ \\p{Han}]+$") ){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isValidTaxResidency(String taxVal,String taxReason) {
        // Reason "A" accepts only the seven listed jurisdiction names, matched exactly and
        // case-sensitively. Reason "C" requires an empty taxVal, while "B" and any other reason
        // require a non-empty one. A null argument throws.
        boolean isValid = true;

        switch(taxReason){
            case "A":
                if(taxVal.equals("Bahrain") || taxVal.equals("Bermuda") || taxVal.equals("Cayman Islands") || taxVal.equals("Montserrat") || taxVal.equals("Bahamas") || taxVal.equals("Turks and Caicos Islands") || taxVal.equals("United Arab Emirates")){
                    isValid = true;
                }else{
                    isValid = false;
                }
                break;
            case "B":
                if(taxVal.equals("")){
                    isValid = false;
                }else{
                    isValid = true;
                }
                break;
            case "C":
                if(taxVal.equals("")){
                    isValid = true;
                }else{
                    isValid = false;
                }
                break;
            default:
                if(taxVal.equals("")){
                    isValid = false;
                }else{
                    isValid = true;
                }
                break;
        }

        return isValid;
    }
}
