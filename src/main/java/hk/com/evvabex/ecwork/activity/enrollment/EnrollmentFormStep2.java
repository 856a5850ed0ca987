/*
 * Step two of the enrollment form: a fragment that lists the terms a subscriber must read, marks
 * which ones the user has already opened, and gates moving to step three behind an agreement
 * checkbox. When the view is created, two requests run one after the other: the terms list, then
 * the user's read log. The fragment owns termList and passes it by reference to the adapter, so
 * refilling it in place and then calling notifyDataSetChanged redraws the list. Tapping a row
 * opens EnrollmentFormStep2_Tnc, records a log entry on the server, and on success turns that
 * row's dot to the read style.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollmentFormStep2 extends Fragment{

    EnrollmentFormActivity parentActivity;
    TextView term_label;
    TextView auto_save_note;
    RecyclerView recyclerView_termList;
    CheckBox checkBox_agreement;
    Button next;

    /**
     * Same list object the adapter keeps as dataList; it is filled and cleared in place and never
     * replaced, so the adapter always sees the current contents.
     */
    ArrayList<Enrollment_Tnc> termList = new ArrayList<>();
    EnrollmentTermListAdapter listAdapter;

    public EnrollmentFormStep2(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enrollment_step2, container, false);

        parentActivity = (EnrollmentFormActivity) getActivity();
        parentActivity.setStepTitle(MyUtils.getString(parentActivity,"documents","",MyUtils.getLanguage(parentActivity)));
        parentActivity.setStepCount(2);
        parentActivity.setRemarks(null);


        // The list is still empty here, so the adapter's constructor sort does nothing; the real
        // sort happens once the terms response arrives.
        listAdapter = new EnrollmentTermListAdapter(termList, getActivity());
        listAdapter.setOnItemClickListener(new EnrollmentTermListItemClickListener() {
            @Override
            public void onItemClick(View v, EnrollmentTermListAdapter.EnrollmentTermListViewHolder viewHolder, Enrollment_Tnc tnc) {
                onTermItemClick(viewHolder, tnc);
            }
        });
        recyclerView_termList = (RecyclerView) view.findViewById(R.id.recyclerView_termsList_enrollmentFormStep2);
        recyclerView_termList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView_termList.setAdapter(listAdapter);

        term_label = (TextView)view.findViewById(R.id.textView_termsAndConditions_enrollmentFormStep2);
        term_label.setText(
                MyUtils.getString(parentActivity,"mpf_term_label","",MyUtils.getLanguage(parentActivity))
        );
        auto_save_note = (TextView)view.findViewById(R.id.textView_auto_save_note_enrollmentFormStep2);
        auto_save_note.setText(
                MyUtils.getString(parentActivity,"mpf_form_will_auto_save_note","",MyUtils.getLanguage(parentActivity))
        );

        // The progress bar is hidden again when the terms request fails, when the read-log request
        // succeeds, or when the read-log request fails.
        parentActivity.showProgressBar(true);
        parentActivity.apiClient.get_all_tnc_by_subscriberID(MyUtils.getSubscriberId(getActivity())).enqueue(new Callback<ArrayList<Enrollment_Tnc>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Tnc>> call, Response<ArrayList<Enrollment_Tnc>> response) {
                Log.d("MPF_AllTnc","Success \uff1a "+response.body());
                // Clearing first means a repeated response replaces the rows instead of appending
                // duplicates; a null body leaves the list empty.
                termList.clear();
                if(response.body() != null){
                    termList.addAll(response.body());
                    // Types are compared as strings, so the order is lexicographic: "1" sorts
                    // before "2", and "10" would also sort before "2". Rows of the same type end
                    // up next to each other, which onBindViewHolder relies on to place section
                    // headers.
                    Collections.sort(termList, new Comparator<Enrollment_Tnc>() {
                        @Override
                        public int compare(Enrollment_Tnc o1, Enrollment_Tnc o2) {
                            return o1.getTncType().compareTo(o2.getTncType());
                        }
                    });
                }
                String MPF_USER_ID = MyUtils.getUserUserId(parentActivity);
                // The read-log request starts only after the terms have arrived, so the list
                // redraw below shows the terms and their read marks together.
                parentActivity.apiClient.get_allTncLog_by_userID(MPF_USER_ID).enqueue(new Callback<ArrayList<Enrollment_TncLog>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Enrollment_TncLog>> call, Response<ArrayList<Enrollment_TncLog>> response) {
                        if(response.body() != null){
                            ArrayList<String> reads = new ArrayList<String>();
                            for(Enrollment_TncLog tncLog : response.body()){
                                reads.add(tncLog.getTncID());
                            }
                            // The adapter's readIds is replaced as a whole list; when the body is
                            // null the previous list, initially null, is kept.
                            listAdapter.setReads(reads);
                        }
                        listAdapter.notifyDataSetChanged();
                        parentActivity.showProgressBar(false);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Enrollment_TncLog>> call, Throwable t) {
                        Log.d("MPF_AllTncLog","FAILED"+t);
                        parentActivity.showProgressBar(false);
                    }
                });
            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Tnc>> call, Throwable t) {
                Log.d("MPF_AllTnc","FAILED"+t);
                parentActivity.showProgressBar(false);
            }
        });

        next = (Button) view.findViewById(R.id.button_next_enrollmentFormStep2);
        next.setText(MyUtils.getString(parentActivity,"next","",MyUtils.getLanguage(parentActivity)));
        checkBox_agreement = (CheckBox) view.findViewById(R.id.button_agreement_enrollmentFormStep2);
        checkBox_agreement.setText(MyUtils.getString(parentActivity,"mpf_term_checkbox","",MyUtils.getLanguage(parentActivity)));
        checkBox_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Next stays enabled only while the box is checked; unchecking disables it again.
                next.setEnabled(isChecked);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the container that holds this fragment swaps in step three, and the
                // back stack entry lets Back return to this step.
                getFragmentManager().beginTransaction().replace(getId(), new EnrollmentFormStep3())
                        .addToBackStack("Enrollment")
                        .commit();
            }
        });

        return view;
    }



    /**
     * Callback from the adapter to the fragment, passing the tapped row's holder so the fragment
     * can update that row's dot after the server call completes.
     */
    interface EnrollmentTermListItemClickListener{
        void onItemClick(View v, EnrollmentTermListAdapter.EnrollmentTermListViewHolder viewHolder, Enrollment_Tnc tnc);
    }

    /**
     * Chooses the subject, content and attachment for the current language code. A code other than
     * "eng", "chi" or "prc" leaves all three as empty strings. It then opens the detail screen,
     * and separately posts a read-log entry for this term without waiting for the screen to close.
     */
    private void onTermItemClick(final EnrollmentTermListAdapter.EnrollmentTermListViewHolder viewHolder,Enrollment_Tnc tnc){
        if(tnc == null){
            return;
        }

        String subject = "";
        String content = "";
        String attachment = "";
        switch (MyUtils.getLanguage(getContext())){
            case "eng":
                subject = tnc.getTncSubjectEng();
                content = tnc.getTncContentEng();
                attachment = tnc.getTncAttachmentEng();
                break;
            case "chi":
                subject = tnc.getTncSubjectChi();
                content = tnc.getTncContentChi();
                attachment = tnc.getTncAttachmentChi();
                break;
            case "prc":
                subject = tnc.getTncSubjectPrc();
                content = tnc.getTncContentPrc();
                attachment = tnc.getTncAttachmentPrc();
                break;
        }

        Intent intent = new Intent(getActivity().getBaseContext(), EnrollmentFormStep2_Tnc.class);
        intent.putExtra("type", tnc.getTncType());
        intent.putExtra("title", subject);
        intent.putExtra("content", content);
        intent.putExtra("attachment", attachment);
        getActivity().startActivity(intent);

        final String SUBSCRIBER_ID = MyUtils.getUserSubscriberId(parentActivity);
        final String COMPANY_ID = MyUtils.getUserCompanyId(parentActivity);
        final String USER_ID = MyUtils.getUserUserId(parentActivity);
        final String TNC_ID = tnc.getTncID();
        parentActivity.apiClient.update_tncLog_by_subscriberID_companyID_userID_tncID(SUBSCRIBER_ID, COMPANY_ID, USER_ID, TNC_ID).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.i("MPF_TncLog", "Success: " + response.body());
                // readIds is null if the read log never loaded; the id is then not recorded, and a
                // later rebind cannot show this row as read from the list.
                if(listAdapter.readIds != null && TNC_ID != null && !listAdapter.readIds.contains(TNC_ID)){
                    listAdapter.readIds.add(TNC_ID);
                }
                // Holders are recycled while scrolling, so the dot is changed only if this holder
                // still shows the same term that was tapped; otherwise the id in readIds makes the
                // next bind draw it correctly.
                if(viewHolder != null && viewHolder.enrollmentTnc != null && TNC_ID != null
                        && TNC_ID.equals(viewHolder.enrollmentTnc.getTncID())){
                    viewHolder.setRead(true);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.i("MPF_TncLog", "Failed: " + t.getLocalizedMessage());
                t.printStackTrace();
            }
        });
    }
    /**
     * Binds each term to a row with a title, a read-state dot and an optional section header. It
     * reads the fragment's language and strings through the enclosing instance.
     */
    class EnrollmentTermListAdapter extends RecyclerView.Adapter<EnrollmentTermListAdapter.EnrollmentTermListViewHolder>{

        ArrayList<Enrollment_Tnc> dataList;
        private Context c;

        private EnrollmentTermListItemClickListener itemClickListener;
        ArrayList<String> readIds;

        EnrollmentTermListAdapter(ArrayList<Enrollment_Tnc> dataList, Context c){
            this.dataList = dataList;
            this.c = c;

            // Orders by type exactly as the response handler does, so a list that is already
            // filled keeps its rows of each type together for the header logic.
            Collections.sort(dataList, new Comparator<Enrollment_Tnc>() {
                @Override
                public int compare(Enrollment_Tnc o1, Enrollment_Tnc o2) {
                    return o1.getTncType().compareTo(o2.getTncType());
                }
            });
        }

        @NonNull
        @Override
        public EnrollmentTermListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_term_list_enrollmentstep2, parent, false);
            return new EnrollmentTermListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final EnrollmentTermListViewHolder holder, int position) {
            final Enrollment_Tnc tnc = dataList.get(position);
            // Stored on the holder so the click handler and the log callback read the term the
            // holder is bound to when the tap happens, not the one from an earlier bind.
            holder.enrollmentTnc = tnc;
            String subject = "";
            switch (MyUtils.getLanguage(getContext())){
                case "eng":
                    subject = tnc.getTncSubjectEng();
                    break;
                case "chi":
                    subject = tnc.getTncSubjectChi();
                    break;
                case "prc":
                    subject = tnc.getTncSubjectPrc();
                    break;
            }
            holder.textView_termTitle.setText(subject);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(v, holder, holder.enrollmentTnc);
                    }
                }
            });

            if(readIds != null && tnc.getTncID() != null){
                // indexOf compares by equals, so a row counts as read when any log entry has the
                // same id string.
                holder.setRead(readIds.indexOf(tnc.getTncID()) != -1);
            }

            // A header is considered only for the first row of each run of equal types. For types
            // [1,1,2,2], positions 0 and 2 start a run, and positions 1 and 3 always hide it.
            boolean showTitle = true;
            if((position != 0 && dataList.get(position-1).getTncType().equals(tnc.getTncType()))){
                showTitle = false;
            }

            if(showTitle){
                // Only type "2" makes the header visible with text. At the start of any other
                // type's group, the header is hidden.
                switch (tnc.getTncType()){
                    case "2":
                        holder.textView_sectionHeader.setVisibility(View.VISIBLE);
                        holder.textView_sectionHeader.setText(
                                MyUtils.getString(parentActivity,"mpf_tnc_videos","",MyUtils.getLanguage(parentActivity))
                        );
                        break;
                    default:
                        holder.textView_sectionHeader.setVisibility(View.GONE);
                        break;
                }
            }else{
                holder.textView_sectionHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        void setOnItemClickListener(EnrollmentTermListItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }

        /**
         * Keeps a reference to the given list, so ids that onTermItemClick adds to readIds take
         * effect on the next bind.
         */
        void setReads(ArrayList<String> reads){
            this.readIds = reads;
        }

        class EnrollmentTermListViewHolder extends RecyclerView.ViewHolder{
            TextView textView_termTitle;
            TextView textView_sectionHeader;
            ImageView dot;
            Enrollment_Tnc enrollmentTnc;

            private EnrollmentTermListViewHolder(@NonNull View itemView) {
                super(itemView);
                dot = (ImageView)itemView.findViewById(R.id.imgView_dot_enrollmentStep2_term);
                textView_termTitle= (TextView)itemView.findViewById(R.id.textView_termTitle_enrollmentStep2_term);
                textView_sectionHeader = (TextView)itemView.findViewById(R.id.textView_sectionHeader_enrollmentStep2_term);
            }

            /**
             * Read rows get the solid primary-colour circle and unread rows get the step-two
             * circle; it does nothing if the holder has no context or no dot view.
             */
            void setRead(boolean r){
                if(c == null || dot == null)
                    return;
                Drawable drawable = r ? c.getResources().getDrawable(R.drawable.circle_primary_color_solid) :
                        c.getResources().getDrawable(R.drawable.circle_enrollment_step2_term);
                dot.setImageDrawable(drawable);
            }
        }
    }

}
