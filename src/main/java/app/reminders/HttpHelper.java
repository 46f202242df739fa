/*
 * Sends GET or POST requests with form-encoded parameters over HttpURLConnection and returns the
 * response either as one string or as an open stream. Both paths share the same query building,
 * timeouts and status handling. A non-200 status becomes the literal "false" and an exception
 * becomes null, so callers must tell the two apart. isNetworkAvailable is a separate static check
 * that can be run before a request.
 */
package app.reminders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

    private String pendingUrl = null;

    /**
     * URL-encodes each key and value as UTF-8 and joins the pairs with "&" in the map's iteration
     * order; an empty map gives an empty string.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException
    {
        StringBuilder queryBuilder = new StringBuilder();
        boolean firstPair = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (firstPair) {
                firstPair = false;
            } else {
                queryBuilder.append("&");
            }
            queryBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            queryBuilder.append("=");
            queryBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return queryBuilder.toString();
    }

    /**
     * Reads with the platform default charset and drops line terminators, so a multi-line body
     * comes back as one joined line. A read error keeps whatever was read so far.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                while ((line = r.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the connected state of the active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) available = true;
        }
        return available;
    }

    // method: 1 = GET, 2 = POST
    public String requestText(String url, int method, Map<String, String> params) {
        // For GET the parameters go into the URL; if encoding fails, the original URL is used
        // unchanged.
        if (method == 1 && (params != null)) {
            try {
                url = url + "?" + buildQuery(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String text = null;

        try {
            URL pageUrl = new URL(url);
            HttpURLConnection huc = (HttpURLConnection) pageUrl.openConnection();
            huc.setReadTimeout(10000);//10000 milliseconds
            huc.setConnectTimeout(5000);//5000 milliseconds
            huc.setDoInput(true);
            // Only a POST writes a body; output on a GET would turn it into a POST.
            huc.setDoOutput(method == 2);

            // Any other method value sets nothing, which leaves the connection's default GET and
            // ignores params.
            if (method == 2) huc.setRequestMethod("POST");
            else if (method == 1) huc.setRequestMethod("GET");

            if ((params != null) && (method == 2)) {
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
            }

            // This call sends the request, so the POST body must already be written.
            int responseCode = huc.getResponseCode();

            // Only 200 reads the body. Other codes, including other 2xx codes, yield "false",
            // while a thrown exception leaves text null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream response = new BufferedInputStream(huc.getInputStream());
                text = readStream(response);
                response.close();
            } else {
                text = "false";
            }

            huc.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * @return null if failed
     */
    public InputStream openStream(String url, int method, Map<String, String> params) {
        // Unlike requestText, the connection stays open on 200 and the returned stream belongs to
        // the caller, who must close it. A non-200 status gives an in-memory "false" stream, and
        // an exception gives null.
        if (method == 1 && (params != null)) {
            try {
                url = url + "?" + buildQuery(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        InputStream stream = null;

        try {
            URL pageUrl = new URL(url);
            HttpURLConnection huc = (HttpURLConnection) pageUrl.openConnection();
            huc.setReadTimeout(10000);//10000 milliseconds
            huc.setConnectTimeout(5000);//5000 milliseconds
            huc.setDoInput(true);
            // Only a POST writes a body; output on a GET would turn it into a POST.
            huc.setDoOutput(method == 2);

            if (method == 2) huc.setRequestMethod("POST");
            else if (method == 1) huc.setRequestMethod("GET");

            if ((params != null) && (method == 2)) {
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
            }

            int responseCode = huc.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                stream = new BufferedInputStream(huc.getInputStream());
            } else {
                stream = new ByteArrayInputStream("false".getBytes());
                huc.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stream;
    }

}
