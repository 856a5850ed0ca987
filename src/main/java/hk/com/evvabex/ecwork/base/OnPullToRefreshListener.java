/*
 * Refresh callback that is Parcelable so it can ride in a fragment's argument Bundle; subclasses
 * decide what onRefresh does with the SwipeRefreshLayout.
 */
package hk.com.evvabex.ecwork.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class OnPullToRefreshListener implements Parcelable {
    public abstract void onRefresh(final SwipeRefreshLayout swipeRefreshLayout);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here, so a parcelled copy carries none of the listener's state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
