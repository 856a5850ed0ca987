/*
 * Shows the claims home screen. onCreate reads the user's language and approver right, inflates
 * the layout, labels the three buttons in that language and titles the toolbar. The approve
 * section is visible only to approvers, and each click handler opens its own claim screen. A
 * Volley request queue lives from onCreate until onDestroy stops it, and getProgressBar exposes
 * the loading bar.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;
import hk.com.evvabex.ecwork.utils.SSLCertUtils;
import hk.com.evvabex.ecwork.utils.ServerSystemTime;

public class EClaimActivity extends BaseActivity {
    private Button btnNewClaim;
    private Button btnClaimStatus;
    private Button btnClaimApprove;

    private LinearLayout vwEClaimApprove;
    /**
     * Read once in onCreate; it decides whether the approve section is shown or removed from the
     * layout.
     */
    private boolean isApprover;

    private String selectedLanguage;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected ProgressBar progressBar;

    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any label is set, because every getString call below takes this language
        // code.
        selectedLanguage= MyUtils.getLanguage(getBaseContext());

        isApprover=MyUtils.isApproverRight(this);

        setContentView(R.layout.eclaim_home);
        ServerSystemTime.initialize(this);

        // The queue is built on the HTTP stack from SSLCertUtils, so its requests use that stack's
        // SSL setup; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(getBaseContext(), SSLCertUtils.getHurlStack(getBaseContext()));

        this.btnNewClaim=findViewById(R.id.eclaim_new_claim_btn);
        // Each label is looked up by key through MyUtils.getString, with an empty default, in the
        // selected language.
        this.btnNewClaim.setText(MyUtils.getString(getBaseContext(), "eclaim_newclaims", "", selectedLanguage));
        this.btnClaimStatus=findViewById(R.id.eclaim_claim_status_btn);
        this.btnClaimStatus.setText(MyUtils.getString(getBaseContext(), "eclaim_claimstatus", "", selectedLanguage));
        this.btnClaimApprove=findViewById(R.id.eclaim_claim_approve_btn);
        this.btnClaimApprove.setText(MyUtils.getString(getBaseContext(), "eclaim_claimsapprove", "", selectedLanguage));

        progressBar=findViewById(R.id.progress_loading_bar);

        this.vwEClaimApprove=findViewById(R.id.vw_eclaim_approve);

        configToolBar(MyUtils.getString(getBaseContext(), "claims", "", selectedLanguage));

        if(isApprover){
            this.vwEClaimApprove.setVisibility(View.VISIBLE);
        }else{
            this.vwEClaimApprove.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The single View parameter gives these handlers the signature that a layout onClick attribute
     * requires.
     */
    public void NewClaimOnClick(View view){
        Intent appIntent = new Intent(this, EClaimClaimTypeActivity.class);
        startActivity(appIntent);
    }

    public void ClaimStatusOnClick(View view){
        Intent appIntent = new Intent(this, EClaimStatusActivity.class);
        startActivity(appIntent);
    }

    public void ClaimApproveOnClick(View view){
        Intent appIntent = new Intent(this, EClaimClaimApproveActivity.class);
        startActivity(appIntent);
    }


    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }
}
