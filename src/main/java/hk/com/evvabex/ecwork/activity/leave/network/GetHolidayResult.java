/*
 * Mirrors the holiday reply as nested Gson-mapped classes: the top object wraps a result with a
 * success flag, a message and a holidays object whose Holiday list holds one entry per holiday.
 * Each entry keeps its date as text and can check it against a Date.
 */
package hk.com.evvabex.ecwork.activity.leave.network;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class GetHolidayResult {
    public class Result {
        public class Holiday1 {
            public class Holiday2 {
                @SerializedName("holidayDate")
                public String holidayDate;
                @SerializedName("holidayDescEng")
                public String holidayDescEng;
                @SerializedName("holidayDescChi")
                public String holidayDescChi;
                @SerializedName("holidayDescPrc")
                public String holidayDescPrc;
                @SerializedName("holidayType")
                public String holidayType;

                /**
                 * Parses holidayDate with the pattern dd/MM/yyyy and compares only year, month and
                 * day, so a stored string for day 5 of month 3 matches any instant on that
                 * calendar day. A null or unparseable string, or a null argument, throws inside
                 * the try and gives false.
                 */
                public boolean isSameDate(Date date) {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date date1 = sdf.parse(holidayDate);
                        return DateUtils.isSameDay(date1, date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                }

            }

            @SerializedName("Holiday")
            public List<Holiday2> holiday;
        }

        @SerializedName("success")
        public boolean success;
        @SerializedName("msg")
        public String msg;
        @SerializedName("holidays")
        public Holiday1 holidays;
    }

    @SerializedName("GetHolidayResult")
    public Result getHolidayResult;
}
