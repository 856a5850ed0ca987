/*
 * Declares the seven-argument onCreateView that BasePlaceholderFragment finds by name and calls
 * reflectively, so implementations must keep exactly this parameter list.
 */
package hk.com.evvabex.ecwork.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

public abstract class BaseCreateView {
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState, Context context, int sectionNumber, JSONArray data, OnPullToRefreshListener pullToRefreshListener);
}
