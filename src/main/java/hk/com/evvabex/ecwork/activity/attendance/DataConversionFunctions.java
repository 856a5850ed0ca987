/*
 * Parses text made of a '-' separated date and a ':' separated time, joined by a space, into a
 * Calendar.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import java.util.Calendar;

public class DataConversionFunctions {

    public static Calendar StrDateToCalendar(String strDatetime){

        Calendar result = Calendar.getInstance();

        try {
            String[] tmpDatetime = strDatetime.split(" ");
            String[] tmpDate = {};
            String[] tmpTime = {};

            if (tmpDatetime.length > 0) tmpDate = tmpDatetime[0].split("-");
            if (tmpDatetime.length > 1) tmpTime = tmpDatetime[1].split(":");

            // Returns null only when neither part has three fields. Otherwise missing fields
            // default to 0, so a date with no time part yields midnight.
            if (tmpDate.length != 3 && tmpTime.length != 3) return null;

            int year = Integer.parseInt(tmpDate.length > 0 ? tmpDate[0] : "0");
            int month = Integer.parseInt(tmpDate.length > 1 ? tmpDate[1] : "0");
            int day = Integer.parseInt(tmpDate.length > 2 ? tmpDate[2] : "0");

            int hour = Integer.parseInt(tmpTime.length > 0 ? tmpTime[0] : "0");
            int minute = Integer.parseInt(tmpTime.length > 1 ? tmpTime[1] : "0");
            int second = Integer.parseInt(tmpTime.length > 2 ? tmpTime[2] : "0");

            // Calendar months start at 0, so a month field of 12 is stored as 11. Milliseconds
            // keep the value taken from getInstance().
            result.set(year, month - 1, day);
            result.set(Calendar.HOUR_OF_DAY, hour);
            result.set(Calendar.MINUTE, minute);
            result.set(Calendar.SECOND, second);
        } catch(ArrayIndexOutOfBoundsException error){
            return null;
        } catch(Exception error){
            throw error;
        }

        return result;
    }
}
