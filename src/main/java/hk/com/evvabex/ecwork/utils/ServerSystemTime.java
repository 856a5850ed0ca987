package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.Constance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The server's clock: the device clock plus the offset measured at the last initialize. Until the
 * server answers the offset is 0, so the device time is used.
 */
public class ServerSystemTime {

    private static volatile long offset = 0;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            List<OnSysTimeUpdateListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<OnSysTimeUpdateListener>(listeners);
            }
            for (OnSysTimeUpdateListener listener : copy) {
                listener.OnSysTimeUpdate(getSysCalendar());
            }
            handler.postDelayed(this, 1000);
        }
    };
    private static final List<OnSysTimeUpdateListener> listeners = new ArrayList<OnSysTimeUpdateListener>();

    /**
     * GET {API_HOST}/getServerTime, answered with {"serverTime": <epoch milliseconds>}, sets the
     * offset. Each call (re)starts the one-second tick to the listeners on the main looper.
     */
    public static void initialize(Context context) {
        final RequestQueue queue = Volley.newRequestQueue(context, SSLCertUtils.getHurlStack(context));
        JsonObjectRequest request = new JsonObjectRequest(Constance.API_HOST + "/getServerTime", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            offset = response.getLong("serverTime") - System.currentTimeMillis();
                        } catch (Exception e) {
                            Log.i("EC2", e.toString());
                        }
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("EC2", error.toString());
                queue.stop();
            }
        });
        request.setShouldCache(false);
        queue.add(request);

        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * A new Calendar on each call, so the caller may change it.
     */
    public static Calendar getSysCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + offset);
        return calendar;
    }

    public static void addOnSysTimeUpdateListener(OnSysTimeUpdateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeOnSysTimeUpdateListener(OnSysTimeUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
