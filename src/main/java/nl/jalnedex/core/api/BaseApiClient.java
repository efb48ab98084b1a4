/*
 * Runs a GET or POST request against the app's API host on a new thread, turns the JSON reply into
 * a model class with Gson, and hands the result or the error to a callback posted through
 * mHandler. Because mHandler is created with the no-argument Handler constructor during
 * construction, callbacks run on the thread that built the client, which must have a Looper. GET
 * requests can be answered from a JSON file in the app's cache directory through CacheManager when
 * a maximum age is given. getDefaultUserData supplies the user and device guid fields that
 * subclasses can send.
 */
package nl.jalnedex.core.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.util.GsonHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseApiClient {
    protected BaseApplication app;

    public BaseApiClient(BaseApplication app) {
        this.app = app;
    }

    /**
     * Bound to the Looper of the constructing thread; building the client on a thread without a
     * Looper makes this initializer throw.
     */
    final Handler mHandler = new Handler();

    protected List<NameValuePair> getDefaultUserData() {
        List<NameValuePair> data = new ArrayList<NameValuePair>(4);
        data.add(new BasicNameValuePair("userguid", app.getUserGuid()));
        data.add(new BasicNameValuePair("uniqueDeviceId", app.getDeviceGuid()));
        return data;
    }

    /**
     * GET without a cache age, so getModel always goes to the network.
     */
    protected <T> void startAsyncGetOperation(final String apiMethod, final List<NameValuePair> data, final Class<T> typeOfModel, final TypedRunnable<T> onCompletionRunnable,
                                              final TypedRunnable<Exception> onErrorRunnable) {
        startAsyncOperation(apiMethod, data, typeOfModel, onCompletionRunnable, onErrorRunnable, true, null);
    }

    protected <T> void startAsyncGetOperation(final String apiMethod, final List<NameValuePair> data, final Class<T> typeOfModel, final TypedRunnable<T> onCompletionRunnable,
                                              final TypedRunnable<Exception> onErrorRunnable, final Integer cacheMaxAgeInSeconds) {
        startAsyncOperation(apiMethod, data, typeOfModel, onCompletionRunnable, onErrorRunnable, true, cacheMaxAgeInSeconds);
    }

    /**
     * POST requests are never cached.
     */
    protected <T> void startAsyncPostOperation(final String apiMethod, final List<NameValuePair> data, final Class<T> typeOfModel, final TypedRunnable<T> onCompletionRunnable,
                                               final TypedRunnable<Exception> onErrorRunnable) {
        startAsyncOperation(apiMethod, data, typeOfModel, onCompletionRunnable, onErrorRunnable, false, null);
    }

    /**
     * A null model posts onErrorRunnable without setting its result, or, when there is no error
     * callback, posts onCompletionRunnable with null. An exception is set as the error callback's
     * result first. setResult is called before post so the value is in place when the handler runs
     * the callback.
     */
    protected <T> void startAsyncOperation(final String apiMethod, final List<NameValuePair> data, final Class<T> typeOfModel, final TypedRunnable<T> onCompletionRunnable,
                                           final TypedRunnable<Exception> onErrorRunnable, final boolean isGet, final Integer cacheMaxAgeinSeconds) {
        Thread t = new Thread() {
            public void run() {
                try {
                    final T model;
                    if (isGet) {
                        model = getModel(apiMethod, data, typeOfModel, cacheMaxAgeinSeconds);
                    } else {
                        model = postModel(apiMethod, data, typeOfModel);
                    }
                    if (model == null && onErrorRunnable != null) {
                        mHandler.post(onErrorRunnable);
                    } else if (onCompletionRunnable != null) {
                        onCompletionRunnable.setResult(model);
                        mHandler.post(onCompletionRunnable);
                    }
                } catch (Exception ex) {
                    Log.e("Api", "Api error", ex);
                    if (onErrorRunnable != null) {
                        onErrorRunnable.setResult(ex);
                        mHandler.post(onErrorRunnable);
                    }
                }
            }
        };
        t.start();
    }

    protected <T> void startAsyncJsonOperation(final String apiMethod, final Map data, final Class<T> typeOfModel, final TypedRunnable<T> onCompletionRunnable,
                                               final TypedRunnable<Exception> onErrorRunnable) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // The map becomes a JSON body via Gson and goes through the String overload of
                    // postModel, whose parse errors reach the catch below.
                    final T model = postModel(apiMethod, new GsonHelper().createGson().toJson(data, Map.class), typeOfModel);
                    if (model == null&& onErrorRunnable != null) {
                        mHandler.post(onErrorRunnable);
                    } else {
                        if (onCompletionRunnable != null) {
                            onCompletionRunnable.setResult(model);
                            mHandler.post(onCompletionRunnable);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Api", "Api error", ex);
                    if (onErrorRunnable != null) {
                        onErrorRunnable.setResult(ex);
                        mHandler.post(onErrorRunnable);
                    }
                }
            }
        };
        t.start();
    }


    /**
     * With a max age, the cache file is named after the API method with '/' replaced by '_', e.g.
     * "users/profile" becomes "users_profile" in the cache directory. A usable cached file is
     * returned directly; otherwise the network reply is parsed, and only a reply that parses to a
     * non-null model is written to the cache. A reply that parses to null or fails to parse
     * returns null.
     */
    protected <T> T getModel(final String apiMethod, final List<NameValuePair> data, final Class<T> typeOfModel, final Integer cacheMaxAgeInSeconds) {
        if (cacheMaxAgeInSeconds != null) {
            String filename = apiMethod.replace("/", "_");
            Context context = app.getApplicationContext();
            File cache = new File(context.getCacheDir(), filename);
            final T objectFromCache = CacheManager.getResultFromFile(cache, cacheMaxAgeInSeconds, context, typeOfModel);
            if (objectFromCache != null) {
                Log.i("API", "Loaded apiMethod from cache: " + apiMethod);
                return objectFromCache;
            } else {
                JsonClient jsonClient = new JsonClient();
                String scheme = app.getApiUrlScheme();
                String host = app.getApiUrlHost();
                String result = jsonClient.queryRESTurl(scheme, host, apiMethod, data);
                // An empty result falls through to the uncached query below
                if (result != null && !result.isEmpty()) {
                    final T model;
                    try {
                        model = new GsonHelper().createGson().fromJson(result, typeOfModel);
                        if (model == null)
                            return model;
                    } catch (Exception e) {
                        Log.e("API", "Error converting query result: " + result);
                        return null;
                    }
                    // The raw reply text is stored rather than the parsed model, so a later read
                    // parses the same JSON.
                    CacheManager.writeFile(cache, result);
                    Log.d("API", "Created new cache file "+cache.getPath());
                    return model;
                }
            }
        }
        // Reached without a max age, or after a null or empty reply on the cached path, in which
        // case the request is sent a second time; parse errors here propagate to the caller.
        JsonClient jsonClient = new JsonClient();
        String scheme = app.getApiUrlScheme();
        String host = app.getApiUrlHost();
        String result = jsonClient.queryRESTurl(scheme, host, apiMethod, data);
        Log.d("API", "No cache");
        return new GsonHelper().createGson().fromJson(result, typeOfModel);
    }

    protected <T> T postModel(String apiMethod, List<NameValuePair> data,
                              Class<T> typeOfModel) {
        JsonClient jsonClient = new JsonClient();
        String scheme = app.getApiUrlScheme();
        String host = app.getApiUrlHost();
        String result = jsonClient.postJson(scheme, host, apiMethod, data);

        // A null reply or a parse error gives null, which startAsyncOperation treats as a failure.
        if (result != null) {
            Log.i("API", result);
            try {
                return new GsonHelper().createGson().fromJson(result, typeOfModel);
            } catch (Exception ex) {
                Log.e("PostModel", ex.getMessage(), ex);
            }
        }

        return null;
    }

    protected <T> T postModel(String apiMethod, String json, Class<T> typeOfModel) {
        Log.i("API", json);
        JsonClient jsonClient = new JsonClient();
        String scheme = app.getApiUrlScheme();
        String host = app.getApiUrlHost();
        String result = jsonClient.postJson(scheme, host, apiMethod, json);

        return new GsonHelper().createGson().fromJson(result, typeOfModel);
    }

}
