/*
 * Declares one callback, LoadDataFromDB, that an implementer runs with a View.
 */
package hk.com.evvabex.ecwork.activity.attendance;

import android.view.View;

public interface IDataLoading {
    void LoadDataFromDB(View v);
}
