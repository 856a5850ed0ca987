/*
 * Builds the content view for one of three leave tabs from a JSON array the caller has already
 * fetched: tab 1 is a calendar that selects a date range, tab 2 a leave-balance list and tab 3 a
 * history list. Each tab parses the array into its own row model, binds the models to views, and
 * passes swipe-to-refresh gestures to the supplied OnPullToRefreshListener. On the calendar tab,
 * the selection listeners write the shared dateFrom/dateTo and strFrom/strTo fields. The floating
 * button later reads those fields to open ApplyLeaveActivity2, so a day or range must be picked
 * before it will go on. Leave-status colours come from decorators built over the parsed records,
 * and holiday colours come from further decorators added once a separate Retrofit request answers.
 */
package hk.com.evvabex.ecwork.activity.leave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.leave.network.ApiClient;
import hk.com.evvabex.ecwork.activity.leave.network.GetHolidayResult;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * A single instance can build any of the three tabs, so the fields below that belong to the
 * calendar tab are shared by every calendar view this instance creates.
 */
public class LeaveCreateView extends BaseCreateView {
    /**
     * Kept as a field so the anonymous refresh listeners read it through LeaveCreateView.this.
     * Each onCreateView call overwrites it, so every refresh layout built by this instance
     * forwards to the most recently supplied listener.
     */
    private OnPullToRefreshListener pullToRefreshListener;
    private DayViewDecorator dayViewDecorator;
    private List<CalendarDay> selectedRangeList = new ArrayList<>();
    /**
     * Start and end of the current calendar selection. Both selection listeners write them and the
     * floating button checks them. They stay null until a day is picked and go back to null when a
     * single day is deselected.
     */
    private Calendar dateFrom, dateTo;
    /**
     * The same bounds as yyyy-MM-dd strings, sent as intent extras. Each listener recomputes them
     * straight after changing dateFrom/dateTo, so the two pairs never disagree.
     */
    private String strFrom, strTo;

