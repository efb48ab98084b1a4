/*
 * Builds URLs from scheme, host and method, and runs every call through one private request
 * method. That method opens an HttpURLConnection, writes an optional body, checks the status and
 * reads the response as UTF-8 text. encode turns name-value pairs into the form-encoded string
 * used for both GET query strings and POST bodies. The class keeps no state between calls; each
 * call opens and disconnects its own connection.
 */
package nl.jalnedex.core.api;

import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous HTTP calls that return the response text; call them off the UI thread. URLs are
 * scheme://host/apiMethod. GET sends the pairs as a URL-encoded query, the list form of postJson
 * as an application/x-www-form-urlencoded body and the String form as an application/json body,
 * all in UTF-8. A pair with a null value is sent with an empty value. A failed request or an
 * answer other than 2xx gives null.
 */
public class JsonClient {
    private static final String TAG = "JsonClient";

    public String getUrl(String scheme, String host, String apiMethod, List<NameValuePair> data) {
        String url = scheme + "://" + host + "/" + apiMethod;
        if (data != null && data.size() > 0) {
            url += "?" + encode(data);
        }
        return url;
    }

    public String queryRESTurl(String scheme, String host, String apiMethod, List<NameValuePair> data) {
        return queryRESTurl(getUrl(scheme, host, apiMethod, data));
    }

    public String queryRESTurl(String url) {
        return request("GET", url, null, null);
    }

    public String postJson(String scheme, String host, String apiMethod, List<NameValuePair> data) {
        // Passing null to getUrl keeps the pairs out of the URL so they travel in the body; data
        // must not be null, since encode iterates it.
        return request("POST", getUrl(scheme, host, apiMethod, null),
                "application/x-www-form-urlencoded; charset=utf-8", encode(data));
    }

    public String postJson(String scheme, String host, String apiMethod, String json) {
        return request("POST", getUrl(scheme, host, apiMethod, null), "application/json; charset=utf-8", json);
    }

    /**
     * Posts the pairs as a form and parses the answer; null when the request fails.
     */
    public JSONObject postJson(String url, List<NameValuePair> data) throws JSONException {
        String result = request("POST", url, "application/x-www-form-urlencoded; charset=utf-8", encode(data));
        // A response that is not valid JSON throws JSONException to the caller instead of giving
        // null.
        return result == null ? null : new JSONObject(result);
    }

    private String request(String method, String url, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // GET calls pass null, so no body, content type or output stream is set up.
            if (body != null) {
                byte[] bytes = body.getBytes(Charsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // Uses the byte count, not the character count, since a UTF-8 character can take
                // several bytes; the body is then streamed without being buffered first.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            // Any status outside 200–299 gives null, the same as a network failure, so callers
            // cannot tell the two apart.
            if (status < 200 || status >= 300) {
                Log.w(TAG, method + " " + url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // Guava reads the whole stream into one String.
                return CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns and failures, so each call
                // releases its own connection.
                connection.disconnect();
            }
        }
    }

    /**
     * Pairs are joined with '&' in list order; a null value gives "name=" with nothing after it,
     * and an empty list gives an empty string.
     */
    private static String encode(List<NameValuePair> data) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : data) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                sb.append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
