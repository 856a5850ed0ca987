/*
 * Runs the first enrollment step: a YouTube player with left and right arrows and a language
 * spinner over a set of videos, a list of documents that open in a PDF viewer, and a Next button
 * that moves on to step two. onCreateView sets up the host's header, wires the controls, then
 * starts two asynchronous fetches through the host's apiClient. loadVideoData fills nine
 * index-aligned title, URL and ID lists and cues the chosen video through playVideo. loadDocData
 * fills the document lists for one language and installs CustomAdatptor. The handlers share
 * currentVideo, currentLanguage, videoSize and playerStarted, and the arrows only move once a
 * video response has set videoSize.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class EnrollmentFormStep1 extends Fragment {

    /**
     * Passed to YouTubePlayerSupportFragment.initialize each time playVideo builds a new player
     * fragment.
     */
    private static final String youTube_API_KEY = "YOUR_YOUTUBE_API_KEY";

    FragmentActivity mContext;              // context of the host Activity
    /**
     * Assigned only in onInitializationSuccess; playVideo's else branch dereferences it, which
     * relies on playerStarted being set in that same callback.
     */
    private YouTubePlayer YPlayer;          // YouTube Player

    Enrollment_Video enrollment_video;      // Video Data
    Enrollment_Doc enrollment_doc;          // Doc Data
    EnrollmentFormActivity parentActivity;  // context of EnrollmentFormActivity
    ImageButton left, right;                // Controll Button
    ListView mlistView;                     // Doc list
    TextView mvideoTitle, mlanguage;        // Video Title and language
    Button next;                            // Next Button

    /* app data */
    ArrayList<String> engVideoTitles = new ArrayList<>();
    /**
     * The video lists are filled together, one entry per record, so index i in every list refers
     * to the i-th record of the latest non-empty video response.
     */
    ArrayList<String> engVideoURLs = new ArrayList<>();
    ArrayList<String> engVideoIDs = new ArrayList<>();
    ArrayList<String> chiVideoTitles = new ArrayList<>();
    ArrayList<String> chiVideoURLs = new ArrayList<>();
    ArrayList<String> chiVideoIDs = new ArrayList<>();
    ArrayList<String> prcVideoTitles = new ArrayList<>();
    ArrayList<String> prcVideoURLs = new ArrayList<>();
    ArrayList<String> prcVideoIDs = new ArrayList<>();
    /**
     * The document lists come in three groups of three parallel lists, one group per language, and
     * a fetch fills only the group for the language it was given.
     */
    ArrayList<String> docNames = new ArrayList<>();
    ArrayList<String> docImageURLs = new ArrayList<>();
    ArrayList<String> docURLs = new ArrayList<>();
    ArrayList<String> docNamesChi = new ArrayList<>();
    ArrayList<String> docImageURLsChi = new ArrayList<>();
    ArrayList<String> docURLsChi = new ArrayList<>();
    ArrayList<String> docNamesPrc = new ArrayList<>();
    ArrayList<String> docImageURLsPrc = new ArrayList<>();
    ArrayList<String> docURLsPrc = new ArrayList<>();

    /**
     * currentVideo indexes the video lists; currentLanguage selects the list group, with 0 for
     * English, 1 for Chinese and 2 for Mandarin, matching the switch cases throughout.
     */
    Integer currentVideo = 0, currentLanguage = 0;
    /**
     * Becomes true once the player has initialized without restoration; it chooses between
     * creating and reusing the player and gates reloads from the spinner, and Next resets it.
     */
    Boolean playerStarted = false;
    /**
     * Record count of the last non-empty video response; it stays 0 until one arrives, which keeps
     * the right arrow inert.
     */
    Integer videoSize = 0;

    public EnrollmentFormStep1() {
        // Required empty public constructor
    }

    /**
     * Stores the host as mContext only when it is a FragmentActivity and otherwise leaves it null,
     * then runs the superclass attach.
     */
    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            mContext = (FragmentActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enrollment_step1, container, false);

        /* set data */
        parentActivity = (EnrollmentFormActivity) getActivity();
        // Fills the host's shared header with the localized title and step number 1, clears any
        // remarks left by another step, and shows the progress bar until a fetch answers.
        parentActivity.setStepTitle(MyUtils.getString(parentActivity, "mpf_scheme", "", MyUtils.getLanguage(parentActivity)));
        parentActivity.setStepCount(1);
        parentActivity.setRemarks(null);
        parentActivity.showProgressBar(true);

        next = (Button)view.findViewById(R.id.button_next_enrollmentFormStep1);
        next.setText(MyUtils.getString(parentActivity, "next", "", MyUtils.getLanguage(parentActivity)));
        mlistView = (ListView)view.findViewById(R.id.docListView);
        mvideoTitle = (TextView)view.findViewById(R.id.textView_video_title);
        mlanguage = (TextView)view.findViewById(R.id.textView_language);
        mlanguage.setText(MyUtils.getString(parentActivity, "language", "", MyUtils.getLanguage(parentActivity)));
        left = (ImageButton)view.findViewById(R.id.leftButton);
        right = (ImageButton)view.findViewById(R.id.rightButton);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first video (index 0) the tap does nothing, so the index never goes
                // negative.
                if(currentVideo > 0)
                {
                    currentVideo--;
                    // After the index moves, the title and video ID are taken from the language
                    // group currently selected; a currentLanguage outside 0 to 2 would change only
                    // the index.
                    switch (currentLanguage)
                    {
                        case 0: // English
                            mvideoTitle.setText(engVideoTitles.get(currentVideo));
                            playVideo(engVideoIDs.get(currentVideo));
                            break;
                        case 1: // Chinese
                            mvideoTitle.setText(chiVideoTitles.get(currentVideo));
                            playVideo(chiVideoIDs.get(currentVideo));
                            break;
                        case 2: // Mandarin
                            mvideoTitle.setText(prcVideoTitles.get(currentVideo));
                            playVideo(prcVideoIDs.get(currentVideo));
                            break;
                    }

                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound from videoSize: with 3 videos the index stops at 2, and before any
                // response videoSize is 0, so the test 0 < -1 fails.
                if(currentVideo < videoSize-1)
                {
                    currentVideo++;
                    switch (currentLanguage)
                    {
                        case 0: // English
                            mvideoTitle.setText(engVideoTitles.get(currentVideo));
                            playVideo(engVideoIDs.get(currentVideo));
                            break;
                        case 1: // Chinese
                            mvideoTitle.setText(chiVideoTitles.get(currentVideo));
                            playVideo(chiVideoIDs.get(currentVideo));
                            break;
                        case 2: // Mandarin
                            mvideoTitle.setText(prcVideoTitles.get(currentVideo));
                            playVideo(prcVideoIDs.get(currentVideo));
                            break;
                    }
                }
            }
        });

        // Spinner labels are rotated so the app's own language sits at position 0 and the other
        // two follow in a fixed cycle; a language code other than the three cases leaves the
        // entries null and currentLanguage unchanged.
        String[] content = new String[3];

        /* Language options, app language first */
        switch (MyUtils.getLanguage(parentActivity))
        {
            case "eng":  // English
                content[0] = "English";
                content[1] = "廣東話";
                content[2] = "普通话";
                currentLanguage = 0;
                break;
            case "chi":  // Chinese
                content[0] = "廣東話";
                content[1] = "普通话";
                content[2] = "English";
                currentLanguage = 1;
                break;
            case "prc": // Mandarin
                content[0] = "普通话";
                content[1] = "English";
                content[2] = "廣東話";
                currentLanguage = 2;
                break;
            default:
                break;
        }

        // Both fetches start with the first video in the starting language; the video fetch also
        // creates the player through playVideo.
        loadVideoData(0, currentLanguage);
        loadDocData(currentLanguage);

        // Language spinner
        Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
        // The rotated labels become the spinner entries, so each position has to be mapped back to
        // a language code in onItemSelected.
        ArrayAdapter adapter = new ArrayAdapter<String>(parentActivity,
                android.R.layout.simple_list_item_1,
                content);
        adapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Undoes the rotation used to build content: for example, with app language "chi"
                // the labels are Cantonese, Mandarin, English, so position 2 maps to
                // currentLanguage 0.
                switch (MyUtils.getLanguage(parentActivity))
                {
                    case "eng":  // English
                        currentLanguage = position;
                        break;
                    case "chi":  // Chinese
                        switch (position)
                        {
                            case 0:
                                currentLanguage = 1;
                                break;
                            case 1:
                                currentLanguage = 2;
                                break;
                            case 2:
                                currentLanguage = 0;
                                break;
                        }
                        break;
                    case "prc": // Mandarin
                        switch (position)
                        {
                            case 0:
                                currentLanguage = 2;
                                break;
                            case 1:
                                currentLanguage = 0;
                                break;
                            case 2:
                                currentLanguage = 1;
                                break;
                        }
                        break;
                }

                // Each language change restarts at the first video. The video fetch runs again
                // only after the player exists, so a selection callback that arrives before
                // initialization does not start a second fetch.
                currentVideo = 0;
                if(playerStarted)
                    loadVideoData(currentVideo, currentLanguage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Button Listener
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before leaving, so when this fragment's view is built again
                // playVideo creates a new player fragment; the "Enrollment" back-stack entry lets
                // Back return here.
                playerStarted = false;
                getFragmentManager().beginTransaction()
                        .replace(getId(), new EnrollmentFormStep2())
                        .addToBackStack("Enrollment")
                        .commit();
            }
        });

        return view;
    }

    /**
     * The parameters shadow the fields with the same names and are copied into finals so the
     * callback uses the values given at call time.
     */
    private void loadVideoData(Integer currentVideo, Integer currentLanguage)
    {
        parentActivity.showProgressBar(true);

        final Integer f_currentVideo = currentVideo, f_currentLanguage = currentLanguage;
        /*get Data*/
        parentActivity.apiClient.get_video_by_subscriberID(MyUtils.getSubscriberId(getActivity())).enqueue(new Callback<ArrayList<Enrollment_Video>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Video>> call, Response<ArrayList<Enrollment_Video>> response) {
                // The progress bar is hidden on any response, including an empty or null body.
                parentActivity.showProgressBar(false);
                if (response.body() != null) {
                    // Only a non-empty list replaces the video data; an empty one logs and keeps
                    // the previous lists and videoSize, so the cue below may still use earlier
                    // data.
                    if (response.body().size() > 0) {
                        engVideoTitles.clear();
                        engVideoURLs.clear();
                        engVideoIDs.clear();
                        chiVideoTitles.clear();
                        chiVideoURLs.clear();
                        chiVideoIDs.clear();
                        prcVideoTitles.clear();
                        prcVideoURLs.clear();
                        prcVideoIDs.clear();
                        // Each record adds exactly one entry to all nine lists, which keeps the
                        // indexes aligned across languages for the arrows and the spinner.
                        for (int i = 0; i < response.body().size(); i++) {
                            enrollment_video = response.body().get(i);

                            // English
                            engVideoTitles.add(enrollment_video.getEngVideoTitle());
                            engVideoURLs.add(enrollment_video.getEngVideoURL());

                            // Chinese
                            chiVideoTitles.add(enrollment_video.getChiVideoTitle());
                            chiVideoURLs.add(enrollment_video.getChiVideoURL());

                            // Mandarin
                            prcVideoTitles.add(enrollment_video.getPrcVideoTitle());
                            prcVideoURLs.add(enrollment_video.getPrcVideoURL());


                            // Extract the video ID that follows "embed/" in the URL
                            // English
                            String tempEng = engVideoURLs.get(i);


                            // The ID is everything after the "embed/" marker to the end of the
                            // string: a URL ending in "/embed/abc123" gives "abc123", and sPos+6
                            // skips the six marker characters.
                            int sPos = tempEng.indexOf("embed/");
                            int ePos = engVideoURLs.get(i).length();
                            tempEng = engVideoURLs.get(i).substring(sPos+6, ePos);


                            engVideoIDs.add(tempEng);

                            // Chinese
                            String tempChi = chiVideoURLs.get(i);


                            sPos = tempChi.indexOf("embed/");
                            ePos = chiVideoURLs.get(i).length();
                            tempChi = chiVideoURLs.get(i).substring(sPos+6, ePos);


                            chiVideoIDs.add(tempChi);

                            // Mandarin
                            String tempPrc = prcVideoURLs.get(i);


                            sPos = tempPrc.indexOf("embed/");
                            ePos = prcVideoURLs.get(i).length();
                            tempPrc = prcVideoURLs.get(i).substring(sPos+6, ePos);


                            prcVideoIDs.add(tempPrc);
                        }

                        // videoSize is set after the loop, so it equals the number of entries just
                        // added to each list.
                        videoSize = response.body().size();
                    } else
                        Log.d("MPF_VIDEO", "NULL");

                    // Set Video
                    if (f_currentVideo < videoSize) {
                        // The requested index is cued only when it is below videoSize; a spinner
                        // change always asks for index 0, so it is shown whenever at least one
                        // video exists.
                        switch (f_currentLanguage)
                        {
                            case 0: // English
                                mvideoTitle.setText(engVideoTitles.get(f_currentVideo));
                                playVideo(engVideoIDs.get(f_currentVideo));
                                break;
                            case 1: // Chinese
                                mvideoTitle.setText(chiVideoTitles.get(f_currentVideo));
                                playVideo(chiVideoIDs.get(f_currentVideo));
                                break;
                            case 2: // Mandarin
                                mvideoTitle.setText(prcVideoTitles.get(f_currentVideo));
                                playVideo(prcVideoIDs.get(f_currentVideo));
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Video>> call, Throwable t) {
                // A failed call only hides the progress bar; the lists, the title and the player
                // keep their state.
                parentActivity.showProgressBar(false);
            }
        });

    }

    /**
     * Fetches all documents and keeps only the fields for the given language, then installs the
     * list adapter and the click handler.
     */
    private void loadDocData(Integer currentLanguage)
    {
        parentActivity.showProgressBar(true);

        /*get Data*/
        final Integer f_currentLanguage = currentLanguage;
        parentActivity.apiClient.get_doc_by_subscriberID(MyUtils.getSubscriberId(getActivity())).enqueue(new Callback<ArrayList<Enrollment_Doc>>() {
            @Override
            public void onResponse(Call<ArrayList<Enrollment_Doc>> call, Response<ArrayList<Enrollment_Doc>> response) {
                parentActivity.showProgressBar(false);
                if (response.body() != null) {
                    if (response.body().size() > 0) {

                        // Clear data
                        clearDoc();

                        // Records with a null name in the selected language are skipped, so list
                        // positions count only named documents: with 3 records where the second
                        // has no Chinese name, docNamesChi ends with 2 entries.
                        for (int i = 0; i < response.body().size(); i++) {
                            switch (f_currentLanguage)
                            {
                                case 0: // English
                                    enrollment_doc = response.body().get(i);

                                    if(enrollment_doc.getDocName() != null)
                                    {
                                        docNames.add(enrollment_doc.getDocName());
                                        docImageURLs.add(enrollment_doc.getDocImageURL());
                                        docURLs.add(enrollment_doc.getDocURL());
                                    }
                                    break;
                                case 1: // Chinese
                                    enrollment_doc = response.body().get(i);

                                    if(enrollment_doc.getDocNameChi() != null)
                                    {
                                        docNamesChi.add(enrollment_doc.getDocNameChi());
                                        docImageURLsChi.add(enrollment_doc.getDocImageURLChi());
                                        docURLsChi.add(enrollment_doc.getDocURLChi());
                                    }
                                    break;
                                case 2: // Mandarin
                                    enrollment_doc = response.body().get(i);

                                    if(enrollment_doc.getDocNamePrc() != null)
                                    {
                                        docNamesPrc.add(enrollment_doc.getDocNamePrc());
                                        docImageURLsPrc.add(enrollment_doc.getDocImageURLPrc());
                                        docURLsPrc.add(enrollment_doc.getDocURLPrc());
                                    }
                                    break;
                            }
                        }
                    } else
                        Log.d("MPF_DOC", "NULL");
                }

                // Load list view
                CustomAdatptor adatptor = new CustomAdatptor();
                // The adapter and click listener are installed even when the body is null or
                // empty, so the list then shows whatever the lists still hold.
                mlistView.setAdapter(adatptor);
                mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         String url = "";
                         // The click position is mapped into the URL list of the language captured
                         // when this fetch began, and it relies on that list having the same order
                         // as the names shown.
                         switch (f_currentLanguage)
                         {
                             case 0: // English
                                 url = docURLs.get(position);
                                 break;
                             case 1: // Chinese
                                 url = docURLsChi.get(position);
                                 break;
                             case 2: // Mandarin
                                 url = docURLsPrc.get(position);
                                 break;
                         }

                        // The chosen document URL is passed to the viewer as the "pdf_url" extra.
                        Intent intent = new Intent(parentActivity,GeneralPDFViewerActivity.class);
                        intent.putExtra("pdf_url", url);
                        startActivity(intent);
                    }
                });


            }

            @Override
            public void onFailure(Call<ArrayList<Enrollment_Doc>> call, Throwable t) {
                // On failure only the progress bar is hidden, and no adapter or click listener is
                // installed by this call.
                parentActivity.showProgressBar(false);
            }
        });

    }

    /**
     * The first call builds the player and cues the ID once initialization succeeds; later calls,
     * after playerStarted is true, only cue the new ID on the existing player.
     */
    private void playVideo(final String videoID)
    {
        if(!playerStarted)
        {
            YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();

            // The player fragment is added through the child fragment manager into the
            // youtube_fragment container, and initialize reports back asynchronously through the
            // listener.
            getChildFragmentManager().beginTransaction().add(R.id.youtube_fragment, youTubePlayerFragment).commit();
            youTubePlayerFragment.initialize(youTube_API_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
                    // The boolean reports whether the player was restored; only a fresh player is
                    // stored, cued and marks playerStarted.
                    if (!b) {
                        YPlayer = player;
                        YPlayer.cueVideo(videoID); // Loads the video without starting playback
                        playerStarted = true;
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });
        }
        else
        {
            // Cueing replaces the current video without starting playback, so the user starts each
            // video.
            YPlayer.cueVideo(videoID);
        }
    }

    /**
     * Empties all nine document lists, so a fetch for one language also discards the entries of
     * the other two.
     */
    private void clearDoc()
    {
        // Eng
        docNames.clear();
        docImageURLs.clear();
        docURLs.clear();

        // Chi
        docNamesChi.clear();
        docImageURLsChi.clear();
        docURLsChi.clear();

        // Prc
        docNamesPrc.clear();
        docImageURLsPrc.clear();
        docURLsPrc.clear();
    }

    // list view custom adapter
    class CustomAdatptor extends BaseAdapter{
        /**
         * The row count comes from the list group that matches the app language setting, read on
         * each call; any other setting gives 0 rows.
         */
        @Override
        public int getCount() {
            Integer size = 0;
            switch (MyUtils.getLanguage(getContext())) {
                case "eng":  // Eng
                    size = docNames.size();
                    break;
                case "chi": // Chi
                    size = docNamesChi.size();
                    break;
                case "prc": // Prc
                    size = docNamesPrc.size();
                    break;
            }
            return size;
        }

        @Override
        public Object getItem(int i) {
            // No item objects are exposed; the click handler works from the row position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Each call inflates a new row and does not reuse the recycled view. Glide loads the image
         * into it asynchronously, and the text and image come from the list group of the app
         * language at index i.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View myView = getLayoutInflater().inflate(R.layout.enrollment_step1_document, null);
            ImageView imageView = (ImageView)myView.findViewById(R.id.imageView);
            TextView textView = (TextView)myView.findViewById(R.id.textView);

            switch (MyUtils.getLanguage(getContext())) {
                case "eng":  // Eng
                    // Glide is bound to the host activity, so pending image loads follow that
                    // activity's lifecycle.
                    Glide.with(parentActivity).load(docImageURLs.get(i)).into(imageView);
                    textView.setText(docNames.get(i));
                    break;
                case "chi": // Chi
                    Glide.with(parentActivity).load(docImageURLsChi.get(i)).into(imageView);
                    textView.setText(docNamesChi.get(i));
                    break;
                case "prc": // Prc
                    Glide.with(parentActivity).load(docImageURLsPrc.get(i)).into(imageView);
                    textView.setText(docNamesPrc.get(i));
                    break;
            }
            return myView;
        }
    }
}
