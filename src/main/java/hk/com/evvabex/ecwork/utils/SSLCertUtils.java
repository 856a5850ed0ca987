package hk.com.evvabex.ecwork.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import hk.com.evvabex.ecwork.Constance;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * HTTP stacks that trust only the app's bundled certificate (asset Constance.CRT). Host names are
 * still verified as usual. The SSL context is built once, from the first Context given, and then
 * shared.
 */
public class SSLCertUtils {

    private static SSLContext sslContext;
    private static X509TrustManager trustManager;
    private static RequestQueue requestQueue;

    private static synchronized void init(Context context) {
        if (sslContext != null) {
            return;
        }
        try {
            Certificate ca;
            InputStream in = context.getAssets().open(Constance.CRT);
            try {
                ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
            } finally {
                in.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new X509TrustManager[]{trustManager}, null);
            sslContext = ctx;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + Constance.CRT, e);
        }
    }

    public static SSLSocketFactory getSocketFactory(Context context) {
        init(context);
        return sslContext.getSocketFactory();
    }

    /**
     * The factory built by an earlier call that had a Context, or null if there was none yet.
     */
    public static SSLSocketFactory getSocketFactory() {
        SSLContext c = sslContext;
        return c == null ? null : c.getSocketFactory();
    }

    public static HurlStack getHurlStack(Context context) {
        return new HurlStack(null, getSocketFactory(context));
    }

    /**
     * One request queue on the application context with this stack, built on first use and kept
     * for the app's lifetime.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            Context app = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(app, getHurlStack(app));
        }
        return requestQueue;
    }

    public static OkHttpClient getHttpClient(Context context) {
        init(context);
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();
    }
}
