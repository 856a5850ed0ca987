/*
 * Base for the news details screens. It holds the progress bar the subclasses share, declares
 * their download action, and reruns that action once a storage write permission is granted.
 */
package hk.com.evvabex.ecwork.activity.news;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;

import hk.com.evvabex.ecwork.Constance;
import hk.com.evvabex.ecwork.base.BaseActivity;

public abstract class NewsTabDetailsBaseActivity extends BaseActivity {

    /**
     * Each subclass sets this from its own layout in onCreate and hands it to its PDF and download
     * tasks.
     */
    protected ProgressBar progressBar;

    public abstract void downloadAction(View v);

    // Retries the download once the requested permission has been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Other request codes reach only the superclass
        // handling above.
        if (requestCode == Constance.REQUEST_WRITE_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadAction(null);
            }
        }
    }

}
