/*
 * Lists the claims waiting for the signed-in user's approval, and lets the user sort them, tick
 * rows, and approve or reject the ticked rows in one batch. onCreate fetches the claim type and
 * division lookup lists together. Once both arrive it builds the adapter, then calls refreshRecord
 * to load the pending records into listRecord. listRecord is shared: refreshRecord replaces it,
 * sortRecord reorders it in place, and submit reads the ticked rows from it. Every RxJava request
 * is added to disposables, which onDestroy clears.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimApproveRecord;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EClaimClaimApproveActivity extends BaseActivity {

    /**
     * Built once in onCreate and used by every request method, so refreshRecord and submit must
     * not run before onCreate has set it.
     */
    EClaimApiClient apiClient;
    Retrofit retrofit;

    Button btnSort;
    Button btnReject;
    Button btnApprove;

    TextView tvAlert;
    ProgressBar progressBar;
    SwipeRefreshLayout pullToRefresh;

    private EClaimApproveAdapter adapter;
    /**
     * Holds the rows the adapter shows. submit reads isChecked from these same objects, and
     * sortRecord reorders them.
     */
    ArrayList<EClaimApproveRecord> listRecord = new ArrayList<EClaimApproveRecord>();
    ArrayList<ClaimType> listClaimType = new ArrayList<>();
    ArrayList<Division> listDivision = new ArrayList<>();

    // Subscription for RxJava
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read once in onCreate and reused, each encrypted with EncryptUtil, by the lookup calls and
     * by every refreshRecord call.
     */
    String subscriberID;
    String companyID;
    String userID;
    private String selectedLanguage;

    /**
     * Holds the four sort-dialog labels; a label's index is the which value that the dialog's
     * switch maps to a Sort.
     */
    String[] sortList = new String[4];

    public void register(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because every label text below is looked up in this language.
        selectedLanguage = MyUtils.getLanguage(getBaseContext());
        setContentView(R.layout.eclaim_approve);

        btnSort = (Button) findViewById(R.id.btn_sort);
        btnReject = (Button) findViewById(R.id.btn_reject);
        btnApprove = (Button) findViewById(R.id.btn_approve);

        tvAlert = (TextView) findViewById(R.id.tv_alert);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        pullToRefresh = findViewById(R.id.pull_to_refresh);

        RecyclerView listView = findViewById(R.id.lv_approve);

        btnSort.setText(MyUtils.getString(getBaseContext(), "eclaim_sort", "", selectedLanguage));
        btnReject.setText(MyUtils.getString(getBaseContext(), "attendance_reject", "", selectedLanguage));
        btnApprove.setText(MyUtils.getString(getBaseContext(), "attendance_approve", "", selectedLanguage));
        tvAlert.setText(MyUtils.getString(getBaseContext(), "eclaim_expiremsg", "", selectedLanguage));

        // The spinner stays up until the first record load ends, or until either load fails;
        // refreshRecord and the zip onError hide it.
        showProgressBar(true);

        // The decoration is only prepared here and is added in the zip onComplete along with the
        // adapter, so it is added at most once per activity instance.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        Drawable verticalDivider = ContextCompat.getDrawable(this, R.drawable.divider2);
        dividerItemDecoration.setDrawable(verticalDivider);

        //call api
        OkHttpClient client = SSLCertUtils.getHttpClient(this);

        // The RxJava2 call adapter lets each API method return an Observable. The calls below run
        // it on the io scheduler and deliver results on the main thread, where views may be
        // touched.
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl("https://www.service.example:8888")
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiClient = retrofit.create(EClaimApiClient.class);
        subscriberID = MyUtils.getUserSubscriberId(this);
        companyID = MyUtils.getUserCompanyId(this);
        userID = MyUtils.getUserUserId(this);

        //get claim code list
        //get division list
        Observable<ArrayList<ClaimType>> claimTypeObservable =
                apiClient.getClaimCodeList(EncryptUtil.encrypt(subscriberID), EncryptUtil.encrypt(companyID));
        // Both lookup Observables are only built here; neither request starts until the zip below
        // is subscribed.
        Observable<ArrayList<Division>> divisionObservable =
                apiClient.getDivisionList(EncryptUtil.encrypt(subscriberID), EncryptUtil.encrypt(companyID));

        // zip emits only after both lookup lists arrive. The lambda parameters shadow the fields
        // of the same name, hence the this. prefix. If either call fails, onComplete is never
        // reached, so no adapter is attached and no records are loaded; the spinner stops, and the
        // user is told.
        Observable.zip(claimTypeObservable, divisionObservable, (listClaimType, listDivision) -> {
            this.listClaimType = listClaimType;
            this.listDivision = listDivision;
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so that onDestroy can cancel the lookups if the screen closes
                        // first.
                        disposables.add(d);
                    }

                    // Left empty because the zip function has already stored both lists; the setup
                    // waits for onComplete.
                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Without the lookups no adapter is made, so only the spinner is hidden
                        // and a generic error toast is shown.
                        showProgressBar(false);
                        Toast.makeText(EClaimClaimApproveActivity.this, MyUtils.getString(EClaimClaimApproveActivity.this, "error", "", selectedLanguage), Toast.LENGTH_LONG).show();
                    }

                    // The adapter is created only once both lookup lists are in hand, and the
                    // records are loaded only after that. A swipe before then finds no adapter yet;
                    // its list is shown once the adapter is made.
                    @Override
                    public void onComplete() {
                        //set adapter
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
                        // A vertical linear layout gives one claim per row, with the divider drawn
                        // between rows.
                        listView.setLayoutManager(layoutManager);
                        // listRecord is still the empty starting list at this point, unless an
                        // early swipe has filled it. refreshRecord fills it.
                        adapter = new EClaimApproveAdapter(getBaseContext(), R.layout.eclaim_approve_row, listRecord, listClaimType, listDivision);
                        listView.addItemDecoration(dividerItemDecoration);
                        listView.setNestedScrollingEnabled(false);
                        listView.setAdapter(adapter);

                        //passing claim code list and division list to adapter to get correct name instead of code

                        //load records
                        refreshRecord();
                    }
                });

        //start
        sortList[0] = MyUtils.getString(getBaseContext(), "eclaim_sortee", "", selectedLanguage);
        // The order must match the cases in the dialog switch: index 2 is date descending and
        // index 3 is date ascending.
        sortList[1] = MyUtils.getString(getBaseContext(), "eclaim_sorteedesc", "", selectedLanguage);
        sortList[2] = MyUtils.getString(getBaseContext(), "eclaim_sortdatedesc", "", selectedLanguage);
        sortList[3] = MyUtils.getString(getBaseContext(), "eclaim_sortdate", "", selectedLanguage);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(v.getContext());
                b.setTitle(MyUtils.getString(getBaseContext(), "eclaim_sortby", "", selectedLanguage));
                b.setItems(sortList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before sorting, so the list redraws with no dialog
                        // over it.
                        dialog.dismiss();
                        // Tapping the third label gives which = 2, which selects transDateDesc,
                        // the newest first if the dates sort as text.
                        switch (which) {
                            case 0:
                                //ee asc
                                sortRecord(Sort.eeAsc);
                                break;
                            case 1:
                                //ee desc
                                sortRecord(Sort.eeDesc);

                                break;
                            case 2:
                                //trans date desc
                                sortRecord(Sort.transDateDesc);
                                break;
                            case 3:
                                //trans date asc
                                sortRecord(Sort.transDateAsc);
                                break;
                            // Reached only for an index outside the four labels; it falls back to
                            // name ascending.
                            default:
                                sortRecord(Sort.eeAsc);
                        }
                    }
                });
                b.show();
            }
        });

        // A and R become the status sent for each ticked record. submit also uses them to pick the
        // approve or reject message.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("A");
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("R");
            }
        });

        // A swipe reloads only the records, not the lookup lists. Before the adapter exists, the
        // fetched list is only stored.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecord();
            }
        });

        configToolBar(MyUtils.getString(getBaseContext(), "eclaim_claimsapprove", "", selectedLanguage));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every tracked request, so none of their callbacks touch views after destroy.
        // The delayed runnable posted in submit is not in this set, which is why it checks
        // isFinishing itself.
        disposables.clear();
    }

    /**
     * Called from callbacks that run on the main thread, as required for changing a view.
     */
    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the user's pending records and hands them to the adapter. It is called after the
     * lookups load, on each swipe, and after a submit, and on success or failure it hides the
     * spinner and the refresh indicator.
     */
    private void refreshRecord() {
        apiClient.getEclaimApprove(EncryptUtil.encrypt(subscriberID), EncryptUtil.encrypt(companyID), EncryptUtil.encrypt(userID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<EClaimApproveRecord>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<EClaimApproveRecord> list) {
                        // The field now points at the server's new list. Any sort chosen earlier
                        // is lost, the rows show in server order, and rows ticked in the old list
                        // are dropped.
                        listRecord = list;
                        // The adapter is null if a swipe finishes before the lookups; the stored
                        // list is then passed to the adapter's constructor.
                        if (adapter != null) {
                            adapter.refreshData(listRecord);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are stopped, because a failure may come from a swipe or
                        // from the first load.
                        pullToRefresh.setRefreshing(false);
                        showProgressBar(false);
                        Toast.makeText(EClaimClaimApproveActivity.this, MyUtils.getString(EClaimClaimApproveActivity.this, "error", "", selectedLanguage), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // Only a swipe turns the indicator on, so it is cleared only when it is
                        // showing.
                        if (pullToRefresh.isRefreshing()) {
                            pullToRefresh.setRefreshing(false);
                        }
                        showProgressBar(false);
                    }
                });
    }

    /**
     * Sorts listRecord in place, then pushes it to the adapter. Names are compared ignoring case.
     * Transaction dates are compared as strings, so the result is chronological only if the date
     * format sorts lexically, such as year-month-day. A null name or date throws. Before the
     * lookup lists have made the adapter, there is nothing shown to sort.
     */
    private void sortRecord(final Sort sort) {
        if (adapter == null) {
            return;
        }
        switch (sort) {
            case eeAsc:
                Collections.sort(listRecord, new Comparator<EClaimApproveRecord>() {
                    public int compare(EClaimApproveRecord obj1, EClaimApproveRecord obj2) {
                        //ascending
                        String mStart = obj1.getUserName();
                        String mEnd = obj2.getUserName();
                        // For example, anna against Bob gives a negative value, so anna comes
                        // first whatever the case of the letters.
                        return mStart.compareToIgnoreCase(mEnd);
                    }
                });
                adapter.refreshData(listRecord);
                break;
            case eeDesc:
                Collections.sort(listRecord, new Comparator<EClaimApproveRecord>() {
                    public int compare(EClaimApproveRecord obj1, EClaimApproveRecord obj2) {
                        //decending
                        String mStart = obj1.getUserName();
                        String mEnd = obj2.getUserName();
                        // The arguments are swapped, which reverses the order: Bob now comes
                        // before anna.
                        return mEnd.compareToIgnoreCase(mStart);
                    }
                });
                adapter.refreshData(listRecord);
                break;
            case transDateAsc:
                Collections.sort(listRecord, new Comparator<EClaimApproveRecord>() {
                    public int compare(EClaimApproveRecord obj1, EClaimApproveRecord obj2) {
                        //ascending
                        String mStart = obj1.getTransDate();
                        String mEnd = obj2.getTransDate();
                        return mStart.compareToIgnoreCase(mEnd);
                    }
                });
                adapter.refreshData(listRecord);
                break;
            case transDateDesc:
                Collections.sort(listRecord, new Comparator<EClaimApproveRecord>() {
                    public int compare(EClaimApproveRecord obj1, EClaimApproveRecord obj2) {
                        //decending
                        String mStart = obj1.getTransDate();
                        String mEnd = obj2.getTransDate();
                        return mEnd.compareToIgnoreCase(mStart);
                    }
                });
                adapter.refreshData(listRecord);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the status for every ticked record in one request. On success it waits 2000 ms, shows
     * the matching message and reloads the records. With nothing ticked it sends nothing and shows
     * the same message at once.
     */
    private void submit(final String status) {
        // The spinner is hidden by refreshRecord after a successful submit, by onError, or at once
        // when no row is ticked.
        showProgressBar(true);

        // The three lists run in parallel: entry i of each belongs to the same record, and the
        // status repeats once per record.
        ArrayList<String> listAppID = new ArrayList<String>();
        ArrayList<String> listStatus = new ArrayList<String>();
        ArrayList<String> listComment = new ArrayList<String>();

        int count = 0;
        // For example, with rows one and three ticked and status A, the request gets their two
        // application ids, the statuses A and A, and each row's approver comment.
        for (EClaimApproveRecord row : listRecord) {
            if (row.isChecked()) {
                listAppID.add(row.getApplicationID());
                listStatus.add(status);
                listComment.add(row.getApproverComment());
                count++;
            }
        }

        if (count > 0) {
            apiClient.approveEClaim(listAppID, listStatus, listComment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Boolean bool) {
                            //need to wait
                            Handler h = new Handler();
                            // This posted runnable is not tracked by disposables, so it still runs
                            // if the screen closes during the 2000 ms wait.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may have closed during the wait, and showing a
                                    // dialog for a finished activity throws, so the runnable stops
                                    // here.
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    AlertDialog.Builder b = new AlertDialog.Builder(EClaimClaimApproveActivity.this);
                                    b.setMessage(status == "A" ? MyUtils.getString(EClaimClaimApproveActivity.this, "eclaim_approve", "", MyUtils.getLanguage(EClaimClaimApproveActivity.this)) : MyUtils.getString(EClaimClaimApproveActivity.this, "eclaim_reject", "", MyUtils.getLanguage(EClaimClaimApproveActivity.this)));
                                    b.setPositiveButton(MyUtils.getString(EClaimClaimApproveActivity.this, "ok1", "", MyUtils.getLanguage(EClaimClaimApproveActivity.this)), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    });
                                    // Not cancelable, so the dialog closes only through its OK
                                    // button.
                                    b.setCancelable(false);
                                    AlertDialog dialog = b.create();
                                    dialog.show();

                                    // The reload refreshes the list after the submit, and its
                                    // completion hides the spinner shown at the start of submit.
                                    refreshRecord();
                                }
                            }, 2000);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure leaves the ticks and the list unchanged, so the user can
                            // try again.
                            Log.d("", e.toString());
                            showProgressBar(false);
                            Toast.makeText(EClaimClaimApproveActivity.this, MyUtils.getString(EClaimClaimApproveActivity.this, "error", "", MyUtils.getLanguage(EClaimClaimApproveActivity.this)), Toast.LENGTH_LONG).show();
                        }

                        // Left empty because all success handling happens in the delayed runnable
                        // that onNext posts.
                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // No row is ticked, so no request is made and the spinner shown at the start is hidden
            // here.
            showProgressBar(false);

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(status == "A" ? MyUtils.getString(this, "eclaim_approve", "", MyUtils.getLanguage(this)) : MyUtils.getString(this, "eclaim_reject", "", MyUtils.getLanguage(this)));
            b.setPositiveButton(MyUtils.getString(this, "ok1", "", MyUtils.getLanguage(this)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            b.setCancelable(false);
            AlertDialog dialog = b.create();
            dialog.show();
        }
    }

    /**
     * The constant order differs from the dialog's label order; the dialog's switch does the
     * mapping.
     */
    public enum Sort {eeAsc, eeDesc, transDateDesc, transDateAsc}
}
