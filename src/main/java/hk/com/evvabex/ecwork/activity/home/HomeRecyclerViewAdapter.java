/*
 * Shows the home screen's grid of feature tiles and routes a tap on a tile to the matching screen.
 * Each HomeContentItem supplies a drawable resource id, a title and a background colour.
 * onBindViewHolder paints these into a ViewHolder and attaches a click handler that switches on
 * the drawable id. Static control flags, written through the static setters and shared by every
 * instance, decide at tap time whether a gated screen opens. The MPF exclusive mode setting
 * chooses between the two offer screens.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.AttendanceActivity;
import hk.com.evvabex.ecwork.activity.eclaim.EClaimActivity;
import hk.com.evvabex.ecwork.activity.enrollment.EnrollmentListActivity;
import hk.com.evvabex.ecwork.activity.leave.LeaveActivity;
import hk.com.evvabex.ecwork.activity.news.NewsActivity;
import hk.com.evvabex.ecwork.activity.payroll.PayrollActivity;
import hk.com.evvabex.ecwork.activity.phonebook.PhonebookActivity;
import hk.com.evvabex.ecwork.activity.specialoffer.ExclusiveOfferActivity;
import hk.com.evvabex.ecwork.activity.specialoffer.SpecialOfferActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.ViewHolder>{

    /**
     * Holds the tile data. The empty list is replaced by the constructor's argument, which is kept
     * by reference, so later changes to the caller's list are seen by this adapter.
     */
    private List<HomeContentItem> homeContentItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Class-wide switches, one per gated feature, all false until a setter runs. Being static,
     * they apply to every adapter instance and outlive any one adapter. When set, they keep the
     * matching tile's screen from opening; payroll is held back only when formControlOn and
     * payrollControlOn are both set.
     */
    public static boolean eenrollmentControlOn;
    public static boolean formControlOn;
    public static boolean payrollControlOn;
    public static boolean attendanceControlOn;
    public static boolean eclaimControlOn;
    public static boolean leaveControlOn;
    public static boolean phonebookControlOn;

    /**
     * The inflater comes from the given context, which is also used later to start activities and
     * read settings, so it must stay valid while rows can be tapped.
     */
    HomeRecyclerViewAdapter(Context context, List<HomeContentItem> homeContentItems) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.homeContentItems = homeContentItems;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public HomeRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent lets the row's XML layout params resolve against the RecyclerView;
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.home_recyclerview_item, parent, false);
        return new HomeRecyclerViewAdapter.ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull HomeRecyclerViewAdapter.ViewHolder holder, int position) {

        // getImageUrl returns a drawable resource id rather than a URL, and the same id is the key
        // the click handler switches on, so a tile's icon decides where it leads.
        holder.itemImage.setImageResource(homeContentItems.get(position).getImageUrl());
        holder.itemTitle.setText(homeContentItems.get(position).getTitle());
        holder.itemBgColor.setBackgroundColor(homeContentItems.get(position).getBgColor());

        // A new listener replaces the old one on every bind, so a recycled row routes by the
        // position it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read on each tap rather than at bind time, so a change to the setting takes
                // effect without rebinding.
                boolean mpfExclusiveMode = MyUtils.isMpfExclusiveMode(context);

                // Case labels are resource ids, which must be compile-time constants for this
                // switch to compile; an id with no case falls to default and opens an offer
                // screen.
                switch (homeContentItems.get(position).getImageUrl()) {
                    case R.drawable.asset_6:
                        Intent intent1 = new Intent(context, LeaveActivity.class);
                        // With the leave flag set, the intent goes to stopService and
                        // LeaveActivity is not started; otherwise the screen opens. The
                        // enrollment, attendance, phonebook and eclaim tiles follow the same
                        // pattern, each with its own flag.
                        if(isLeaveControlFlagSet()) {
                            context.stopService(intent1);
                        }else {
                            context.startActivity(intent1);
                        }
                        break;
                    case R.drawable.asset_8:
                        Intent intent2 = new Intent(context, EnrollmentListActivity.class);
                        if(isEenrollmentControlFlagSet()) {
                            context.stopService(intent2);
                        } else {
                            context.startActivity(intent2);
                        }
                        break;
                    case R.drawable.asset_9:
                        // Same choice as the default branch: MPF exclusive mode opens
                        // ExclusiveOfferActivity, otherwise SpecialOfferActivity.
                        if(mpfExclusiveMode) {
                            Intent intent = new Intent(context, ExclusiveOfferActivity.class);
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, SpecialOfferActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                    // News has no control flag and always opens.
                    case R.drawable.asset_10:
                        Intent intent4 = new Intent(context, NewsActivity.class);
                        context.startActivity(intent4);
                        break;
                    case R.drawable.asset_11:
                        Intent intent5 = new Intent(context, AttendanceActivity.class);
                        if(isAttendanceControlFlagSet()) {
                            context.stopService(intent5);
                        } else {
                            context.startActivity(intent5);
                        }
                        break;
                    case R.drawable.asset_12:
                        Intent intent6 = new Intent(context, PhonebookActivity.class);
                        if(isPhonebookFlagSet()) {
                            context.stopService(intent6);
                        } else {
                            context.startActivity(intent6);
                        }
                        break;
                    case R.drawable.asset_19:
                        Intent intent7 = new Intent(context, PayrollActivity.class);
                        // Both flags must be on to hold payroll back; for example, form on and
                        // payroll off still opens PayrollActivity.
                        if(isFormControlFlagSet() && isPayrollControlFlagSet()) {
                            context.stopService(intent7);
                        } else {
                            context.startActivity(intent7);
                        }
                        break;
                    case R.drawable.eclaim:
                        Intent intent8 = new Intent(context, EClaimActivity.class);
                        if(isEclaimControlFlagSet()) {
                            context.stopService(intent8);
                        } else {
                            context.startActivity(intent8);
                        }
                        break;
                    default:
                        if(mpfExclusiveMode) {
                            Intent intent9 = new Intent(context, ExclusiveOfferActivity.class);
                            context.startActivity(intent9);
                        }else {
                            Intent intent9 = new Intent(context, SpecialOfferActivity.class);
                            context.startActivity(intent9);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Static setter and getter pairs for the control flags. A value written here is seen by the
     * next tap on any adapter instance, since onClick reads the getters on each click.
     */
    public static void setEenrollmentControlFlag(boolean isEenrollmentControlFlagSetTo) {
        eenrollmentControlOn = isEenrollmentControlFlagSetTo;
    }

    public static boolean isEenrollmentControlFlagSet(){
        return eenrollmentControlOn;
    }

    public static void setFormControlFlag(boolean isFormControlFlagSetTo) {
        formControlOn = isFormControlFlagSetTo;
    }

    public static boolean isFormControlFlagSet(){
        return formControlOn;
    }

    public static void setPayrollControlFlag(boolean isPayrollControlFlagSetTo) {
        payrollControlOn = isPayrollControlFlagSetTo;
    }

    public static boolean isPayrollControlFlagSet(){
        return payrollControlOn;
    }

    public static void setAttendanceControlFlag(boolean isAttendanceControlFlagSetTo) {
        attendanceControlOn = isAttendanceControlFlagSetTo;
    }

    public static boolean isAttendanceControlFlagSet(){
        return attendanceControlOn;
    }

    public static void setEclaimControlFlag(boolean isEclaimControlFlagSetTo) {
        eclaimControlOn = isEclaimControlFlagSetTo;
    }

    public static boolean isEclaimControlFlagSet(){
        return eclaimControlOn;
    }

    public static void setLeaveControlFlag(boolean isLeaveControlFlagSetTo) {
        leaveControlOn = isLeaveControlFlagSetTo;
    }

    public static boolean isLeaveControlFlagSet(){
        return leaveControlOn;
    }

    public static void setPhonebookControlFlag(boolean isPhonebookControlFlagSetTo) {
        phonebookControlOn = isPhonebookControlFlagSetTo;
    }

    public static boolean isPhonebookFlagSet(){
        return phonebookControlOn;
    }

    private boolean isLeaveTrue(String leaveStatus, List<HomeContentItem> leaveList) {

        //if list contain status && status = true
        if(leaveList.size() > 0)
            if(leaveList.get(0).getLeaveControl())
                return leaveList.get(0).getLeaveControl();
            else
                return false;
        else
            return false;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reads the list size on each call, so an empty list simply gives an empty grid.
        return homeContentItems.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder so binding does not repeat findViewById; itemBgColor
         * is the row container whose background takes the item colour.
         */
        TextView itemTitle;
        ImageView itemImage;
        LinearLayout itemBgColor;
        ProgressBar progressBar;

        View itemView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemTitle = itemView.findViewById(R.id.home_item_title);
            this.itemImage = itemView.findViewById(R.id.home_item_image);
            this.itemBgColor = itemView.findViewById(R.id.home_item_container);
            this.progressBar = itemView.findViewById(R.id.home_progressBar_slider);
            this.itemView = itemView;
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // The argument is a list index, not a view id. An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return homeContentItems.get(id).getTitle();
    }
}
