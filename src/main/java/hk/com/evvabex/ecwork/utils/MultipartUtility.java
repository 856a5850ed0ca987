/*
 * Builds and sends a multipart POST over one HttpURLConnection. The constructor opens the
 * connection and its output stream, each add call writes one boundary-delimited part straight to
 * that stream, and finish or finishAndReturn writes the closing boundary and reads the answer.
 * Calls must run in that order, and only one finish method can run once, because send closes the
 * writer. Text goes through the PrintWriter in the given charset, while file bytes go raw to the
 * underlying stream.
 */
package hk.com.evvabex.ecwork.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * A multipart/form-data POST, written as the parts are added. HTTPS trusts the app certificate
 * (SSLCertUtils), and the Authorization header carries AuthToken.strTokenKey. Blocking: call it
 * off the main thread.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    /**
     * Built from the current time in milliseconds: a time of 123 gives "===123===". That text must
     * not occur inside any part's content.
     */
    private final String boundary;
    private final String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(Context context, String requestURL, String charset) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        if (httpConn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) httpConn).setSSLSocketFactory(SSLCertUtils.getSocketFactory(context));
        }
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("Authorization", AuthToken.strTokenKey);
        // Opening the output stream starts the request with the headers set above, so no request
        // property can be changed after this point.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * A null value is sent as an empty field.
     */
    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
        // The empty line ends the part headers; the value follows it.
        writer.append(LINE_FEED);
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Streams the data to its end and closes it.
     */
    public void addInputStreamPart(String fieldName, String fileName, InputStream inputStream) throws IOException {
        // A file name with an extension that is not recognised gives null, which is then sent as
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType)).append(LINE_FEED);
        writer.append(LINE_FEED);
        // Both the writer and the raw copy below write to outputStream. append does not trigger
        // the PrintWriter's autoflush, so the part headers are flushed first to land ahead of the
        // file bytes.
        writer.flush();

        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // The line break ends the file data before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * The response lines; a status other than 200 throws.
     */
    public List<String> finish() throws IOException {
        int status = send();
        if (status != HttpURLConnection.HTTP_OK) {
            // The response body is never read on this path, so the connection is released here
            // before throwing.
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        return readLines(httpConn.getInputStream());
    }

    /**
     * "status" is the HTTP code (Integer) and "data" the response text, its lines joined by "\n";
     * for an error status the text is the error body.
     */
    public Map<String, Object> finishAndReturn() throws IOException {
        int status = send();
        // Codes of 400 and above carry their body on the error stream, where getInputStream would
        // throw. getErrorStream can return null when there is no body.
        InputStream in = status < 400 ? httpConn.getInputStream() : httpConn.getErrorStream();
        StringBuilder data = new StringBuilder();
        if (in != null) {
            for (String line : readLines(in)) {
                // Example: the lines "a" and "b" give "a\nb", and an empty body gives "".
                if (data.length() > 0) {
                    data.append("\n");
                }
                data.append(line);
            }
        } else {
            // readLines does not run on this path, so the connection is released here instead.
            httpConn.disconnect();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        result.put("data", data.toString());
        return result;
    }

    private int send() throws IOException {
        // The trailing "--" marks the boundary as the last one, which ends the body.
        writer.append("--" + boundary + "--").append(LINE_FEED);
        // Closing the writer also closes outputStream, so no part can be added after this.
        // getResponseCode then waits for the server's answer.
        writer.close();
        return httpConn.getResponseCode();
    }

    private List<String> readLines(InputStream in) throws IOException {
        List<String> response = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            // Disconnecting after the read releases the connection on every path that calls
            // readLines, including a read that fails.
            httpConn.disconnect();
        }
        return response;
    }
}
