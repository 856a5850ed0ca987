// Stand-in for the support library's PagerAdapter, for material-calendarview 1.4.3: AndroidX's.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