    /**
     * Builds and returns the inflated root for tabIndex 1, 2 or 3. For any other index no case
     * matches and root stays null. result is read as an array of JSON objects, and a null or empty
     * array gives empty models instead of an error.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState, final Context context, int tabIndex, JSONArray result, final OnPullToRefreshListener pullToRefreshListener) {

        View root = null;

        this.pullToRefreshListener = pullToRefreshListener;

        switch (tabIndex) {
            case 1: // calendar
                root = inflater.inflate(R.layout.leave_tab_1, container, false);

                // A row that fails to parse is printed and skipped, so models holds only the
                // well-formed records. It is final because the date listener and the three status
                // decorators all capture it and read it long after this method returns.
                final List<LeaveTab1Item> models = new ArrayList<>();
                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            models.add(new LeaveTab1Item(result.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("models", String.valueOf(models));
                }

                FloatingActionButton floatingActionButton = root.findViewById(R.id.fab);
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Both the Calendar objects and their times must be present. Otherwise an
                        // alert made from the localized "date" and "mustBeFilled" strings is shown
                        // and no activity starts.
                        if (dateFrom == null || dateFrom.getTime() == null || dateTo == null || dateTo.getTime() == null) {
                            String language = MyUtils.getLanguage(context);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage(MyUtils.getString(context, "date", "", language) + " " + MyUtils.getString(context, "mustBeFilled", "", language));
                            // The empty handler is enough because an AlertDialog button closes its
                            // dialog without any extra code.
                            alertDialog.setPositiveButton(MyUtils.getString(context, "ok1", "", MyUtils.getLanguage(context)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            AlertDialog dialog = alertDialog.create();
                            dialog.show();
                        } else {
                            // The extras hold yyyy-MM-dd strings. After a single-day tap strFrom
                            // and strTo are equal, and after a range they are its first and last
                            // day.
                            Intent applyLeaveActivity2Intent = new Intent(context, ApplyLeaveActivity2.class);
                            applyLeaveActivity2Intent.putExtra("strFrom", strFrom);
                            applyLeaveActivity2Intent.putExtra("strTo", strTo);
                            context.startActivity(applyLeaveActivity2Intent);
                        }
                    }
                });

                final MaterialCalendarView calendarView = root.findViewById(R.id.leave_tab_calendar);
                final ProgressBar progressbar = root.findViewById(R.id.leave_tab_calendar_progressbar);

                final SwipeRefreshLayout pullToRefreshCalendarView = root.findViewById(R.id.leave_tab_calendar_view_pull_to_refresh);

                // One yyyy-MM-dd formatter is captured by both selection listeners, so every date
                // sent in the intent follows that pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // Refresh is handed to the caller, and the layout itself is passed so the caller
                // can stop its spinner when reloading ends.
                pullToRefreshCalendarView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (LeaveCreateView.this.pullToRefreshListener != null) {
                            LeaveCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshCalendarView);
                        }
                    }
                });
                // The refresh listener is registered, but the layout is turned off here. Swiping
                // on the calendar tab therefore never triggers it, and turning it back on is all
                // that would activate the forwarding above.
                pullToRefreshCalendarView.setRefreshing(false);

                pullToRefreshCalendarView.setEnabled(false);

                // In range mode the widget can report a single tapped day and a finished range
                // through separate callbacks. Both listeners below write the same fields, so
                // whichever fires last decides the current selection.
                calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);

                calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                        // The list holds every day from the first to the last of the range in
                        // order, so index 0 is the start and the last index is the end. For
                        // example, picking the 3rd and the 6th gives four entries and a span from
                        // the 3rd to the 6th. An empty list leaves the previous selection
                        // unchanged.
                        if (dates.size() > 0) {
                            selectedRangeList = dates;
                            dateFrom = dates.get(0).getCalendar();
                            dateTo = dates.get(dates.size() - 1).getCalendar();

                            strFrom = (dateFrom != null) ? sdf.format(dateFrom.getTime()) : null;
                            strTo = (dateTo != null) ? sdf.format(dateTo.getTime()) : null;
                        }
                    }
                });

                calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                        // Selecting a day makes it a one-day range. Clearing it empties the
                        // selection, which makes the floating button show its alert.
                        if (selected) {
                            dateFrom = date.getCalendar();
                            dateTo = date.getCalendar();
                        } else {
                            dateFrom = null;
                            dateTo = null;
                        }


                        // Formatting repeats the range listener's logic so the strings follow the
                        // Calendar fields after every tap. A null bound gives a null string.
                        strFrom = (dateFrom != null) ? sdf.format(dateFrom.getTime()) : null;
                        strTo = (dateTo != null) ? sdf.format(dateTo.getTime()) : null;

                        // using AlertDialog.Builder to pop up a dialog box to show leave details
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The dialog layout has three fixed slots, each with a type, session and
                        // status text and separated by dividers. A slot counts as free while its
                        // type text is empty.
                        final View dialogView = inflater.inflate(R.layout.dialog_calendar_leave_details, null);
                        builder.setView(dialogView);

                        final TextView type_1 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_type);
                        final TextView session_1 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_session);
                        final TextView status_1 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_status);

                        final View divider1 = dialogView.findViewById(R.id.divider);

                        final TextView type_2 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_type2);
                        final TextView session_2 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_session2);
                        final TextView status_2 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_status2);

                        final View divider2 = dialogView.findViewById(R.id.divider2);

                        final TextView type_3 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_type3);
                        final TextView session_3 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_session3);
                        final TextView status_3 = dialogView.findViewById(R.id.dialog_calendar_leave_details_leave_status3);

                        final View divider3 = dialogView.findViewById(R.id.divider3);

                        // fill up to three slots with the leave records covering this date
                        if (models != null) {
                            // Each record whose period contains the tapped day fills the next free
                            // slot, in list order. Once all three slots are used, any further
                            // matching records are not shown.
                            for (LeaveTab1Item model : models) {

                                if (model.isWithIn(date.getDate())) {
                                    // The close button is set only when a record matches. The
                                    // dialog is shown only in that case, so it always has the
                                    // button.
                                    builder.setPositiveButton(MyUtils.getString(context, "close", "", MyUtils.getLanguage(context)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // The first match fills slot 1 with the record's description
                                    // and its session text, which LeaveTab1Item builds for the
                                    // given context.
                                    if (type_1.getText().toString().equals("")) {
                                        type_1.setText(model.getDescription());
                                        session_1.setText(model.getDescribableSession(context));

                                        int leaveStatusColor;
                                        String strStatus = "";
                                        String language = MyUtils.getLanguage(context);

                                        // Status codes P, A and R, in any case, map to localized
                                        // pending, approved and rejected text with their own
                                        // colours. Any other code leaves the status text empty and
                                        // sets the colour to gray.
                                        if ("P".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "pending", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusPendingColor);
                                        } else if ("A".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "approved", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusApprovedColor);
                                        } else if ("R".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "rejected", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusRejectedColor);
                                        } else {
                                            leaveStatusColor = Color.GRAY;
                                        }
                                        status_1.setText(strStatus);
                                        status_1.setTextColor(leaveStatusColor);

                                    } else if (type_2.getText().toString().equals("")) {
                                        // The second match fills slot 2, using the same
                                        // status-to-text-and-colour mapping as slot 1.
                                        type_2.setText(model.getDescription());
                                        session_2.setText(model.getDescribableSession(context));

                                        int leaveStatusColor;
                                        String strStatus = "";
                                        String language = MyUtils.getLanguage(context);
                                        if ("P".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "pending", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusPendingColor);
                                        } else if ("A".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "approved", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusApprovedColor);
                                        } else if ("R".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "rejected", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusRejectedColor);
                                        } else {
                                            leaveStatusColor = Color.GRAY;
                                        }

                                        status_2.setText(strStatus);
                                        status_2.setTextColor(leaveStatusColor);

                                    } else if (type_3.getText().toString().equals("")) {
                                        // The third match fills slot 3 with the same mapping. It
                                        // is the last slot, so no later record can change what the
                                        // dialog shows.
                                        type_3.setText(model.getDescription());
                                        session_3.setText(model.getDescribableSession(context));

                                        int leaveStatusColor;
                                        String strStatus = "";
                                        String language = MyUtils.getLanguage(context);


                                        if ("P".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "pending", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusPendingColor);
                                        } else if ("A".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "approved", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusApprovedColor);
                                        } else if ("R".equalsIgnoreCase(model.getStatus())) {
                                            strStatus = MyUtils.getString(context, "rejected", "", language);
                                            leaveStatusColor = ContextCompat.getColor(context, R.color.leaveStatusRejectedColor);
                                        } else {
                                            leaveStatusColor = Color.GRAY;
                                        }
                                        status_3.setText(strStatus);
                                        status_3.setTextColor(leaveStatusColor);
                                    }
                                }

                            }
                            // not going to show leave details if no correspond record in current date
                            if (!type_1.getText().toString().equals("")) {

                                // The dialog is shown only if slot 1 is filled. Empty trailing
                                // slots are then hidden along with their dividers. One match hides
                                // slots 2 and 3, two matches hide only slot 3, and three hide
                                // nothing. divider1 is never hidden.
                                if (type_2.getText().toString().equals("")) {
                                    type_2.setVisibility(View.GONE);
                                    session_2.setVisibility(View.GONE);
                                    status_2.setVisibility(View.GONE);
                                    divider2.setVisibility(View.GONE);

                                    type_3.setVisibility(View.GONE);
                                    session_3.setVisibility(View.GONE);
                                    status_3.setVisibility(View.GONE);
                                    divider3.setVisibility(View.GONE);
                                } else if (type_3.getText().toString().equals("")){
                                    type_3.setVisibility(View.GONE);
                                    session_3.setVisibility(View.GONE);
                                    status_3.setVisibility(View.GONE);
                                    divider3.setVisibility(View.GONE);
                                }

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }

                    }
                });

                // Gives a day the pending background when any pending record covers it. The widget
                // calls this for each day it draws, and each call loops over all models until the
                // first match.
                final DayViewDecorator leavePendingDecorator = new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        if (models != null) {
                            for (LeaveTab1Item model : models) {
                                if (model.getStatus().equalsIgnoreCase("P")) {
                                    if (model.isWithIn(day.getDate()))
                                        return true;
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.WHITE));
                        view.setBackgroundDrawable(context.getDrawable(R.drawable.leave_calendar_leave_pending));
                    }
                };

                // Same test for approved records. A match also logs the record's bounds, status
                // and the tested day before returning true.
                final DayViewDecorator leaveApprovedDecorator = new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        if (models != null) {
                            for (LeaveTab1Item model : models) {
                                if (model.getStatus().equalsIgnoreCase("A")) {
                                    if (model.isWithIn(day.getDate())) {
                                        Log.d("model-Approved", model.getFromDate() + " " + model.getToDate() + " " + model.getStatus() + " " + day.getDate() + " " + model.isWithIn(day.getDate()));
                                        return true;
                                    }
                                }
                            }
                        }
                        return false;
                    }

                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.WHITE));
                        view.setBackgroundDrawable(context.getDrawable(R.drawable.leave_calendar_leave_approved));
                    }
                };

                // Same test for rejected records, using the rejected background drawable.
                final DayViewDecorator leaveRejectedDecorator = new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        if (models != null) {
                            for (LeaveTab1Item model : models) {
                                if (model.getStatus().equalsIgnoreCase("R")) {
                                    if (model.isWithIn(day.getDate()))
                                        return true;
                                }
                            }
                        }
                        return false;
                    }

                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.WHITE));
                        view.setBackgroundDrawable(context.getDrawable(R.drawable.leave_calendar_leave_rejected));
                    }
                };

                // Matches only the current day as CalendarDay.today() reports it, and sets a
                // background but no text colour.
                final DayViewDecorator todayDecorator = new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.equals(CalendarDay.today());
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.setBackgroundDrawable(context.getDrawable(R.drawable.leave_calendar_today));
                    }
                };

                // add decorator for leave status color
                calendarView.addDecorator(todayDecorator);
                // The widget applies decorators in the order they are added. On a day that is both
                // today and on leave, the status backgrounds are applied after the today
                // background, with pending added last.
                calendarView.addDecorator(leaveRejectedDecorator);
                calendarView.addDecorator(leaveApprovedDecorator);
                calendarView.addDecorator(leavePendingDecorator);


                // Makes the widget run every decorator again against the models that were just
                // loaded.
                calendarView.invalidateDecorators();

                progressbar.setVisibility(View.VISIBLE);

                // Building the Retrofit client runs on the AsyncTask executor. The request itself
                // is enqueued, so its callbacks arrive separately from this runnable.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient conn = new Retrofit.Builder()
                                .client(SSLCertUtils.getHttpClient(context))
                                .baseUrl("https://leave-api.example:8888")
                                .addConverterFactory(GsonConverterFactory.create())
                                .addConverterFactory(ScalarsConverterFactory.create())
                                .build()
                                .create(ApiClient.class);

                        // These three identifiers from MyUtils are each passed through
                        // EncryptUtil.encrypt below before being used as request arguments.
                        String subscriberId = MyUtils.getSubscriberId(context);
                        String companyId = MyUtils.getUserCompanyId(context);
                        String userId = MyUtils.getUserUserId(context);

                        // The window covers two years on each side of the current one. For year Y
                        // it runs from January 1 of Y-2 to December 31 of Y+2, five calendar years
                        // in all.
                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        String strFromDate = Integer.toString(currentYear - 2) + "-01-01";
                        String strToDate = Integer.toString(currentYear + 2) + "-12-31";

                        String strEncryptedSubscriberId = EncryptUtil.encrypt(subscriberId);
                        String strEncryptedCompanyId = EncryptUtil.encrypt(companyId);
                        String strEncryptedUserId = EncryptUtil.encrypt(userId);

                        // getHoliday receives the three encrypted ids and the date bounds as plain
                        // strings.
                        Call<GetHolidayResult> callHoliday = conn.getHoliday(strEncryptedSubscriberId, strEncryptedCompanyId, strEncryptedUserId, strFromDate, strToDate);
                        callHoliday.enqueue(new Callback<GetHolidayResult>() {
                            @Override
                            public void onResponse(final Call<GetHolidayResult> call, Response<GetHolidayResult> response) {
                                // Retrofit gives a null body for an unsuccessful HTTP status, so
                                // the null check below also covers that case and then nothing is
                                // decorated.
                                GetHolidayResult getHolidayResult = response.body();

                                if (getHolidayResult != null && getHolidayResult.getHolidayResult.success) {
                                    try {
                                        // Reading the nested holiday list throws if any object on
                                        // the way is null. The catch below takes that, and the
                                        // calendar is left without holiday colours.
                                        List<GetHolidayResult.Result.Holiday1.Holiday2> holidays = getHolidayResult.getHolidayResult.holidays.holiday;
                                        // add decorator for public holiday color
                                        calendarView.addDecorator(new DayViewDecorator() {
                                            @Override
                                            public boolean shouldDecorate(CalendarDay day) {
                                                // Days with a holiday of type PH get only a
                                                // text-colour span. A leave background on the same
                                                // day is kept, and only its text colour changes.
                                                if (holidays != null) {
                                                    for (GetHolidayResult.Result.Holiday1.Holiday2 holiday : holidays) {
                                                        if (holiday.holidayType.equalsIgnoreCase("PH")) {
                                                            if (holiday.isSameDate(day.getDate()))
                                                                return true;
                                                        }
                                                    }
                                                }
                                                return false;
                                            }

                                            @Override
                                            public void decorate(DayViewFacade view) {
                                                view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.calendarPublicHolidayColor)));
                                            }
                                        });

                                        // add decorator for special holiday color
                                        calendarView.addDecorator(new DayViewDecorator() {
                                            @Override
                                            public boolean shouldDecorate(CalendarDay day) {
                                                // Same test for type SH with its own colour. A day
                                                // listed under both types gets both spans.
                                                if (holidays != null) {
                                                    for (GetHolidayResult.Result.Holiday1.Holiday2 holiday : holidays) {
                                                        if (holiday.holidayType.equalsIgnoreCase("SH")) {
                                                            if (holiday.isSameDate(day.getDate())) {
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                                return false;
                                            }

                                            @Override
                                            public void decorate(DayViewFacade view) {
                                                view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.calendarSpecialHolidayColor)));
                                            }
                                        });

                                        // re-draw the calendar view with new decorator
                                        calendarView.invalidateDecorators();
                                    } catch (Exception ex) {
                                        // Any failure while adding holiday decorators is printed
                                        // and otherwise ignored. The leave colours already drawn
                                        // stay in place.
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<GetHolidayResult> call, Throwable t) {
                                // A network or conversion failure hides the spinner and shows a
                                // fixed English toast, while the rest of the tab remains usable.
                                progressbar.setVisibility(View.GONE);
                                Toast.makeText(context, "Can't get holidays info.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // Runs as soon as the runnable has been handed to the executor, not when the
                // holiday response arrives.
                progressbar.setVisibility(View.GONE);

                TextView legendPending = root.findViewById(R.id.leave_tab_calendar_legend_pending);
                TextView legendApproved = root.findViewById(R.id.leave_tab_calendar_legend_approved);
                TextView legendRejected = root.findViewById(R.id.leave_tab_calendar_legend_rejected);

                // set text for legend of leave status
                String language = MyUtils.getLanguage(context);
                // The legend uses the same localized strings as the status lines in the day
                // dialog, so the two labels always match.
                String textPending = MyUtils.getString(context, "pending", "", language);
                String textApproved = MyUtils.getString(context, "approved", "", language);
                String textRejected = MyUtils.getString(context, "rejected", "", language);

                legendPending.setText(textPending);
                legendApproved.setText(textApproved);
                legendRejected.setText(textRejected);

                break;
            case 2: // balance
                // The balance tab keeps swipe-to-refresh enabled, unlike the calendar tab, so its
                // listener below can actually fire.
                root = inflater.inflate(R.layout.leave_tab_2, container, false);

                final SwipeRefreshLayout pullToRefreshLeave2 = root.findViewById(R.id.leave_tab2_pull_to_refresh);
                final ListView listView2 = root.findViewById(R.id.leave_tab_listView);
                TextView balanceAsOf = root.findViewById(R.id.leave_tab2_balance_as_of);

                View emptyView2 = root.findViewById(R.id.leave_noRecord_linearLayout);
                TextView tv_noRecord2 = root.findViewById(R.id.leave2_noRecord);

                tv_noRecord2.setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

                TextView type_title = root.findViewById(R.id.type_title);
                TextView entitled_title = root.findViewById(R.id.entitled_title);
                TextView taken_title = root.findViewById(R.id.taken_title);
                TextView balance_title = root.findViewById(R.id.balance_title);

                // Column headers and the no-record text are localized with the language MyUtils
                // reports at the time the view is built.
                type_title.setText(MyUtils.getString(context, "leaveType", "", MyUtils.getLanguage(context)));
                entitled_title.setText(MyUtils.getString(context, "leaveEntitled", "", MyUtils.getLanguage(context)));
                taken_title.setText(MyUtils.getString(context, "leaveTaken", "", MyUtils.getLanguage(context)));
                balance_title.setText(MyUtils.getString(context, "leaveBalance", "", MyUtils.getLanguage(context)));

                pullToRefreshLeave2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (LeaveCreateView.this.pullToRefreshListener != null) {
                            LeaveCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshLeave2);
                        }
                    }
                });

                // The ListView shows this empty view, with its localized "noRecord" text, whenever
                // the adapter has no rows. This includes the case where result is null or no row
                // parses.
                listView2.setEmptyView(emptyView2);

                final List<LeaveTab2Item> models2 = new ArrayList<>();
                if (result != null && result.length() > 0) {
                    // Builds the rows and, at the same time, finds the latest lastUpdate among
                    // them for the "balance as of" label.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        String balanceLanguage = MyUtils.getLanguage(context);
                        // The running maximum starts at 1970-01-01. Any parsed lastUpdate after
                        // that replaces it, and if no row's date parses the label shows this
                        // starting date.
                        Date dummyOldDate = simpleDateFormat.parse("1970-01-01");
                        Date maxDate = dummyOldDate;
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                // A row is added before its date is parsed, so a row with an
                                // unparsable lastUpdate still appears in the list but does not
                                // affect the label.
                                models2.add(new LeaveTab2Item(result.getJSONObject(i)));
                                Date currentLastUpdate = simpleDateFormat.parse(new LeaveTab2Item(result.getJSONObject(i)).getLastUpdate());
                                // after() is strict, so a date equal to the current maximum leaves
                                // it unchanged. Since the value is the same either way, the label
                                // does not change.
                                if (currentLastUpdate.after(maxDate)) {
                                    maxDate = currentLastUpdate;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // When result is null or empty this whole block is skipped, and the label
                        // keeps whatever text the layout gives it.
                        balanceAsOf.setText(MyUtils.getString(context, "leaveBalanceAsOf", "", balanceLanguage) + " " + simpleDateFormat.format(maxDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The adapter also handles item clicks, so row taps go to it directly.
                final LeaveTab2Adapter adapter2 = new LeaveTab2Adapter(context, R.layout.leave_tab_2_row, models2);
                listView2.setAdapter(adapter2);
                listView2.setOnItemClickListener(adapter2);

                break;
            case 3: // history
                // The history tab follows the balance tab's pattern of refresh forwarding, empty
                // view and adapter, but has no as-of label.
                root = inflater.inflate(R.layout.leave_tab_3, container, false);

                ListView listView3 = root.findViewById(R.id.leave_tab_listView);

                View emptyView3 = root.findViewById(R.id.leave_noRecord_linearLayout);
                TextView tv_noRecord3 = root.findViewById(R.id.leave3_noRecord);
                tv_noRecord3.setText(MyUtils.getString(context, "noRecord", "", MyUtils.getLanguage(context)));

                final SwipeRefreshLayout pullToRefreshLeave3 = root.findViewById(R.id.leave_tab3_pull_to_refresh);

                // to set set on Refresh listener
                pullToRefreshLeave3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (LeaveCreateView.this.pullToRefreshListener != null) {
                            LeaveCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshLeave3);
                        }
                    }
                });

                listView3.setEmptyView(emptyView3);

                // Rows that fail to parse are printed and skipped, and the list shows the rest in
                // array order.
                List<LeaveTab3Item> models3 = new ArrayList<>();
                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            models3.add(new LeaveTab3Item(result.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // As on the balance tab, the adapter is also the click listener for its rows.
                final LeaveTab3Adapter adapter3 = new LeaveTab3Adapter(context, R.layout.leave_tab_3_row, models3);
                listView3.setAdapter(adapter3);
                listView3.setOnItemClickListener(adapter3);

                break;
        }


        // Null is returned when tabIndex is not 1, 2 or 3, so the caller must handle that case.
        return root;
    }

}
