/*
 * Runs fingerprint login. startFingerPrint checks device support, creates an AES key in the
 * Android keystore that needs user authentication, and prepares an encrypting cipher with that
 * key. It then hands the cipher to FingerprintHandler to start a scan. The handler reports back
 * through the Callback methods, and a recognised finger leads to loginFingerPrint, which compares
 * the typed phone number with the stored user id and then either shows an error and rescans or
 * sends a GET request through the base class task. generateKey sets mKeyStore and initCipher reads
 * it, so generateKey must run first.
 */
package hk.com.evvabex.ecwork.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.utils.EncryptUtil;
import hk.com.evvabex.ecwork.utils.FingerprintHandler;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;

public class LoginWithFingerprintActivity extends LoginBaseActivity implements FingerprintHandler.Callback {

    /**
     * Alias under which generateKey stores the AES key and under which initCipher looks it up, so
     * both must use the same name.
     */
    private static final String KEY_NAME = "ecworkfingerprintkey";
    private KeyguardManager mKeyguardManager;
    private FingerprintManager mFingerprintManager;
    private FingerprintManager.CryptoObject mCryptoObject;
    private Cipher cipher;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    /**
     * Refreshed from MyUtils on every startFingerPrint call and read only within that same call.
     */
    private boolean isSupportFingerprint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * A matched finger starts the login check; the result object itself is not used.
     */
    @Override
    public void onAuthenticated(FingerprintManager.AuthenticationResult result) {
        loginFingerPrint();
    }

    /**
     * Scan errors and help hints are ignored here, so no message appears and no new scan is
     * started.
     */
    @Override
    public void onError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onHelp(int helpCode, CharSequence helpString) {
    }

    /**
     * A finger that was read but not recognised shows a localised login-failure toast; this method
     * does not restart the scan.
     */
    @Override
    public void onFailed() {
        Toast.makeText(this, MyUtils.getString(this, "loginFailure", "", MyUtils.getLanguage(this)), Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a fresh AES key for encryption and decryption in CBC mode with PKCS7 padding, usable
     * only after the user authenticates, and leaves mKeyStore loaded for initCipher. Any keystore
     * or generator error is printed and rethrown wrapped in a plain Exception.
     */
    private void generateKey() throws Exception {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // Loading with a null parameter opens the Android keystore, which needs no input
            // stream or password.
            mKeyStore.load(null);

            mKeyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            mKeyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
            throw new Exception(exc);
        }
    }

    /**
     * Builds the cipher in the same AES/CBC/PKCS7 form the key was made for and initialises it to
     * encrypt with the stored key. Returns false only when the key has been permanently
     * invalidated. A missing algorithm or any other keystore failure is thrown as a
     * RuntimeException, which startFingerPrint does not catch.
     */
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Stops silently if the device lacks fingerprint support, if key creation fails, or if
     * initCipher returns false; only when all three pass does FingerprintHandler start listening
     * with the cipher wrapped in a CryptoObject.
     */
    @Override
    public void startFingerPrint(){
        isSupportFingerprint = MyUtils.DeviceIsSupportFingerprint(this);
        if (isSupportFingerprint) {
            try {
                generateKey();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (initCipher()) {
                Log.i("EC2","success initCipher");
                mCryptoObject = new FingerprintManager.CryptoObject(cipher);
                mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                FingerprintHandler helper = new FingerprintHandler(this, this);
                helper.startAuth(mFingerprintManager, mCryptoObject);
            }
        }
    }

    /**
     * Runs the pre-login checks after a successful scan. A blank phone field gives a localised
     * "please enter phone number" message, joined with a space only for English. A field that
     * differs from the stored user id, or a missing stored id, gives a generic error.
     */
    public void loginFingerPrint() {
        String error = "";
        String lang = MyUtils.getLanguage(this);
        EditText loginEmail = (EditText) findViewById(R.id.login_phone_edit);

        if (StringUtils.isBlank(loginEmail.getText().toString()) ) {
            if("eng".equals(lang)){
                error += MyUtils.getString(this,"pleaseEnter","",lang)+" "+MyUtils.getString(this, "phoneNumber", "", lang);
            }else{
                error += MyUtils.getString(this,"pleaseEnter","",lang)+ MyUtils.getString(this,"phoneNumber","",lang);
            }
        }else {
            String userPhoneNo = StringUtils.defaultIfBlank(MyUtils.getUserUserId(this),"");
            if(StringUtils.isBlank(userPhoneNo) || !userPhoneNo.equals(loginEmail.getText().toString())) {
                error += MyUtils.getString(this, "error", "", MyUtils.getLanguage(this));
            }
        }
        // Any error is shown and a new scan is started, which also recreates the key and cipher.
        if(StringUtils.isNotBlank(error)){
            showMessage(error);
            startFingerPrint();
        } else {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus; the empty catch absorbs that
            // so login still goes ahead.
            try {
                // hide the soft keyboard
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

            progressBar.setVisibility(View.VISIBLE);
            String userSubscriberId = MyUtils.getUserSubscriberId(this);
            String userPhoneNo = MyUtils.getUserUserId(this);
            // The subscriber id and the user id are each encrypted by EncryptUtil and then
            // URL-encoded, so the encrypted text can sit in path segments.
            String getUserEmailUrlStr = "https://service.example:8888/and/user/" +
                    URLEncoder.encode(EncryptUtil.encrypt(userSubscriberId)) + "/" +
                    URLEncoder.encode(EncryptUtil.encrypt(userPhoneNo));
            // The request and its response are left to the base class task; this method does
            // nothing further.
            new LoginBaseActivity.LoginActivityTask(this, getUserEmailUrlStr, "GET", null).execute();
        }
    }
}
