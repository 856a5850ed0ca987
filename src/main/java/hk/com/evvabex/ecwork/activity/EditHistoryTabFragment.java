/*
 * Searches attendance edit history between two dates and lists the results. Two buttons hold the
 * From and To dates as yyyy-MM-dd text, and both start at yesterday by server time. datePicker
 * rewrites them so the range stays ordered and stays within one month. LoadDataFromDB reads both
 * button texts into a GET URL, turns the JSON array reply into HistoryTab1Item rows, and shows
 * either the list or a no-data label. The progress bar's visibility serves as the busy state for
 * the search button. The request queue is shared across loads and stopped in onDestroy.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.attendance.DataConversionFunctions;
import hk.com.evvabex.ecwork.activity.attendance.HistoryTab1Adapter;
import hk.com.evvabex.ecwork.activity.attendance.HistoryTab1Item;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.ServerSystemTime;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class EditHistoryTabFragment extends Fragment {
    private TextView textViewSearchFromLabel;
    private Button btnSearchDateFrom;
    private TextView textViewSearchToLabel;
    private Button btnSearchDateTo;

    private ImageButton imageBtnSearch;
    private ListView listView;
    private TextView noDataFoundLabel;
    private ProgressBar progressBar;

    /**
     * Language code from MyUtils, read once per view creation and used for every localized label.
     */
    private String selectedLanguage;

    /**
     * Created lazily by LoadDataFromDB and reused. onDestroy stops it and sets it back to null.
     */
    private RequestQueue requestQueue;

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate (R.layout.edithistory_tab_1, container, false);
        selectedLanguage = MyUtils.getLanguage (this.getContext ());

        textViewSearchFromLabel = myFragmentView.findViewById (R.id.editHistory_tab_search_from_label);
        textViewSearchFromLabel.setText (MyUtils.getString (this.getContext (), "attendance_from", "", selectedLanguage));

        textViewSearchToLabel = myFragmentView.findViewById (R.id.editHistory_tab_search_to_label);
        textViewSearchToLabel.setText (MyUtils.getString (this.getContext (), "attendance_to", "", selectedLanguage));

        btnSearchDateFrom = myFragmentView.findViewById (R.id.editHistory_tab_search_from_btn);
        // The calendar is moved back one day once, and both buttons format the same value. A
        // server day of the 10th puts the 9th in From and To alike.
        Calendar calendar = ServerSystemTime.getSysCalendar ();
        calendar.add (Calendar.DATE, -1);
        btnSearchDateFrom.setText (new SimpleDateFormat ("yyyy-MM-dd").format (calendar.getTime ()));
        btnSearchDateFrom.setOnClickListener (new View.OnClickListener () {
            public void onClick (View v) {
                datePicker (v, ((Button) v).getText ().toString ());
            }
        });

        btnSearchDateTo = myFragmentView.findViewById (R.id.editHistory_tab_search_to_btn);
        btnSearchDateTo.setText (new SimpleDateFormat ("yyyy-MM-dd").format (calendar.getTime ()));
        btnSearchDateTo.setOnClickListener (new View.OnClickListener () {
            public void onClick (View v) {
                datePicker (v, ((Button) v).getText ().toString ());
            }
        });


        imageBtnSearch = myFragmentView.findViewById (R.id.editHistory_tab_search_btn);
        imageBtnSearch.setOnClickListener (new View.OnClickListener () {
            public void onClick (View v) {
                // A click while the bar is showing means a load is running, so it is ignored.
                if (progressBar.getVisibility () == View.GONE) {
                    LoadDataFromDB (listView);
                    progressBar.setVisibility (View.VISIBLE);
                }
            }
        });

        listView = myFragmentView.findViewById (R.id.editHistory_tab_listLayout);

        noDataFoundLabel = myFragmentView.findViewById (R.id.no_data_found_label);
        noDataFoundLabel.setText (MyUtils.getString (this.getContext (), "attendance_no_record", "", selectedLanguage));

        progressBar = myFragmentView.findViewById (R.id.progress_loading_bar);
        // Runs after listView, noDataFoundLabel and progressBar are assigned, because
        // LoadDataFromDB uses all three straight away.
        LoadDataFromDB (listView);

        final SwipeRefreshLayout pullToRefreshView = myFragmentView.findViewById (R.id.status_tab_notifications_pull_to_refresh);
        pullToRefreshView.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh () {
                // The swipe spinner is cleared at once and the fragment's own progress bar shows
                // the load instead. This path does not check the busy state, so it can queue a
                // second request.
                pullToRefreshView.setRefreshing (false);
                progressBar.setVisibility (View.VISIBLE);
                LoadDataFromDB (listView);
            }
        });

        return myFragmentView;
    }

    public void datePicker (View view, String text) {
        Calendar currentDate = Calendar.getInstance ();
        int year;
        int month;
        int day;

        // An empty button opens on the device's current date, not on server time.
        if (text.isEmpty ()) {
            year = currentDate.get (Calendar.YEAR);
            month = currentDate.get (Calendar.MONTH);
            day = currentDate.get (Calendar.DAY_OF_MONTH);
        } else {
            String[] str = text.split ("-");
            year = Integer.parseInt (str[0]);
            // Calendar and DatePicker months are zero-based, so an MM of "03" becomes 2.
            month = Integer.parseInt (str[1]) - 1;
            day = Integer.parseInt (str[2]);

        }
        DatePickerDialog datePickerDialog = new DatePickerDialog (view.getContext (),
                new DatePickerDialog.OnDateSetListener () {
                    @Override
                    public void onDateSet (DatePicker datePicker, int year, int month, int day) {
                        Calendar date = Calendar.getInstance ();
                        date.set (year, month, day);
                        // The picked day gets the same 23:59:59 clock time as the max limit set
                        // below, so the comparisons with maxDate depend on the day, not on the
                        // hour of picking.
                        date.set (Calendar.HOUR_OF_DAY, 23);
                        date.set (Calendar.MINUTE, 59);
                        date.set (Calendar.SECOND, 59);

                        // Buttons change only when the original text was non-empty; otherwise the
                        // pick is dropped.
                        if (!text.isEmpty ()) {
                            String[] str = text.split ("-");
                            ((Button) view).setText (new SimpleDateFormat ("yyyy-MM-dd").format (date.getTime ()));

                            Calendar maxDate = Calendar.getInstance ();
                            // Reads back the limit set before show(): yesterday at 23:59:59 by
                            // server time.
                            maxDate.setTimeInMillis (datePicker.getMaxDate ());

                            if (((Button) view) == btnSearchDateFrom) {
                                // A From date in a new month, before the max day, moves To to that
                                // month's last day, or the max day if earlier: day 0 of month + 1
                                // rolls back, e.g. month 1 in a non-leap year gives the 28th.
                                if (month != Integer.parseInt (str[1]) - 1 && date.before (maxDate)) {
                                    Calendar calendar = Calendar.getInstance ();
                                    calendar.set (year, month + 1, 0);
                                    if (calendar.after (maxDate)) {
                                        calendar = maxDate;
                                    }
                                    btnSearchDateTo.setText (new SimpleDateFormat ("yyyy-MM-dd").format (calendar.getTime ()));
                                } else {
                                    // When From stays in its month, or lands past the max, To is
                                    // set equal to From if From is not strictly before To.
                                    // CompareDate also returns -1 for equal days. Picking From
                                    // after To therefore collapses the range to one day.
                                    if (CompareDate () != 1 || date.getTimeInMillis () > maxDate.getTimeInMillis ()) {
                                        btnSearchDateTo.setText (((Button) view).getText ());
                                    }
                                }
                            } else if (((Button) view) == btnSearchDateTo) {
                                // Mirror of the From rule: a To date in a new month, before the
                                // max, moves From to day 1 of that month. A To in month 4 gives
                                // From the 1st of month 4.
                                if (month != Integer.parseInt (str[1]) - 1 && date.before (maxDate)) {
                                    Calendar calendar = Calendar.getInstance ();
                                    calendar.set (year, month, 1);
                                    btnSearchDateFrom.setText (new SimpleDateFormat ("yyyy-MM-dd").format (calendar.getTime ()));
                                } else {
                                    // From is set equal to To when From is not strictly before To,
                                    // or when To lands past the max.
                                    if (CompareDate () != 1 || date.getTimeInMillis () > maxDate.getTimeInMillis ()) {
                                        btnSearchDateFrom.setText (((Button) view).getText ());
                                    }
                                }
                            }
                        }
                    }
                }, year, month, day);

        Calendar calendar = ServerSystemTime.getSysCalendar ();
        calendar.add (Calendar.DATE, -1);
        calendar.set (Calendar.HOUR_OF_DAY, 23);
        calendar.set (Calendar.MINUTE, 59);
        calendar.set (Calendar.SECOND, 59);
        // Caps both pickers at yesterday by server time, so today and later days cannot be chosen.
        datePickerDialog.getDatePicker ().setMaxDate (calendar.getTimeInMillis ());

        datePickerDialog.show ();

    }

    /**
     * Old rows are cleared first; the reply fills the view passed in. Calls share one request
     * queue, built on first use.
     */
    public void LoadDataFromDB (final View view) {
        ((ListView) listView).setAdapter (null);
        // Also set here so the initial load and refresh show the bar; the search button sets it
        // again afterwards.
        progressBar.setVisibility (View.VISIBLE);
        noDataFoundLabel.setVisibility (View.GONE);

        if (requestQueue == null) {
            // The HTTP stack comes from SSLCertUtils, so every request made by this fragment goes
            // through it.
            requestQueue = Volley.newRequestQueue (getContext (), SSLCertUtils.getHurlStack (getContext ()));
        }

        String url = "https://api.attendance.example:8888/getAttEditHistory/";
        // Path segments in order: subscriberID, companyID, userID, from, to. Each ID is encrypted,
        // then URL-encoded with the platform default charset, because the encrypted text may hold
        // characters not allowed in a path.
        url += URLEncoder.encode (EncryptUtil.encrypt (MyUtils.getUserInfo (getContext (), "subscriberID"))) + "/";
        url += URLEncoder.encode (EncryptUtil.encrypt (MyUtils.getUserInfo (getContext (), "companyID"))) + "/";
        url += URLEncoder.encode (EncryptUtil.encrypt (MyUtils.getUserInfo (getContext (), "userID"))) + "/";
        // The dates are appended raw; yyyy-MM-dd holds only digits and hyphens.
        url += (btnSearchDateFrom.getText ()).toString () + "/";
        url += (btnSearchDateTo.getText ()).toString ();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONArray> () {
                    @Override
                    public void onResponse (JSONArray response) {
                        List<HistoryTab1Item> list = new LinkedList<> ();
                        try {
                            // One element that fails to parse sends control to the catch, so the
                            // whole reply is discarded rather than shown in part.
                            for (int i = 0; i < response.length (); i++) {
                                HistoryTab1Item item = new HistoryTab1Item (response.getJSONObject (i));
                                list.add (item);
                            }

                            // An empty array shows the no-data label. The list stays empty because
                            // its adapter was cleared at the start of the load.
                            if (list.size () == 0) {
                                noDataFoundLabel.setVisibility (View.VISIBLE);
                                progressBar.setVisibility (View.GONE);
                            } else {
                                // The rows use the enquiry_tab_1_item layout and are bound to the
                                // view passed in, not read from the field.
                                HistoryTab1Adapter adapter = new HistoryTab1Adapter (view.getContext (), R.layout.enquiry_tab_1_item, list);
                                ((ListView) view).setAdapter (adapter);
                                ((ListView) view).deferNotifyDataSetChanged ();
                                progressBar.setVisibility (View.GONE);

                            }

                        } catch (Exception e) {
                            // Parse failures are shown to the user the same way as an empty
                            // result.
                            e.printStackTrace ();
                            noDataFoundLabel.setVisibility (View.VISIBLE);
                            progressBar.setVisibility (View.GONE);
                        }
                    }
                }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                // Network or HTTP errors show the no-data label with no further detail. The list
                // was already cleared.
                noDataFoundLabel.setVisibility (View.VISIBLE);
                progressBar.setVisibility (View.GONE);
            }
        });
        requestQueue.add (jsonArrayRequest);

    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        if (requestQueue != null) {
            // Stopping drops queued work. Nulling the field makes a later LoadDataFromDB build a
            // new queue instead of adding to a stopped one.
            requestQueue.stop ();
            requestQueue = null;
        }
    }

    public int CompareDate () {
        // Both texts get " 00:00:00" appended, so the two days are compared at midnight.
        Calendar startDate = DataConversionFunctions.StrDateToCalendar (btnSearchDateFrom.getText ().toString () + " 00:00:00");
        Calendar endDate = DataConversionFunctions.StrDateToCalendar (btnSearchDateTo.getText ().toString () + " 00:00:00");
        // Returns 1 only when From is strictly earlier. Equal days give -1, so same-day ranges are
        // treated like reversed ones.
        return startDate.before (endDate) ? 1 : -1;
    }
}
