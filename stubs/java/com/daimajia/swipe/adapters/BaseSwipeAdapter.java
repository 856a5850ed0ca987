// Stand-in for daimajia swipe's BaseSwipeAdapter (com.daimajia.swipe:library, not served by any
// registry): a BaseAdapter that builds a row with generateView only when there is no view to reuse,
// then always fills it with fillValues, and that can close every row's SwipeLayout.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final Set<SwipeLayout> swipeLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            View swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout instanceof SwipeLayout)
                swipeLayouts.add((SwipeLayout) swipeLayout);
        }
        fillValues(position, v);
        return v;
    }

    public void closeAllItems() {
        for (SwipeLayout swipeLayout : swipeLayouts)
            swipeLayout.close();
    }
}
