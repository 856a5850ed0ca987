/*
 * Measures the time between paired start and end calls and counts the finished measurements. It
 * keeps one unnamed slot in static fields and any number of slots keyed by string in static maps.
 * Callers call SetSysTimeStart, then SetSysTimeEnd, then GetResult with the same key, or with an
 * empty string for the unnamed slot. GetResult resets that slot to -1 markers, so the next
 * measurement has to start again from SetSysTimeStart. All state is static and shared across the
 * process.
 */
package hk.com.evvabex.ecwork.blescanner;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeedTest {
    /**
     * -1 marks an unnamed value that is not set; set times are milliseconds from elapsedRealtime.
     */
    private static long sysTimeStart = -1, sysTimeEnd = -1, sysTimeInterval = -1;
    /**
     * After Reset(key) the keyed entries stay in these maps holding -1; they are not removed.
     */
    private static Map<String, Long> sysTimeStartMap = new HashMap<>(), sysTimeEndMap = new HashMap<>();
    private static Map<String, Double> sysTimeIntervalMap = new HashMap<>();
    private static Map<String, Integer> resultCountMap = new HashMap<>();
    /**
     * Counts GetResult calls on the unnamed slot; Reset() never clears it.
     */
    private static int intResultCount = 0;

    public static void SetSysTimeStart() {
        sysTimeStart = SystemClock.elapsedRealtime();
    }

    /****************************************************************************************
     * SetSysTimeStart
     * Sets the string keyed value's the start time of call this method.
     *
     * @param stringType the key name
     ****************************************************************************************/
    public static void SetSysTimeStart(String stringType) {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and does not move
        // when the wall clock is changed.
        sysTimeStartMap.put(stringType, SystemClock.elapsedRealtime());

        // Both branches store the current time, so the key always ends up holding a fresh start
        // that replaces any earlier one.
        if (sysTimeStartMap.containsKey(stringType)) {
            sysTimeStartMap.remove(stringType);
            sysTimeStartMap.put(stringType, SystemClock.elapsedRealtime());
        }
        else
            sysTimeStartMap.put(stringType, SystemClock.elapsedRealtime());
    }

    public static void SetSysTimeEnd() {
        // Only the first end after a start is kept; later calls are ignored until Reset() sets the
        // end back to -1.
        if (sysTimeStart != -1 && sysTimeEnd == -1)
            sysTimeEnd = SystemClock.elapsedRealtime();
    }

    /****************************************************************************************
     * SetSysTimeEnd
     * Sets the string keyed value's the end time of call this method.
     * Will have no effect without SetSysTimeStart(stringType) call before
     *
     * @param stringType the key name
     ****************************************************************************************/
    public static void SetSysTimeEnd(String stringType) {

        // A key that Reset(key) left in the map at -1 still passes this check, so its end is
        // recorded, but GetResult then rejects it because the start is -1.
        if (sysTimeStartMap.containsKey(stringType)){
            if (sysTimeEndMap.containsKey(stringType)) {
                sysTimeEndMap.remove(stringType);
                sysTimeEndMap.put(stringType, SystemClock.elapsedRealtime());
            }
            else
                sysTimeEndMap.put(stringType, SystemClock.elapsedRealtime());
        }
    }

    public static void GetResult(String stringType) {
        if (stringType.isEmpty()) {
            // intResultCount is incremented even when the start or end is missing.
            if (sysTimeStart != -1 && sysTimeEnd != -1)
                sysTimeInterval = sysTimeEnd - sysTimeStart;

            intResultCount++;
        }
        else {
            // The -1 checks turn away keys that Reset(key) left in the maps.
            if (sysTimeStartMap.containsKey(stringType) && sysTimeEndMap.containsKey(stringType)
                    && sysTimeStartMap.get(stringType) != -1 && sysTimeEndMap.get(stringType) != -1) {
                if (resultCountMap.containsKey(stringType))
                    resultCountMap.put(stringType, resultCountMap.get(stringType)+1);
                else
                    resultCountMap.put(stringType, 1);

                if (sysTimeIntervalMap.containsKey(stringType)) {
                    sysTimeIntervalMap.remove(stringType);
                    // Milliseconds are turned into seconds, for example an end of 13500 and a
                    // start of 12000 give 1.5.
                    sysTimeIntervalMap.put(stringType, (double) (sysTimeEndMap.get(stringType) - sysTimeStartMap.get(stringType)) / 1000);
                }
                else
                    sysTimeIntervalMap.put(stringType, (double) (sysTimeEndMap.get(stringType) - sysTimeStartMap.get(stringType)) / 1000);
            }
        }

        // Runs after every call, so each start and end pair is used once; the interval stored
        // above is set back to -1 before returning.
        if (stringType.isEmpty())
            Reset();
        else
            Reset(stringType);
    }

    public static void Reset() {
        sysTimeStart = -1;
        sysTimeEnd = -1;
        sysTimeInterval = -1;
    }

    /****************************************************************************************
     * Reset
     * Resets the string keyed interval, start and end values.
     *
     * @param stringKey the key name
     ****************************************************************************************/
    public static void Reset(String stringKey) {
        // Keys are overwritten with -1 rather than removed, so SetSysTimeEnd(key) still accepts
        // them and the result counts are left alone.
        if (sysTimeIntervalMap.containsKey(stringKey)) {
            sysTimeIntervalMap.remove(stringKey);
            sysTimeIntervalMap.put(stringKey, -1.0);
        }
        else
            sysTimeIntervalMap.put(stringKey, -1.0);

        if (sysTimeStartMap.containsKey(stringKey)) {
            sysTimeStartMap.remove(stringKey);
            sysTimeStartMap.put(stringKey, -1L);
        }
        else
            sysTimeStartMap.put(stringKey, -1L);

        if (sysTimeEndMap.containsKey(stringKey)) {
            sysTimeEndMap.remove(stringKey);
            sysTimeEndMap.put(stringKey, -1L);
        }
        else
            sysTimeEndMap.put(stringKey, -1L);

    }

    public static int GetResultCount() {
        return intResultCount;
    }

    /****************************************************************************************
     * GetResultCount
     *
     * @param stringKey the key name
     * @return result count of the string keyed number
     ****************************************************************************************/
    public static int GetResultCount(String stringKey){
        // Keys never measured return 0; counts are never cleared.
        if (resultCountMap.containsKey(stringKey))
            return resultCountMap.get(stringKey);
        else
            return 0;
    }
}
