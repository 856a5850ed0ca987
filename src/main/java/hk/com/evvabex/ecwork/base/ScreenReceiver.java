package hk.com.evvabex.ecwork.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Screen off counts as going to the background: the same flag and timestamp as
 * BaseActivity.applicationDidEnterBackground, so stopCounter checks the timeout when the app is
 * seen again. Register it from a BaseActivity, which is the context it then receives.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && context instanceof BaseActivity) {
			Log.i("EC2", "Screen off: start the counter");
			BaseActivity.isAppWentToBg = true;
			((BaseActivity) context).startCounter((BaseActivity) context);
		}
	}
}
