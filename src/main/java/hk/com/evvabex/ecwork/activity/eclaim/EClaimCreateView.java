/*
 * Builds one of two tabs of an e-claim status screen, chosen by the position argument. Tab 1 lists
 * pending claims in a RecyclerView with pull-to-refresh and swipe-to-delete. Tab 2 lists claim
 * history in a ListView filtered by a from/to date range, loading one page at a time when a search
 * runs or the list is scrolled to its footer. Both tabs call the Retrofit API client built in
 * onCreateView with the subscriber, company and user IDs, each encrypted per call. Requests run on
 * the io scheduler and report back on the main thread. Every subscription goes into one
 * CompositeDisposable that onDestroyView clears. The history paging state (currentPage,
 * canFetchMore, historyRequest) is shared by search, pull-to-refresh and scroll loading.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.SwipeToDeleteCallback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Implements AbsListView.OnScrollListener so the history ListView can report its scroll position,
 * which decides when the next page is fetched.
 */
public class EClaimCreateView extends BaseCreateView implements AbsListView.OnScrollListener {
    Context context;

    ListView lvHistory;
    private EClaimPendingAdapter adapterPending;
    private EClaimRecordAdapter adapterHistory;

    Button loadMoreButton;
    ProgressBar pbHistory, pbPending, pbLoading;
    SwipeRefreshLayout pullToRefreshPending, pullToRefreshHistory;
    private OnPullToRefreshListener pullToRefreshListener;
    Button btnFrom, btnTo;
    TextView lblFrom, lblTo, tvNoRecord;
    ImageButton btnSearch;

    /**
     * The claim type and division lists are replaced by the host activity's lists in onCreateView
     * and handed to both adapters to label records.
     */
    ArrayList<ClaimType> listClaimType = new ArrayList<>();
    ArrayList<Division> listDivision = new ArrayList<>();
    ArrayList<EClaimRecord> listPending = new ArrayList<>();
    ArrayList<EClaimRecord> listHistory = new ArrayList<>();

    /**
     * Collects the Disposable of every request made here, pending, delete and history alike, so
     * onDestroyView can cancel them all at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * datePicker splits button text on "-" and expects it in this order: year, then month, then
     * day.
     */
    final String dateFormat = "yyyy-MM-dd";

    String subscriberID, companyID, userID;
    String selectedDateFrom = "", selectedDateTo = "";

    /**
     * Set once when this object is created, not on each onCreateView; it becomes the default "to"
     * date of the history tab.
     */
    Date currentTime = Calendar.getInstance().getTime();
    Retrofit retrofit;
    EClaimApiClient apiClient;

