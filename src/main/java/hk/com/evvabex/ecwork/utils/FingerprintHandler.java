package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Starts a fingerprint scan and hands each outcome on to the Callback.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public interface Callback {
        void onAuthenticated(FingerprintManager.AuthenticationResult result);

        void onError(int errorCode, CharSequence errString);

        void onHelp(int helpCode, CharSequence helpString);

        void onFailed();
    }

    private Callback callback;

    private CancellationSignal cancellationSignal;

    /**
     * The context is not needed; the callback receives every outcome.
     */
    public FingerprintHandler(Context context, Callback callback) {
        this.callback = callback;
    }

    /**
     * The caller must hold the fingerprint permission (see MyUtils.DeviceIsSupportFingerprint).
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Cancels a running scan; call when the screen pauses or closes.
     */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated(result);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callback.onError(errorCode, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFailed();
    }
}
