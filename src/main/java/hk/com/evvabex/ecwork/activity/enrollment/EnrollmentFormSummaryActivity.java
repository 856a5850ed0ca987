/*
 * Shows a read-only summary of the funds given a positive allocation, sorted by fund code, and
 * lets the user go back or confirm. Both inputs arrive as JSON strings in the intent: a list of
 * Enrollment_Fund and a map from fund code to percentage, which Gson decodes. Each positive
 * allocation is joined to its fund by code to build the rows for EnrollmentFormSummaryListAdapter.
 * Next returns RESULT_NEXT_PRESSED and finishes.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class EnrollmentFormSummaryActivity extends BaseActivity {

    /**
     * Result code the caller can check to learn that the user confirmed; it differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_NEXT_PRESSED = 1234;
    public static final String INTENT_EXTRAS_KEY_FUND_CHOICES = "fundChoices";
    public static final String INTENT_EXTRAS_KEY_SELECTED_FUND_CHOICES = "selectedFundChoices";

    TextView textViewBack;
    RecyclerView list;
    Button next;
    EnrollmentFormSummaryListAdapter listAdapter;
    ArrayList<EnrollmentFormSummaryListAdapter.Item> listItem;
    ArrayList<Enrollment_Fund> funds;
    Map<String, Integer> selectedFundChoices;
    TextView investment_choice_summary_header, investment_choice_summary_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_form_summary);

        textViewBack = findViewById(R.id.textView_back_enrollmentFormSummaryActivity);
        list = findViewById(R.id.recyclerView_fundSummary_enrollmentFormSummaryActivity);
        next = findViewById(R.id.button_next_enrollmentFormSummaryActivity);
        next.setText(MyUtils.getString(this, "next", "", MyUtils.getLanguage(this)));

        // Same path as the system back action; no result is set here.
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        investment_choice_summary_header = findViewById(R.id.investment_choice_summary_header_enrollmentFormSummaryActivity);
        investment_choice_summary_message = findViewById(R.id.investment_choice_summary_message_enrollmentFormSummaryActivity);

        investment_choice_summary_header.setText(MyUtils.getString(this, "mpf_investment_choice_summary_header", "", MyUtils.getLanguage(this)));
        investment_choice_summary_message.setText(MyUtils.getString(this, "mpf_investment_choice_summary_message", "", MyUtils.getLanguage(this)));

        // Parse the fund list and the selected allocations from the JSON intent extras
        try {
            Bundle extra = getIntent().getExtras();
            String strFundChoices = extra.getString(INTENT_EXTRAS_KEY_FUND_CHOICES);
            String strSelectedFundChoices = extra.getString(INTENT_EXTRAS_KEY_SELECTED_FUND_CHOICES);
            Gson gson = new Gson();
            funds = gson.fromJson(strFundChoices, new TypeToken<ArrayList<Enrollment_Fund>>() {
            }.getType());
            // Keys are fund codes and values are percentages, e.g. {"F1":60,"F2":40}.
            selectedFundChoices = gson.fromJson(strSelectedFundChoices, new TypeToken<Map<String, Integer>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // convert the funds and allocations to ArrayList<Item> which will be used in list adapter
        listItem = new ArrayList<EnrollmentFormSummaryListAdapter.Item>();

        Set<String> keySet = selectedFundChoices.keySet(); //get all keys
        String[] keys = keySet.toArray(new String[keySet.size()]);
        for (int i = 0; i < keys.length; i++) {
            int allocation = selectedFundChoices.get(keys[i]);
            // Zero allocations are skipped, so {"A":100,"B":0} yields a single row.
            if (allocation > 0) {
                int j;
                Enrollment_Fund enFund = null;
                // Linear search with no break, so if a code appears twice in funds, the last match
                // is used; a code not found in funds drops that allocation at the null check
                // below.
                for (j = 0; j < funds.size(); j++) {
                    if (funds.get(j).getFundCode().equals(keys[i])) {
                        enFund = funds.get(j);
                    }
                }
                if (null != enFund) {
                    EnrollmentFormSummaryListAdapter.Item item = new EnrollmentFormSummaryListAdapter.Item();

                    String fundName = "";
                    // The app language picks the name variant; any value other than "prc", "chi"
                    // or "eng" leaves the name empty.
                    switch (MyUtils.getLanguage(this)) {
                        case "prc":
                            fundName = enFund.getFundNamePrc();
                            break;
                        case "chi":
                            fundName = enFund.getFundNameChi();
                            break;
                        case "eng":
                            fundName = enFund.getFundNameEng();
                            break;
                        default:
                            break;
                    }
                    item.fundName = fundName;
                    item.fundCode = enFund.getFundCode();
                    item.allocation = allocation;
                    listItem.add(item);
                }
            }
        }

        //sort item follow fund code
        Collections.sort(listItem, new Comparator<EnrollmentFormSummaryListAdapter.Item>() {
            @Override
            public int compare(EnrollmentFormSummaryListAdapter.Item item, EnrollmentFormSummaryListAdapter.Item t1) {
                // Plain String ordering, so the sort is lexicographic: "F10" comes before "F9".
                return item.fundCode.compareTo(t1.fundCode);
            }
        });

        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listAdapter = new EnrollmentFormSummaryListAdapter(listItem, this);
        list.setAdapter(listAdapter);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No intent data is returned; the caller already holds the choices it passed in.
                setResult(RESULT_NEXT_PRESSED);
                finish();
            }
        });
    }

}
