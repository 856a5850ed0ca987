/*
 * Draws one row for each Enrollment_Form in the list it shares with the activity. For each row it
 * turns the last-update time from "yyyy-MM-dd HH:mm:ss" into "yyyy-M-dd" and the numeric status
 * flag into a coloured label, a localised title, and a red dot shown only for pending forms. A tap
 * on a row passes that row's form to the listener the activity sets.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EnrollmentListAdapter extends RecyclerView.Adapter<EnrollmentListAdapter.EnrollmentListViewHolder> {

    private OnItemClickListener itemClickListener;
    /**
     * This is the caller's list itself, not a copy; the caller must call notifyDataSetChanged
     * after changing it.
     */
    private ArrayList<Enrollment_Form> dataList;
    private Context context;

    public EnrollmentListAdapter(ArrayList<Enrollment_Form> list, Context context) {
        this.dataList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public EnrollmentListAdapter.EnrollmentListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext() ).inflate(R.layout.adapter_list_enrollment,parent,false);
        return new EnrollmentListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EnrollmentListAdapter.EnrollmentListViewHolder holder, int position) {
        // Declared final so the click listener below can capture the form for this position.
        final Enrollment_Form form = dataList.get(position);

        String dateString = "";
        // These defaults stay in place when parsing fails, so the row shows an empty date, and the
        // status -1 matches no case in setStatusLabel.
        int status = -1;

        try {
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = f1.parse(form.getLastUpdate());

            // A single-digit month loses its leading zero but the day keeps it, so the ninth of
            // March prints as year-3-09.
            SimpleDateFormat f2 = new SimpleDateFormat("yyyy-M-dd");
            dateString = f2.format(d);

            // The status is parsed in the same try as the date, so a bad or null lastUpdate also
            // skips it and leaves the row with no status even when the flag is valid.
            status = Integer.parseInt(form.getFormStatusFlag());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        holder.date.setText(dateString);
        holder.setStatusLabel(status);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnItemClickListener has been called; the listener is
                // read at tap time, so setting it after binding still works.
                if (v.getContext() != null && itemClickListener != null) {
                    itemClickListener.onItemClick(form);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class EnrollmentListViewHolder extends RecyclerView.ViewHolder {

        TextView statusLabel;
        ImageView redDot;
        TextView date;
        TextView title;
        TextView status;
        TextView lastUpdate;

        private EnrollmentListViewHolder(@NonNull View itemView) {
            super(itemView);
            statusLabel = (TextView) itemView.findViewById(R.id.textView_statusLabel_enrollmentList);
            redDot = (ImageView) itemView.findViewById(R.id.imageView_redDot_enrollmentList);
            date = (TextView) itemView.findViewById(R.id.textView_date_enrollmentList);
            title = (TextView) itemView.findViewById(R.id.textView_title_enrollmentList);
            status = (TextView) itemView.findViewById(R.id.textView_status_enrollmentList);
            lastUpdate = (TextView) itemView.findViewById(R.id.textView_dateDesc_enrollmentList);
        }

        private void setStatusLabel(int status) {
            String statusText = "";
            String titleText = "";
            boolean showRedDot = false;
            // mutate gives this row its own drawable state, so setting its colour does not
            // recolour the labels of other rows that share the same resource. A new drawable is
            // made on every bind.
            GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.label_status_enrollmentlist).mutate();

            String originalLang = MyUtils.getLanguage(context);

            // Only flags 1 to 5 set text and colour; any other value leaves empty texts, the
            // drawable's own colour and a hidden dot. Cases 4 and 5 use the same label colour.
            switch (status) {
                case 1:
                    drawable.setColor(Color.parseColor("#4a90e2"));
                    statusText = MyUtils.getString(context,"mpf_status_pending","",originalLang);
                    titleText = MyUtils.getString(context,"mpf_status_pending_desc","",originalLang);
                    showRedDot = true;
                    statusLabel.setBackground(drawable);
                    break;
                case 2:
                    drawable.setColor(Color.parseColor("#f5a623"));
                    statusText = MyUtils.getString(context,"mpf_status_submitted","",originalLang);
                    titleText = MyUtils.getString(context,"mpf_status_submitted_desc","",originalLang);
                    break;
                case 4:
                    drawable.setColor(Color.parseColor("#c60018"));
                    statusText = MyUtils.getString(context,"mpf_status_rejected","",originalLang);
                    titleText = MyUtils.getString(context,"mpf_status_rejected_desc","",originalLang);
                    break;
                case 3:
                    drawable.setColor(Color.parseColor("#75d012"));
                    statusText = MyUtils.getString(context,"mpf_status_approved","",originalLang);
                    titleText = MyUtils.getString(context,"mpf_status_approved_desc","",originalLang);
                    break;
                case 5:
                    drawable.setColor(Color.parseColor("#c60018"));
                    statusText = MyUtils.getString(context,"mpf_status_expired","",originalLang);
                    titleText = MyUtils.getString(context,"mpf_status_expired_desc","",originalLang);
                    break;
            }

            statusLabel.setText(statusText);
            // INVISIBLE, not GONE, keeps the dot's space so the row layout does not move between
            // statuses.
            redDot.setVisibility(showRedDot ? View.VISIBLE : View.INVISIBLE);
            title.setText(titleText);
            statusLabel.setBackground(drawable);
            lastUpdate.setText(MyUtils.getString(context,"mpf_last_update","",originalLang));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Package-private, so only classes in this package, such as the list activity, can implement
     * it.
     */
    interface OnItemClickListener {
        void onItemClick(Enrollment_Form form);
    }
}
