/*
 * Runs step 5 of the enrollment form, where the user picks one of two investment options shown as
 * radio rows and then taps Next. onCreateView sets the host activity's title and step number,
 * wires a tap-to-expand information panel and the option listeners, and keeps Next disabled until
 * an option is tapped. Next goes to selectedDIS, which asks for confirmation first, or to
 * selectedInvestmentChoice. Both store a flag on the form shared through EnrollmentFormActivity,
 * send it with updateInvestmentChoiceFlag, and on a successful reply call jumpToNextStep to swap
 * in the following fragment.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.MyUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollmentFormStep5 extends Fragment {

    EnrollmentFormActivity parentActivity;
    TextView importantInfoIndicator, importantInfo;
    LinearLayout importantInfoHeader, lL_dis, lL_investmentChoice;
    RadioButton radio_dis, radio_investmentChoice;
    TextView investment_choice_instruction;
    TextView investment_choice_dis;
    TextView investment_choice_icf;
    Button next;
    /**
     * Set by the option listener and never cleared. It lives on the fragment instance, so when
     * onCreateView runs again for the same instance, Next comes back enabled.
     */
    boolean optionSelected = false;
    LinearLayout lL_importantInfoHeader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_enrollment_step5, container, false);

        // The host must be an EnrollmentFormActivity, or this cast throws; every later call relies
        // on its form, apiClient and progress bar.
        parentActivity = (EnrollmentFormActivity) getActivity();
        parentActivity.setStepTitle(MyUtils.getString(parentActivity, "mpf_investment_choice", "", MyUtils.getLanguage(parentActivity)));
        parentActivity.setStepCount(5);
        parentActivity.setRemarks(null);

        importantInfoHeader = result.findViewById(R.id.linearLayout_importantInfoHeader_enrollmentFormStep5);
        importantInfo = result.findViewById(R.id.textView_importantInfo_enrollmentFormStep5);
        importantInfoIndicator = result.findViewById(R.id.textView_importantInfoIndicator_enrollmentFormStep5);

        radio_dis = result.findViewById(R.id.radioBox_first_enrollmentFormStep5);
        radio_investmentChoice = result.findViewById(R.id.radioBox_second_enrollmentFormStep5);

        lL_dis = result.findViewById(R.id.linearLayout_first_enrollmentFormStep5);
        lL_investmentChoice = result.findViewById(R.id.linearLayout_second_enrollmentFormStep5);

        // This uses the same id as importantInfoHeader, so it is the same view; its height is set
        // to 0 before the first layout pass.
        lL_importantInfoHeader = result.findViewById(R.id.linearLayout_importantInfoHeader_enrollmentFormStep5);

        lL_importantInfoHeader.getLayoutParams().height = 0;

        next = result.findViewById(R.id.button_next_enrollmentFormStep5);
        next.setText(MyUtils.getString(parentActivity, "next", "", MyUtils.getLanguage(parentActivity)));

        investment_choice_instruction = result.findViewById(R.id.investment_choice_instruction_enrollmentFormStep5);
        investment_choice_dis = result.findViewById(R.id.investment_choice_dis_enrollmentFormStep5);
        investment_choice_icf = result.findViewById(R.id.investment_choice_icf_enrollmentFormStep5);

        investment_choice_instruction.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_instruction", "", MyUtils.getLanguage(parentActivity)));
        investment_choice_dis.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_dis", "", MyUtils.getLanguage(parentActivity)));
        investment_choice_icf.setText(MyUtils.getString(parentActivity, "mpf_investment_choice_icf", "", MyUtils.getLanguage(parentActivity)));

        importantInfoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel's current visibility sets the direction: VISIBLE collapses it, and any
                // other state expands it.
                if (importantInfo.getVisibility() == View.VISIBLE) {

                    // The height from the last measure pass, so the collapse starts from the size
                    // now on screen.
                    final int initialHeight = importantInfo.getMeasuredHeight();

                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // On the last frame the panel becomes GONE instead of keeping a zero
                            // height, and the indicator rotation is not updated on that frame.
                            if (interpolatedTime == 1f) {
                                importantInfo.setVisibility(View.GONE);
                            } else {
                                // Height and arrow shrink together, e.g. initialHeight 300 at
                                // interpolatedTime 0.25 gives 300 - 75 = 225 px and a rotation of
                                // 135 degrees.
                                importantInfo.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                                importantInfo.requestLayout();
                                importantInfoIndicator.setRotation(180 - 180 * interpolatedTime);
                                importantInfoIndicator.requestLayout();
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            // Tells the animation framework that the view's bounds change on each
                            // frame.
                            return true;
                        }
                    };

                    // Pixels divided by density gives a duration in ms equal to the height in dp,
                    // e.g. 300 px at density 2 collapses in 150 ms.
                    a.setDuration((int) (initialHeight / importantInfo.getContext().getResources().getDisplayMetrics().density));
                    importantInfo.startAnimation(a);

                } else {
                    // Measures the natural height while the panel is still hidden, giving the
                    // height the expansion grows toward.
                    importantInfo.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final int targetHeight = importantInfo.getMeasuredHeight();

                    // Starting at 1 px means the panel shows collapsed at the moment it turns
                    // VISIBLE, and then grows.
                    importantInfo.getLayoutParams().height = 1;
                    importantInfo.setVisibility(View.VISIBLE);
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // The last frame switches to WRAP_CONTENT so the panel can resize with
                            // its text later; e.g. targetHeight 200 at 0.5 gives 100 px and a 90
                            // degree indicator.
                            importantInfo.getLayoutParams().height = interpolatedTime == 1
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : (int) (targetHeight * interpolatedTime);
                            importantInfo.requestLayout();
                            importantInfoIndicator.setRotation(180 * interpolatedTime);
                            importantInfoIndicator.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };

                    // Expansion speed of 1dp/ms
                    a.setDuration((int) (targetHeight / importantInfo.getContext().getResources().getDisplayMetrics().density));
                    importantInfo.startAnimation(a);

                }

            }
        });

        // Shared by both rows and both radio buttons; any view other than radio_dis or lL_dis
        // selects the second option. RadioButton.toggle does not uncheck a checked button, so
        // tapping a radio, which has already checked it, leaves it checked.
        View.OnClickListener option = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == radio_dis || view == lL_dis) {
                    radio_dis.toggle();
                } else {
                    radio_investmentChoice.toggle();
                }
                next.setEnabled(true);
                optionSelected = true;
            }
        };
        lL_dis.setOnClickListener(option);
        radio_dis.setOnClickListener(option);
        lL_investmentChoice.setOnClickListener(option);
        radio_investmentChoice.setOnClickListener(option);

        // Restores the enabled state from the field each time the view is rebuilt.
        next.setEnabled(optionSelected);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        });

        return result;
    }

    //region Handle Next Button
    private void onNextClick() {
        // The DIS radio is tested first, so it wins if both are checked; if neither is checked,
        // the tap does nothing.
        if (radio_dis.isChecked()) {
            selectedDIS();
        } else if (radio_investmentChoice.isChecked()) {
            selectedInvestmentChoice();
        }
    }

    private void selectedDIS() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parentActivity);
        dialogBuilder.setMessage(MyUtils.getString(parentActivity, "mpf_investment_choice_dis_alert", "", MyUtils.getLanguage(parentActivity)));
        dialogBuilder.setPositiveButton(MyUtils.getString(parentActivity, "ok1", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                parentActivity.showProgressBar(true);
                // "1" marks the DIS path; it is written to the shared form before the request so
                // getInvestmentChoiceFlag returns it as the value sent.
                parentActivity.form.setInvestmentChoiceFlag("1");
                updateInvestmentChoiceFlag(parentActivity.form.getBatchID(), parentActivity.form.getInvestmentChoiceFlag(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Retrofit also calls onResponse for non-2xx statuses, so only a successful
                        // reply moves on to the next step.
                        parentActivity.showProgressBar(false);
                        if (response.isSuccessful()) {
                            jumpToNextStep("Signing");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // On a network failure, only the progress bar is hidden; the user stays on
                        // this step and can tap Next again.
                        t.printStackTrace();
                        parentActivity.showProgressBar(false);
                    }
                });
            }
        });
        // The empty listener still closes the dialog, because AlertDialog dismisses on any button
        // press; nothing is saved or sent.
        dialogBuilder.setNeutralButton(MyUtils.getString(parentActivity, "back", "", MyUtils.getLanguage(parentActivity)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void selectedInvestmentChoice() {
        parentActivity.showProgressBar(true);
        // "2" marks the investment-choice path, which is sent at once with no confirmation dialog.
        parentActivity.form.setInvestmentChoiceFlag("2");
        updateInvestmentChoiceFlag(parentActivity.form.getBatchID(), parentActivity.form.getInvestmentChoiceFlag(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A 2xx reply opens the fund choice screen; any other status only hides the
                // progress bar and leaves the user here.
                parentActivity.showProgressBar(false);
                if (response.isSuccessful()) {
                    jumpToNextStep("InvestmentChoice");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                parentActivity.showProgressBar(false);
            }
        });
    }

    /**
     * Reads the subscriber, company and user ids from MyUtils, sends the flag as a text/plain body
     * and enqueues the call asynchronously; Retrofit on Android delivers the callback on the main
     * thread, so the callbacks can touch views.
     */
    private void updateInvestmentChoiceFlag(String batchId, String flag, Callback<JsonObject> callback) {
        String subscriberId = MyUtils.getUserSubscriberId(parentActivity);
        String companyId = MyUtils.getUserCompanyId(parentActivity);
        String empId = MyUtils.getUserUserId(parentActivity);
        RequestBody investmentChoiceFlagRequestBody = RequestBody.create(MediaType.parse("text/plain"), flag);

        parentActivity.apiClient.update_formInvestmentChoiceFlag_by_subscriberID_companyID_userID_batchID
                (
                        subscriberId,
                        companyId,
                        empId,
                        batchId,
                        investmentChoiceFlagRequestBody
                )
                .enqueue(callback);
    }

    private void jumpToNextStep(@NonNull String step) {
        Fragment targetFragment = null;

        // A step name outside these two cases leaves targetFragment null, so no transaction is
        // made.
        switch (step) {
            case "InvestmentChoice":
                //Step5.1 - Investment Choice Screen
                targetFragment = new EnrollmentFormStep5_InvestmentChoice();
                break;
            case "Signing":
                //Step6 - Signing Screen
                targetFragment = new EnrollmentFormStep6();
                break;
        }

        if (targetFragment != null) {
            // Replaces whatever sits in this fragment's container and adds the change to the
            // "Enrollment" back stack, so Back returns to step 5.
            getFragmentManager().beginTransaction()
                    .replace(this.getId(), targetFragment)
                    .addToBackStack("Enrollment")
                    .commit();
        }
    }
    //endregion
}
