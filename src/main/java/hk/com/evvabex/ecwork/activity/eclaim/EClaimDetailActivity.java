/*
 * Shows the details of a single expense claim. onCreate decodes the record, its claim type and its
 * cost centre from JSON strings in the launching intent's extras. It then fills labelled text
 * fields, looking up each label in the selected language. The applicant photo loads through Glide,
 * cropped to a circle, with a default profile image as placeholder and on error. The attachment
 * button passes the record's attachment URL to a download-and-share activity.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.activity.DownloadShareItem;
import hk.com.evvabex.ecwork.activity.DownlooadShareActivity;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.CircleBitmapTransformation;
import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimApproveRecord;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EClaimDetailActivity extends BaseActivity {
    ImageView ivPhoto;

    TextView tvName, tvDepartment, tvRefNo, tvApplyDate, tvTransDate, tvCostCentre,
            tvAmount, tvExchangeRate, tvDetail, tvClaimType;
    TextView tvRefNoLabel, tvApplyDateLabel, tvTransDateLabel, tvCostCentreLabel,
            tvAmountLabel, tvExchangeRateLabel, tvAttachmentLabel, tvDetailLabel, tvClaimTypeLabel;
    ImageButton ibAttach;
    ProgressBar progressBar;

    /**
     * These three are decoded from the "record", "claimType" and "costCentre" extras. onCreate
     * reads them without null checks, so all three extras must be present.
     */
    EClaimApproveRecord eClaimApproveRecord;
    ClaimType claimType;
    Division costCentre;

    private List<ImageView> attachmentImages;
    private int attachmentImageCounter;
    private Bitmap attachmentBitmap;

    private String selectedLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is read once and passed to every label lookup below.
        selectedLanguage = MyUtils.getLanguage(getBaseContext());
        setContentView(R.layout.eclaim_claim_approval_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra is a JSON string that Gson maps back into its class.
            eClaimApproveRecord = (new Gson()).fromJson(bundle.getString("record"),
                    EClaimApproveRecord.class);
            claimType = (new Gson()).fromJson(bundle.getString("claimType"), ClaimType.class);
            costCentre = (new Gson()).fromJson(bundle.getString("costCentre"), Division.class);
        }

        ivPhoto = findViewById(R.id.iv_photo);
        tvName = findViewById(R.id.tv_name);
        tvDepartment = findViewById(R.id.tv_department);
        tvRefNoLabel = findViewById(R.id.lbl_ref_no);
        tvRefNo = findViewById(R.id.tv_ref_no);
        tvApplyDateLabel = findViewById(R.id.lbl_apply_date);
        tvApplyDate = findViewById(R.id.tv_apply_date);
        tvClaimTypeLabel = findViewById(R.id.lbl_claim_type);
        tvClaimType = findViewById(R.id.tv_claim_type);
        tvTransDateLabel = findViewById(R.id.lbl_trans_date);
        tvTransDate = findViewById(R.id.tv_trans_date);
        tvCostCentreLabel = findViewById(R.id.lbl_cost_centre);
        tvCostCentre = findViewById(R.id.tv_cost_centre);
        tvAmountLabel = findViewById(R.id.lbl_amount);
        tvAmount = findViewById(R.id.tv_amount);
        tvExchangeRateLabel = findViewById(R.id.lbl_exchange_rate);
        tvExchangeRate = findViewById(R.id.tv_exchange_rate);
        tvAttachmentLabel = findViewById(R.id.lbl_attachment);
        ibAttach = findViewById(R.id.ib_attachment);
        tvDetailLabel = findViewById(R.id.lbl_detail);
        tvDetail = findViewById(R.id.tv_detail);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);

        tvName.setText(eClaimApproveRecord.getUserName());
        tvDepartment.setText(eClaimApproveRecord.getUserDept());
        tvRefNoLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_refno", "", selectedLanguage));
        tvRefNo.setText(eClaimApproveRecord.getRefNo());
        tvApplyDateLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_applydate", "", selectedLanguage));
        tvApplyDate.setText(eClaimApproveRecord.getApplyDate());
        tvClaimTypeLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_claimstype", "", selectedLanguage));
        // The claim type and cost centre are shown through their own toLabel text rather than raw
        // fields.
        tvClaimType.setText(claimType.toLabel());
        tvTransDateLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_trandate", "", selectedLanguage));
        tvTransDate.setText(eClaimApproveRecord.getTransDate());
        tvCostCentreLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_costcentre", "", selectedLanguage));
        tvCostCentre.setText(costCentre.toLabel());
        tvAmountLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_amount", "", selectedLanguage));
        tvAmount.setText(eClaimApproveRecord.toAmountLabel());
        tvExchangeRateLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_exchangerate", "", selectedLanguage));
        tvExchangeRate.setText(eClaimApproveRecord.getExchangeRate());
        tvAttachmentLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_attachment", "", selectedLanguage));
        tvDetailLabel.setText(MyUtils.getString(getBaseContext(), "eclaim_deails", "", selectedLanguage));
        tvDetail.setText(eClaimApproveRecord.getDetails());

        // The photo loads only when the URL is not blank. Otherwise the layout's own image stays.
        // Any exception raised while setting up the load is printed and ignored.
        if (StringUtils.isNotBlank(eClaimApproveRecord.getUserPhoto())) {
            try {
                Glide.with(EClaimDetailActivity.this)
                        .load(eClaimApproveRecord.getUserPhoto())
                        .apply(
                                RequestOptions.bitmapTransform(new CircleBitmapTransformation())
                                        .error(R.mipmap.img_profile)
                                        .placeholder(R.mipmap.img_profile))
                        .into(ivPhoto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ibAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty attachment URL makes the button do nothing. When there is a URL, it is
                // sent with an empty file name.
                if (!eClaimApproveRecord.getAttachmentURL().isEmpty()) {
                    viewAttach("", eClaimApproveRecord.getAttachmentURL());
                }
            }
        });

        // The list starts with a single ImageView from the layout, and the counter starts at 0.
        attachmentImageCounter = 0;
        attachmentImages = new ArrayList<>();
        attachmentImages.add((ImageView) findViewById(R.id.attachment_image));
    }

    public void closeForm(View v) {
        // Ends this activity. The View argument is not read.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showProgressBar(boolean onRequest) {
        // Shows the progress bar while a request runs and removes it from layout otherwise.
        progressBar.setVisibility(onRequest ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps the file name and URL in a DownloadShareItem and stores its JSON text in the bundle
     * under "my_application_download_share" for the download activity. If building or starting
     * fails, the exception is printed and no activity opens.
     */
    public void viewAttach(String fileName, String strURL) {
        try {
            Intent intent = new Intent(this, DownlooadShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("my_application_download_share",
                    (new DownloadShareItem(fileName, strURL)).toJSONObject().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
