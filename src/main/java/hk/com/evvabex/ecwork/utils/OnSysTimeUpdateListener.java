package hk.com.evvabex.ecwork.utils;

import java.util.Calendar;

/**
 * Told the server time every second by ServerSystemTime, on the main thread.
 */
public interface OnSysTimeUpdateListener {
    void OnSysTimeUpdate(Calendar sysTime);
}