    Format dateFormatter;
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount;       // 当前窗口可见项总数
    private Handler handler = new Handler();
    private int page = 0;
    private int pageSize = 5; //每次加载数据的大小
    /**
     * Zero-based index of the next history page to request. onNext raises it by one per page
     * received, and a new search resets it to 0.
     */
    private int currentPage = 0;
    /**
     * Cleared once a page comes back shorter than pageSize. For example, with pageSize 5 a reply
     * of 3 rows marks the last page, and later searchHistory calls only stop the spinners until a
     * new search sets this back to true.
     */
    private boolean canFetchMore = true;
    /**
     * Holds the subscription of the history request in flight. It is set in onSubscribe and nulled
     * on completion or error, so while it is live searchHistory refuses to start another page.
     */
    private Disposable historyRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState, Context context, int position, JSONArray orderItems,
                             OnPullToRefreshListener listener) {
        this.pullToRefreshListener = listener;
        View view = null;
        String selectedLanguage = MyUtils.getLanguage(context);
        this.context = context;
        // The formatter is built from dateFormat, so the date buttons always show text that
        // datePicker can parse back.
        dateFormatter = new SimpleDateFormat(dateFormat);

        // The cast requires the hosting activity to be an EClaimStatusActivity; any other context
        // throws ClassCastException here. The activity's claim type and division lists are shared
        // rather than fetched again.
        EClaimStatusActivity parent = (EClaimStatusActivity) this.context;
        listClaimType = parent.listClaimType;
        listDivision = parent.listDivision;

        // The Gson and scalars converters let the API methods send plain-text bodies and receive
        // JSON records. The RxJava2 call adapter makes each call return an Observable that the
        // code below subscribes to.
        retrofit = new Retrofit.Builder()
                .client(SSLCertUtils.getHttpClient(context))
                .baseUrl("https://api.example:8888").addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiClient = retrofit.create(EClaimApiClient.class);
        // The IDs are kept in plain form and passed through EncryptUtil.encrypt on every request.
        subscriberID = MyUtils.getUserSubscriberId((Activity) context);
        companyID = MyUtils.getUserCompanyId((Activity) context);
        userID = MyUtils.getUserUserId((Activity) context);

        // Position 1 builds the pending tab and position 2 builds the history tab. For any other
        // value no case matches, and null is returned.
        switch (position) {
            case 1:
                view = inflater.inflate(R.layout.eclaim_status_pending_tab, container, false);

                RecyclerView lvPending = view.findViewById(R.id.lv_pending);
                lvPending.setLayoutManager(new LinearLayoutManager(context));
                pullToRefreshPending = view.findViewById(R.id.pull_to_refresh);
                pbPending = view.findViewById(R.id.progress_loading_bar);
                tvNoRecord = view.findViewById(R.id.tv_no_record);

                DividerItemDecoration itemDecorator = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                itemDecorator.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider2));
                adapterPending = new EClaimPendingAdapter(context, R.layout.eclaim_status_pending_row, listPending,
                        listClaimType, listDivision);
                lvPending.addItemDecoration(itemDecorator);
                // Disabling nested scrolling stops the RecyclerView from passing its scroll to
                // enclosing nested-scrolling parents.
                lvPending.setNestedScrollingEnabled(false);
                lvPending.setAdapter(adapterPending);

                SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(context) {
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The record is captured at swipe time, and onNext drops the row with its
                        // application ID after the server confirms the delete.
                        final int position = viewHolder.getAdapterPosition();
                        final EClaimRecord record = adapterPending.items.get(position);
                        showProgressBar(pbPending, true);
                        // The server is asked to delete only the swiped record, sent as its
                        // application ID in a text/plain body.
                        apiClient.deleteEClaim(RequestBody.create(MediaType.parse("text/plain"),
                                        record.getApplicationID()))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<EClaimRecord>() {
                                    @Override
                                    public void onSubscribe(Disposable arg0) {
                                        disposables.add(arg0);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // notifyDataSetChanged rebinds every row. Because nothing
                                        // was removed from items on error, this redraws the swiped
                                        // row in place.
                                        showProgressBar(pbPending, false);
                                        adapterPending.notifyDataSetChanged();
                                        Toast.makeText(context, MyUtils.getString(context, "error", "", MyUtils.getLanguage(context)), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete() {
                                        if (pullToRefreshPending.isRefreshing())
                                            pullToRefreshPending.setRefreshing(false);
                                        showProgressBar(pbPending, false);
                                    }

                                    @Override
                                    public void onNext(EClaimRecord arg0) {
                                        // The search is by ID instead of the captured position,
                                        // because a pull-to-refresh may have replaced the items
                                        // between the swipe and the reply. If no row matches,
                                        // nothing is removed.
                                        for (int i = 0; i < adapterPending.items.size(); i++) {
                                            if (record.getApplicationID().equals(adapterPending.items.get(i).getApplicationID())) {
                                                adapterPending.items.remove(i);
                                                break;
                                            }
                                        }
                                        adapterPending.notifyDataSetChanged();
                                    }
                                });
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
                itemTouchHelper.attachToRecyclerView(lvPending);

                pullToRefreshPending.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshPending();
                    }
                });
                // Shows the spinner before the first load. onComplete or onError of refreshPending
                // hides it again.
                showProgressBar(pbPending, true);
                refreshPending();
                break;
            case 2:
                view = inflater.inflate(R.layout.eclaim_status_history_tab, container, false);
                lvHistory = (ListView) view.findViewById(R.id.lv_history);
                // The footer counts as one extra ListView item after the data rows.
                // onScrollStateChanged relies on this when it detects the end of the list.
                View footerView = parent.getLayoutInflater().inflate(R.layout.load_more, null);
                adapterHistory = new EClaimRecordAdapter(context, R.layout.eclaim_status_history_row, listHistory,
                        listClaimType, listDivision);
                lvHistory.setAdapter(adapterHistory);
                // The adapter also acts as the row click handler.
                lvHistory.setOnItemClickListener(adapterHistory);
                lvHistory.addFooterView(footerView);
                lvHistory.setOnScrollListener(this);

                pullToRefreshHistory = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
                pbHistory = (ProgressBar) view.findViewById(R.id.progress_loading_bar);
                pbLoading = (ProgressBar) view.findViewById(R.id.progress_loading_more_bar);
                btnFrom = (Button) view.findViewById(R.id.btn_from);
                btnTo = (Button) view.findViewById(R.id.btn_to);
                lblFrom = (TextView) view.findViewById(R.id.lbl_from);
                lblTo = (TextView) view.findViewById(R.id.lbl_to);
                btnSearch = view.findViewById(R.id.btn_search);

                // The default range runs from the first day of the current month to currentTime.
                // For example, opened on the 15th, "from" shows the 1st of that month.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                btnFrom.setText(dateFormatter.format(cal.getTime()));
                btnTo.setText(dateFormatter.format(currentTime));

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The live request is disposed first, or the guard in searchHistory would
                        // drop the new search. The page counter and end flag are then reset and
                        // the adapter cleared, so results start again from page 0.
                        if (historyRequest != null)
                            historyRequest.dispose();
                        canFetchMore = true;
                        currentPage = 0;
                        adapterHistory.clearData();
                        searchHistory(btnFrom.getText().toString(), btnTo.getText().toString(), currentPage, pageSize);
                    }
                });

                lblFrom.setText(MyUtils.getString(context, "attendance_from", "", selectedLanguage));
                lblTo.setText(MyUtils.getString(context, "attendance_to", "", selectedLanguage));

                btnFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker(v, ((Button) v).getText().toString());
                    }
                });

                btnTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker(v, ((Button) v).getText().toString());
                    }
                });

                pullToRefreshHistory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reuses the current button dates and currentPage, and
                        // passes through the same in-flight and canFetchMore checks as scroll
                        // loading.
                        searchHistory(btnFrom.getText().toString(), btnTo.getText().toString(), currentPage, pageSize);
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Opens a date dialog seeded from the button's text and writes the picked date back into that
     * button. Empty text seeds today. Otherwise the text must look like year-month-day, optionally
     * followed by a space and more text.
     */
    public void datePicker(final View view, String date) {
        int year, month, day;
        final Calendar cal = Calendar.getInstance();
        if (date.isEmpty()) {
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            // Anything after the first space, such as a time part, is dropped before the date is
            // split.
            date = date.split(" ")[0];
            String[] stringDates = date.split("-");
            year = Integer.parseInt(stringDates[0]);
            // the picker expects a zero-based month
            month = Integer.parseInt(stringDates[1]) - 1;
            day = Integer.parseInt(stringDates[2]);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        // The picked day is formatted with dateFormatter, so the button keeps the
                        // pattern that this method and the search request both use.
                        cal.set(year, monthOfYear, dayOfMonth);
                        ((Button) view).setText(dateFormatter.format(cal.getTime()));
                    }
                }, year, month, day);
        // Capping the picker at the current moment stops future dates from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Fetches every pending claim for the user and hands the whole list to the adapter. The "no
     * record" label is updated on both completion and error.
     */
    private void refreshPending() {
        apiClient.getEclaimPending(EncryptUtil.encrypt(subscriberID), EncryptUtil.encrypt(companyID),
                EncryptUtil.encrypt(userID))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<EClaimRecord>>() {
                    @Override
                    public void onSubscribe(Disposable arg0) {
                        disposables.add(arg0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (pullToRefreshPending.isRefreshing())
                            pullToRefreshPending.setRefreshing(false);
                        // On error listPending keeps what the last successful load returned, so
                        // the label shows only when that list was empty.
                        tvNoRecord.setVisibility(listPending.size() == 0 ? View.VISIBLE : View.GONE);
                        showProgressBar(pbPending, false);
                        Toast.makeText(context, MyUtils.getString(context, "error", "", MyUtils.getLanguage(context)), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (pullToRefreshPending.isRefreshing())
                            pullToRefreshPending.setRefreshing(false);
                        tvNoRecord.setVisibility(listPending.size() == 0 ? View.VISIBLE : View.GONE);
                        showProgressBar(pbPending, false);
                    }

                    @Override
                    public void onNext(ArrayList<EClaimRecord> arg0) {
                        // The field is reassigned so the size checks in onComplete and onError see
                        // the server's list.
                        listPending = arg0;
                        adapterPending.refreshData(listPending);
                    }
                });
    }

    /**
     * The parameters shadow the currentPage and pageSize fields. The method returns without effect
     * while historyRequest is live, and once canFetchMore is false it only stops the refresh and
     * loading indicators.
     */
    private void searchHistory(String fromDate, String toDate, int currentPage, int pageSize) {
        if (historyRequest != null && !historyRequest.isDisposed())
            return;
        if (canFetchMore) {
            apiClient.getEclaimHistory(
                    EncryptUtil.encrypt(subscriberID),
                    EncryptUtil.encrypt(companyID),
                    EncryptUtil.encrypt(userID),
                    fromDate, toDate, currentPage, pageSize)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<EClaimRecord>>() {
                        @Override
                        public void onSubscribe(Disposable arg0) {
                            // Storing the subscription here, before any reply, lets the guard
                            // above see the request as in flight at once.
                            historyRequest = arg0;
                            disposables.add(arg0);
                        }

                        @Override
                        public void onError(Throwable e) {
                            historyRequest = null;
                            if (EClaimCreateView.this.pullToRefreshHistory.isRefreshing())
                                EClaimCreateView.this.pullToRefreshHistory.setRefreshing(false);
                            showProgressBar(pbHistory, false);
                            showProgressBar(pbLoading, false);
                            Toast.makeText(context, MyUtils.getString(context, "error", "", MyUtils.getLanguage(context)), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            historyRequest = null;
                            if (EClaimCreateView.this.pullToRefreshHistory.isRefreshing())
                                EClaimCreateView.this.pullToRefreshHistory.setRefreshing(false);
                            showProgressBar(pbHistory, false);
                            showProgressBar(pbLoading, false);
                        }

                        @Override
                        public void onNext(ArrayList<EClaimRecord> arg0) {
                            // The page advances only when a page actually arrives, so a failed
                            // request is retried at the same index.
                            EClaimCreateView.this.currentPage++;
                            if (arg0.size() < pageSize) {
                                EClaimCreateView.this.canFetchMore = false;
                            }
                            // Rows are appended rather than replaced, building the list up page by
                            // page.
                            EClaimCreateView.this.adapterHistory.appendData(arg0);
                        }
                    });
        } else {
            if (this.pullToRefreshHistory.isRefreshing())
                this.pullToRefreshHistory.setRefreshing(false);
            showProgressBar(pbLoading, false);
        }
    }

    /**
     * clear() disposes every collected request but leaves the CompositeDisposable usable, so a
     * later onCreateView can add new ones.
     */
    public void onDestroyView() {
        disposables.clear();
    }

    private void showProgressBar(ProgressBar pbar, boolean show) {
        pbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScroll(AbsListView absListView, int iFirstVisibleItem, int iVisibleItemCount,
                         int iTotalItemCount) {
        visibleItemCount = iVisibleItemCount;
        // Index of the last item on screen. For example, with first visible 3 and 4 items visible,
        // it is 6.
        visibleLastIndex = iFirstVisibleItem + iVisibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // With n data rows the footer sits at index n. For example, 10 rows put the footer at 10,
        // so loading starts only when scrolling stops with the footer as the last visible item.
        int itemsLastIndex = adapterHistory.getCount() - 1;
        int lastIndex = itemsLastIndex + 1; // + 1 Footview
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            Log.i("LOADMORE", "loading...");
            showProgressBar(pbLoading, true);
            searchHistory(btnFrom.getText().toString(), btnTo.getText().toString(),
                    currentPage, pageSize);
        }
    }
}
