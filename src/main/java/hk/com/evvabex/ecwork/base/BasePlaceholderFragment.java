/*
 * Holds a page's settings in its arguments Bundle and builds its view through a class named at
 * runtime. newInstance stores the class name, section number, data as JSON text and the refresh
 * listener. onCreateView reads them back and creates an instance of that class. It then calls that
 * class's seven-argument onCreateView, as declared by BaseCreateView.
 */
package hk.com.evvabex.ecwork.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * A placeholder fragment whose view is created by a callback class looked up by name.
 */
public class BasePlaceholderFragment extends Fragment {
    private static final String ARG_SECTION_CALLBACK_CLASS = "section_callback_class";
    /**
     * Unlike the other constants, this is the name of the method looked up by reflection, not a
     * Bundle key.
     */
    private static final String ARG_SECTION_CALLBACK_METHOD = "onCreateView";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_DATA = "section_data";
    private static final String ARG_SECTION_PULL_TO_REFRESH_CALLBACK = "pull_to_refresh";

    public BasePlaceholderFragment(){}

    public static BasePlaceholderFragment newInstance(String callbackClass, int sectionNumber, JSONArray data, OnPullToRefreshListener pullToRefreshListener) {
        BasePlaceholderFragment fragment = new BasePlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_CALLBACK_CLASS, callbackClass);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // The array travels as its JSON text; a null array is stored as null and is read back as
        // null.
        args.putString(ARG_SECTION_DATA, data == null? null : data.toString());
        args.putParcelable(ARG_SECTION_PULL_TO_REFRESH_CALLBACK, pullToRefreshListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;
        try {
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            // Blank or absent text gives null data, so the callback class must accept a null
            // array.
            JSONArray data = StringUtils.isNotBlank(getArguments().getString(ARG_SECTION_DATA))? new JSONArray(getArguments().getString(ARG_SECTION_DATA)) : null;
            OnPullToRefreshListener pullToRefreshListener = getArguments().getParcelable(ARG_SECTION_PULL_TO_REFRESH_CALLBACK);

            String callBackClass = getArguments().getString(ARG_SECTION_CALLBACK_CLASS);
            Class[] cArg = new Class[7];
            cArg[0] = LayoutInflater.class;
            cArg[1] = ViewGroup.class;
            cArg[2] = Bundle.class;
            cArg[3] = Context.class;
            cArg[4] = int.class;
            cArg[5] = JSONArray.class;
            cArg[6] = OnPullToRefreshListener.class;

            Object[] iArg = new Object[7];
            iArg[0] = inflater;
            iArg[1] = container;
            iArg[2] = savedInstanceState;
            iArg[3] = getActivity();
            iArg[4] = sectionNumber;
            iArg[5] = data;
            iArg[6] = pullToRefreshListener;

            Class c = Class.forName(callBackClass);
            // newInstance needs an accessible no-argument constructor on the named class.
            Object o = c.newInstance();
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones, and the parameter types must match cArg exactly, with a primitive int for the
            // section number.
            Method m = c.getDeclaredMethod(ARG_SECTION_CALLBACK_METHOD, cArg);
            result = (View) m.invoke(o, iArg);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
