package hk.com.evvabex.ecwork.utils;

import java.util.Calendar;

/**
 * Told the server time every second by ServerSystemTime, on its timer thread (not the UI thread).
 */
public interface OnSysTimeUpdateListener {
    void OnSysTimeUpdate(Calendar sysTime);
}
