package hk.com.evvabex.ecwork.activity;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.FingerprintHandler;
import hk.com.evvabex.ecwork.utils.MyUtils;

/**
 * Fingerprint prompt shown by LoginActivity2 with the platform fragment manager. Listening starts
 * when the view is created, with the CryptoObject set before show(); a recognised finger closes the
 * dialog and logs in through LoginActivity2.loginFingerPrint().
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintHandler.Callback {

    private FingerprintManager.CryptoObject mCryptoObject;
    private TextView statusText;
    private FingerprintHandler fingerprintHandler;

    public FingerprintAuthenticationDialogFragment() {
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.mCryptoObject = cryptoObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog with a title bar, so the title set in onCreateView shows (the app theme's have none).
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String selectedLanguage = MyUtils.getCurrentLanguage(getActivity());
        getDialog().setTitle(MyUtils.getString(getActivity(), "fingerprint", "", selectedLanguage));
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);

        statusText = view.findViewById(R.id.fingerprint_dialog_status);
        Button cancelButton = view.findViewById(R.id.fingerprint_dialog_cancel);
        cancelButton.setText(MyUtils.getString(getActivity(), "cancel", "", selectedLanguage));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintHandler = new FingerprintHandler(getActivity(), this);
        fingerprintHandler.startAuth(fingerprintManager, mCryptoObject);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The scan ends with the dialog.
        fingerprintHandler.stopAuth();
        super.onDestroyView();
    }

    @Override
    public void onAuthenticated(FingerprintManager.AuthenticationResult result) {
        // The sensor may still answer after the dialog was cancelled; only a shown dialog logs in.
        if (isAdded()) {
            LoginActivity2 activity = (LoginActivity2) getActivity();
            dismiss();
            activity.loginFingerPrint();
        }
    }

    @Override
    public void onError(int errorCode, CharSequence errString) {
        if (isAdded()) {
            statusText.setText(errString);
        }
    }

    @Override
    public void onHelp(int helpCode, CharSequence helpString) {
        if (isAdded()) {
            statusText.setText(helpString);
        }
    }

    @Override
    public void onFailed() {
        if (isAdded()) {
            statusText.setText(MyUtils.getString(getActivity(), "loginFailure", "", MyUtils.getCurrentLanguage(getActivity())));
        }
    }
}
