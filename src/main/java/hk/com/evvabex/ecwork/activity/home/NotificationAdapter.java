/*
 * Binds the activity's notification list to swipeable rows. generateView builds a row with its
 * swipe animation, double-tap and delete handlers, and fillValues writes one position's text into
 * a row and stores that position as the view's tag. The handlers read the tag when clicked, so a
 * reused row acts on the item it currently shows. The items list is the same object the activity
 * keeps as deleteAllList, so remove and clear here also shrink what clear-all will walk. Row
 * actions call back into the context, which must be a NotificationActivity.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.news.NewsTabBase;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Notifications content list view
 */
public class NotificationAdapter extends BaseSwipeAdapter {

    private final Context context;
    private int resource;
    /**
     * Kept as the caller's list rather than a copy, so every change made here is also seen through
     * the activity's deleteAllList.
     */
    private ArrayList<NotificationItem> items;

    /**
     * Standard constructor
     *
     * @param context   current context
     * @param resource  defines layout to be used
     */
    public NotificationAdapter(Context context, int resource, ArrayList<NotificationItem> items) {
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(resource, null);

        SwipeLayout swipeLayout;
        // Every row uses the same swipe id; see getSwipeLayoutResourceId.
        swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

        SimpleSwipeListener yoyoListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // When a row is swiped open, its trash icon plays a 500 ms Tada animation after a
                // 100 ms delay.
                YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
            }
        };

        swipeLayout.addSwipeListener(yoyoListener);
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
                // open the screen related to this notification; the row view is reused, so its
                // current position is the tag that fillValues sets
                int row = (Integer) v.getTag();
                String NKey = items.get(row).getKey();
                String NType = items.get(row).getType();
                // The surface flag is ignored, so a double-tap counts wherever it lands on the
                // row.
                removeAlreadyViewed(row, NKey, NType);
            }
        });

        v.findViewById(R.id.delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // take the key before the row is removed from the list
                        int row = (Integer) v.getTag();
                        String NKey = items.get(row).getKey();
                        closeAllItems();
                        // With 4 rows, deleting row 2 leaves 3, and the item that was at position
                        // 3 now binds at position 2.
                        remove(row);
                        // The cast throws ClassCastException unless the context passed to the
                        // constructor is a NotificationActivity.
                        NotificationActivity activity = (NotificationActivity) context;
                        activity.SwipeDeleteRow(NKey);
                    }
                });

        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // The click handlers built in generateView read this tag, so it must be set on every bind,
        // not only when the view is created.
        convertView.setTag(position);

        String language = MyUtils.getLanguage(context);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ntfcn_row_unread);
            // The unread dot is set on every row; NotificationItem holds no read flag to vary it.
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dot_not_read));

        TextView ntfcnRowItemTitle = (TextView) convertView.findViewById(R.id.ntfcn_tab_row_item_title);
        TextView ntfcnRowItemContent = (TextView) convertView.findViewById(R.id.ntfcn_tab_row_item_content);
        TextView ntfcnRowItemTime = (TextView) convertView.findViewById(R.id.ntfcn_tab_row_item_time);

        // Any language other than "chi" or "prc", null included, falls back to the English subject
        // and content.
        if ("chi".equals(language)) {
            ntfcnRowItemTitle.setText(items.get(position).getSubjectchi());
            ntfcnRowItemContent.setText(items.get(position).getContentchi());
        } else if ("prc".equals(language)) {
            ntfcnRowItemTitle.setText(items.get(position).getSubjectprc());
            ntfcnRowItemContent.setText(items.get(position).getContentprc());
        } else {
            ntfcnRowItemTitle.setText(items.get(position).getSubjecteng());
            ntfcnRowItemContent.setText(items.get(position).getContenteng());
        }
        // When the item has no lastUpdate, the time view is emptied.
        if(items.get(position).getTimestamp() != null){
        ntfcnRowItemTime.setText(items.get(position).getTimestamp());
        ntfcnRowItemTime.setVisibility(View.VISIBLE);} else {
        ntfcnRowItemTime.setText("");}
    }


    /**
     * ArrayList.remove shifts later items down by one and throws IndexOutOfBoundsException for an
     * index outside 0 to size minus 1.
     */
    public void remove(int index) {
        this.items.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the first element size times and notifies after each removal. A size larger than the
     * list throws once the list is empty.
     */
    public void removeAll(int size) {
        for (int i = 0; i < size; i++) {
            this.items.remove(0);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the types that ViewDetial opens a screen for (the listed ones, e-claim's 9001 and 9002
     * among them) remove the row and open it. Any other type, including null, leaves the row in
     * place and does nothing. Removal happens before ViewDetial is called.
     */
    private void removeAlreadyViewed(int index, String Nkey, String type){
            if (NewsTabBase.ATTDC_RQST_BY_EMPLOYEE.equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("2001".equals(type)) {
                remove(index);
                    NotificationActivity activity = (NotificationActivity) context;
                    activity.ViewDetial(Nkey, type);
                } else if ("2002".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("2003".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("2004".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("3001".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("3002".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("3003".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("4001".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("4002".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("4003".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("6001".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("7000".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            } else if ("8000".equals(type) || "9001".equals(type) || "9002".equals(type)) {
                remove(index);
                NotificationActivity activity = (NotificationActivity) context;
                activity.ViewDetial(Nkey, type);
            }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the live list; changes made through it skip notifyDataSetChanged.
     */
    public List<NotificationItem> getItems() {
        return items;
    }

    /**
     * Swaps the reference without notifyDataSetChanged, so the caller must notify. The activity's
     * deleteAllList keeps pointing at the old list.
     */
    public void setItems(ArrayList<NotificationItem> items) {
        this.items = items;
    }

    /**
     * One id for every position; generateView uses it to find the row's SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Ids are positions, so an item's id changes whenever a row above it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
