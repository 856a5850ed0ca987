/*
 * Builds the phonebook page from a JSON array of contact objects: each object becomes a
 * PhonebookTab1Item, items with header id 0 come first, and the list shows them under sticky
 * headers. When the array has entries it also fills a department Spinner and a search field. Both
 * filter the full models list into a new list that is handed to the adapter with setItems, so
 * models keeps every parsed item. Pull-to-refresh is forwarded to the listener supplied by the
 * pager, and any scroll hides the soft keyboard.
 */
package hk.com.evvabex.ecwork.activity.phonebook;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseCreateView;
import hk.com.evvabex.ecwork.base.OnPullToRefreshListener;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PhonebookCreateView extends BaseCreateView {

    StickyListHeadersListView listView;
    SwipeRefreshLayout pullToRefreshView;
    /**
     * Master list of all parsed items in display order; the filters read it and never modify it.
     */
    List<PhonebookTab1Item> models;
    private PhonebookTab1Adapter adapter;

    private OnPullToRefreshListener pullToRefreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState, Context context, int position, JSONArray array,
                             OnPullToRefreshListener pullToRefreshListener) {

        this.pullToRefreshListener = pullToRefreshListener;

        String language = MyUtils.getLanguage(context);

        View rootView = inflater.inflate(R.layout.phonebook_tab_1, container, false);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.phonebook_tab_listView);

        pullToRefreshView = (SwipeRefreshLayout) rootView
                .findViewById(R.id.phonebook_tab_pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When no listener was supplied the swipe is ignored.
                if (PhonebookCreateView.this.pullToRefreshListener != null) {
                    PhonebookCreateView.this.pullToRefreshListener.onRefresh(pullToRefreshView);
                }
            }
        });

        // Reset on every view creation, so a recreated page is built from the new array and not
        // from old items.
        models = new ArrayList<PhonebookTab1Item>();
        List<PhonebookTab1Item> modelList = new ArrayList<PhonebookTab1Item>();
        List<String> headerList = new ArrayList<String>();

        // With a null or empty array only the empty list is set up; the department and search
        // controls get no data and no listeners.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {

                try {
                    JSONObject obj = array.getJSONObject(i);
                    // A malformed entry throws here and is skipped by the catch, so its department
                    // is not collected either.
                    PhonebookTab1Item model = new PhonebookTab1Item(obj);
                    if (model.get_headerId() == 0) {
                        models.add(model);
                    } else {
                        // Non-zero header ids are held back so they can be appended after all id-0
                        // items.
                        modelList.add(model);
                    }

                    headerList.add(model.getDepartment());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Items with a non-zero header id go after the others
            for (int i = 0; i < modelList.size(); i++) {
                // Example: header ids arriving as 2, 0, 1, 0 end up ordered 0, 0, 2, 1, keeping
                // arrival order inside each group.
                models.add(modelList.get(i));
            }

            // Remove duplicate entries from ArrayList in Java
            Set<String> brands = new HashSet<String>();
            // The HashSet drops duplicates but loses order, which is why the list is sorted next.
            // Example: Sales, IT, Sales becomes IT, Sales.
            brands.addAll(headerList);
            headerList.clear();
            headerList.addAll(brands);
            // Sort ArrayList
            Collections.sort(headerList, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {

                    // Plain case-sensitive String order, so names starting with an uppercase
                    // letter sort before lowercase ones.
                    return lhs.compareTo(rhs);
                }
            });
            // The localized "all" entry is inserted after sorting so it stays at index 0, which
            // the selection listener treats as no filter.
            headerList.add(0, MyUtils.getString(context, "all", "", language));

            TextView phonebookTabDepartment = (TextView) rootView
                    .findViewById(R.id.phonebook_tab_department_title);
            String department = MyUtils.getString(context, "department", "", language);
            phonebookTabDepartment.setText(department);

            Spinner phonebookTabSpinnerDepartment = (Spinner) rootView
                    .findViewById(R.id.phonebook_tab_department);
            // Stored the String List into an Array which is accepted by
            // the
            // ArrayAdapter. We need to force another parameter which is
            // the type of string
            String[] strArray = headerList.toArray(new String[headerList.size()]);
            ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_dropdown_item, strArray);
            phonebookTabSpinnerDepartment.setAdapter(filterAdapter);
            phonebookTabSpinnerDepartment.setSelection(0);
            phonebookTabSpinnerDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the "all" entry and restores the full list; any other position
                    // filters by the exact department text shown.
                    if (position > 0) {
                        String department = parent.getSelectedItem().toString();
                        updateListAfterSelectedDepartment(department);
                        return;
                    }
                    updateListAfterSelectedAll();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            TextView phonebookTabSearch = (TextView) rootView
                    .findViewById(R.id.phonebook_tab_search_title);
            String search = MyUtils.getString(context, "search", "", language);
            phonebookTabSearch.setText(search);

            EditText phonebookTabSearchEditText = (EditText) rootView
                    .findViewById(R.id.phonebook_tab_search);
            String pleaseSearch = MyUtils.getString(context, "pleaseSearch", "", language);
            phonebookTabSearchEditText.setHint(pleaseSearch);
            phonebookTabSearchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters from the full models list, not from the department
                    // result, so whichever of search or department was used last decides what is
                    // shown.
                    searchOnTextChanged(s, start, before, count);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The adapter starts on models itself; setItems later swaps in filtered copies, and
        // updateListAfterSelectedAll swaps models back.
        adapter = new PhonebookTab1Adapter(context,
                R.layout.phonebook_tab_1_row, R.layout.phonebook_tab_1_row_header, models);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the start of a drag, hides the keyboard
                // opened by the search field.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        return rootView;
    }

    /**
     * Case-insensitive substring match on the name after trimming the query. Example: "  an "
     * matches "Dan" and "Anna"; an empty query matches every item whose name is not null.
     */
    public void searchOnTextChanged(CharSequence s, int start, int before, int count) {

        List<PhonebookTab1Item> list = new ArrayList<PhonebookTab1Item>();
        for (int i = 0; i < models.size(); i++) {

            PhonebookTab1Item model = models.get(i);
            if (StringUtils.containsIgnoreCase(model.getName(), s.toString().trim())) {
                list.add(model);
            }
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public void updateListAfterSelectedAll() {
        adapter.setItems(models);
        adapter.notifyDataSetChanged();
    }

    /**
     * Exact, case-sensitive match on department; the spinner texts come from the departments of
     * these same items.
     */
    public void updateListAfterSelectedDepartment(String department) {

        List<PhonebookTab1Item> list = new ArrayList<PhonebookTab1Item>();
        for (int i = 0; i < models.size(); i++) {

            PhonebookTab1Item model = models.get(i);
            if (model.getDepartment().equals(department)) {
                list.add(model);
            }
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

}
