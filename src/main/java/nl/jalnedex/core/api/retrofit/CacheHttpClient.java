package nl.jalnedex.core.api.retrofit;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.R;
import nl.jalnedex.core.api.CacheManager;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * HTTP client that enables caching.<br>
 * <br>
 * The client examines the request headers for a 'Cache-Control: max-age=' header. If it is found a cache check is
 * done. (If it's not found a simple HTTP request is executed and returned)<br>
 * <br>
 * If the cache file for the request is found returns the response containing the cache file contents.If no valid
 * cache was found a HTTP request is executed and it's result is cached for future usage.<br>
 * <br>
 * (This client is added to every request but it only does something if a 'Cache-Control: max-age=#' header is
 * found)<br>
 * <br>
 * The cache check works with a max age of x seconds
 * ('Cache-Control: max-age=15*CacheHttpClient.MINUTES' means 15 minutes). If the cache check fails a new request
 * is issued.
 */
public class CacheHttpClient extends OkClient {

    private static final String           TAG                = "CacheHttpClient";
    private static final String           DEFAULT_MIME_TYPE  = "application/json; charset=utf-8";
    /**
     * One shared list given to every response served from cache, so changing it changes all of
     * them.
     */
    private static final ArrayList<Header> defaultHeaders     = new ArrayList<Header>();
    private final String                  mHost;
    private final File                    mCacheDir;
    private       Context                 mContext;

    private static final String CACHE_VALUE            = "max-age=";
    /**
     * Meant for header annotations: CACHE + 15*MINUTES becomes "Cache-Control: max-age=900".
     */
    public               static final String CACHE     = "Cache-Control: " + CACHE_VALUE;
    private static final String CACHE_NAME             = "Cache-Control";

    public static final int HOURS = 3600;
    public static final int MINUTES = 60;

    static {
        Header defaultHeader = new Header("Accept", "application/json");
        Header defaultHeader2 = new Header("Content-type", "application/json");

        defaultHeaders.add(defaultHeader);
        defaultHeaders.add(defaultHeader2);
    }

    public CacheHttpClient(Context context) {
        // Must match the Retrofit endpoint exactly, because execute strips it from URLs to build
        // cache file names.
        mHost = "https://" + context.getString(R.string.api_host) + "/";
        mCacheDir = context.getCacheDir();
        mContext = context;
    }

    @Override
    public Response execute(Request request) throws IOException {
        Response response;

        List<Header> headers = request.getHeaders();
        // For example mHost + "event/configuration/5" becomes "event_configuration_5"; query
        // parameters stay in the name, so each distinct query gets its own file.
        String shortFile = request.getUrl().replace(mHost, "").replace("/", "_");

        Log.i(TAG, "Request url: " + request.getUrl());

        // Only the first header is examined; a Cache-Control header in any other position means no
        // caching.
        if(headers != null && headers.size() > 0 && headers.get(0).getName().contains(CACHE_NAME)) {
            String cacheValue = headers.get(0).getValue();
            int start = cacheValue.lastIndexOf(CACHE_VALUE);
            String expiration = cacheValue.substring(start + CACHE_VALUE.length(), cacheValue.length());
            // Everything after the last "max-age=" must be a plain integer, or
            // NumberFormatException leaves execute.
            int seconds = Integer.valueOf(expiration);

            // A fresh cache file skips the network call entirely.
            response = getFromCache(request, shortFile, seconds);

            if ( response != null ) {
                Log.i(TAG, "Cache file found, returning response from cache");
            } else {
                Log.i(TAG, "Cache and execute http request...");
                response = cacheAndExecute(request, shortFile);
            }
        } else {
            Log.i(TAG, "Execute http request without cache...");
            response = super.execute(request);
            Log.i(TAG, "http response received: " + response.getBody());
        }

        return response;
    }

    private Response cacheAndExecute(Request request, String shortFile) throws IOException {
        ByteArrayInputStream byteArrayInputStream;
        Response response;
        String contents;

        response = super.execute(request);
        // Reads the whole body into memory as UTF-8, which uses up the original stream.
        contents = CharStreams.toString(new InputStreamReader(response.getBody().in(), Charsets.UTF_8));

        // Only successful answers whose bodies pass the JSON check are written, since the cache
        // serves them as 200; a failed write is logged and the response is still returned.
        if (response.getStatus() >= 200 && response.getStatus() < 300 && CacheManager.isValidJson(contents)) {
            try {
                CacheManager.writeFile(new File(mCacheDir, shortFile), contents);
                Log.i(TAG, "OK, created cache file: " + shortFile);
            }
            catch (Exception e) {
                Log.e(TAG, "Cannot write to cache file: " + shortFile);
            }
        }

        // The body stream has been read, hand out a fresh one with the same contents
        byteArrayInputStream = new ByteArrayInputStream( contents.getBytes(Charsets.UTF_8) );
        TypedInput typedInput = new HttpTypedInput(byteArrayInputStream, response.getBody().length(), response.getBody().mimeType());
        // Status, reason and headers come from the network response; only the body is replaced.
        response = new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(), typedInput);

        return response;
    }

    private Response getFromCache(Request request, String shortUrl, int maxAge) {
        InputStream inputStream;
        FileInputStream fileInputStream;
        TypedInput typedInput;
        Response response = null;
        File file;
        long fileSize;

        file = new File(mCacheDir, shortUrl);

        // Whether the file is still fresh for maxAge seconds is decided by CacheManager.
        if (CacheManager.isValidCacheFile(file, maxAge, mContext)) {

            try {
                fileSize = file.length();
                fileInputStream = new FileInputStream(file);
                inputStream = fileInputStream;
                typedInput = new HttpTypedInput(inputStream, fileSize, DEFAULT_MIME_TYPE);
                // Cached responses always report 200 with the default headers; the file stream
                // stays open for the reader of the body.
                response = new Response(request.getUrl(), 200, "Success", defaultHeaders, typedInput);
            }
            catch (Exception e) {
                // Cache file unreadable, no cached response
            }
        }

        return response;
    }

    /**
     * Custom implementation of TypedInput
     */
    class HttpTypedInput implements TypedInput {

        /**
         * in() hands out this same stream every time, so the body can be read only once.
         */
        private InputStream inputStream;
        private long        length;
        private String      mimeType;

        HttpTypedInput(InputStream inputStream, long length, String mimeType) {
            this.inputStream = inputStream;
            this.length      = length;
            this.mimeType    = mimeType;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            return length;
        }

        @Override
        public InputStream in() throws IOException {
            return inputStream;
        }
    }

}
