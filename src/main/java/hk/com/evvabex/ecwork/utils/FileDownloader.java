package hk.com.evvabex.ecwork.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Blocking download into an existing file; call it off the main thread.
 */
public class FileDownloader {

    /**
     * HTTPS trusts the app certificate once SSLCertUtils has been given a Context in this process
     * (the login and main screens do), else the system trust. An HTTP error status throws.
     */
    public static void downloadFile(String fileUrl, File directory) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
        SSLSocketFactory factory = SSLCertUtils.getSocketFactory();
        if (urlConnection instanceof HttpsURLConnection && factory != null) {
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(factory);
        }
        try {
            InputStream inputStream = urlConnection.getInputStream();
            OutputStream outputStream = new FileOutputStream(directory);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                outputStream.close();
                inputStream.close();
            }
        } finally {
            urlConnection.disconnect();
        }
    }
}
