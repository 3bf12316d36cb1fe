/*
 * Builds and sends one HTTP request with OkHttp from a RequestUrl, a method, and either a Bundle
 * of parameters or a ready JSON body, and hands the response to the caller's Callback. Subclasses
 * pick the protected constructor for their payload and call start, which runs execute on a new
 * thread. execute shapes the URL and body according to the method and enqueues the call. All
 * instances share one static client, and an ApiCallback is handed a reference to its request.
 */
package network;

import android.os.Bundle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.ApiCallback;

public class BaseApiRequest
{
    private String userAgent;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Built by the first request constructed and reused afterwards, so its connect, write and read
     * timeouts come from that first request; later timeout arguments do not change it.
     */
    private static OkHttpClient client;
    /**
     * Holds the in-flight call from enqueue in execute until onCallbackFinished clears it.
     */
    private Call call;
    private int defaultTimeout = 5;
    protected HttpMethod method;
    protected RequestUrl url;
    protected Bundle params = null;
    protected Callback callback = null;
    private int timeout = defaultTimeout;
    private HashMap<String, String> headers;
    private String jsonBody;
    TrustManager[] trustManagers = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };

    public enum HttpMethod {
        GET, POST, PUT
    };

    private BaseApiRequest(RequestUrl url, HttpMethod method, Callback callback, int timeout) {
        this.url = url;
        this.method = method;
        this.callback = callback;

        // The ApiCallback learns which request it serves before anything is sent.
        if (callback instanceof ApiCallback) {
            ((ApiCallback)callback).setRequest(this);
        }

        if (client == null) {
            try {
                // -1 means the default, so a first request built with -1 gives the client 5-second
                // connect, write and read timeouts.
                if (timeout == -1) {
                    timeout = defaultTimeout;
                }

                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(timeout, TimeUnit.SECONDS)
                        .writeTimeout(timeout, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.SECONDS);
                client = builder.build();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parameters become query pairs for GET or JSON fields for POST and PUT.
     */
    protected BaseApiRequest(RequestUrl url, Bundle params, HttpMethod method, Callback callback, int timeout) {
        this(url, method, callback, timeout);
        this.params = params;
    }

    protected BaseApiRequest(RequestUrl url, String jsonBody, HttpMethod method, Callback callback, int timeout) {
        this(url, method, callback, timeout);
        this.jsonBody = jsonBody;
    }

    private void execute() {
        if (userAgent != null) {
            client.networkInterceptors().add(new UserAgentInterceptor(userAgent));
        }

        // get returns the current candidate URL and moves to the first one on first use.
        String finalUrl = url.get();
        RequestBody requestBody = null;

        if (method == HttpMethod.GET) {
            if (params != null) {
                // HttpUrl.parse returns null for a string that is not an http or https URL, and
                // newBuilder then throws on this background thread.
                HttpUrl httpUrl = HttpUrl.parse(finalUrl);
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

                for (String key : params.keySet()) {
                    // Each value is cast to String, so a non-String Bundle entry throws
                    // ClassCastException; a Bundle holding page="2" adds ?page=2 to the URL.
                    String value = (String) params.get(key);
                    urlBuilder.addQueryParameter(key, value);
                }
                finalUrl = urlBuilder.toString();
            }
        }
        else {
            // For POST and PUT a non-null jsonBody is sent as is and params are ignored.
            if (jsonBody != null) {
                requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonBody);
            }
            else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (params != null) {
                        for (String key : params.keySet()) {
                            // Values keep their Bundle type in the JSON, so an Integer becomes a
                            // number and a String a quoted string; a null value leaves the key
                            // out.
                            jsonObject.put(key, params.get(key));
                        }
                    }
                    String jsonStr = jsonObject.toString();
                    requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Request.Builder builder = new Request.Builder();
        builder.url(finalUrl);

        // GET needs no call here because Request.Builder defaults to GET, and requestBody is null
        // on that path.
        if (method == HttpMethod.POST) {
            builder.post(requestBody);
        }
        else if (method == HttpMethod.PUT) {
            builder.put(requestBody);
        }

        if (headers != null) {
            for (String key : headers.keySet()) {
                // addHeader appends, so a name the request already has gains a second value
                // instead of being replaced.
                builder.addHeader(key, headers.get(key));
            }
        }

        Request request = builder.build();
        call = client.newCall(request);
        // enqueue returns at once; OkHttp runs the call on its dispatcher threads and reports to
        // callback there, not on the main thread.
        call.enqueue(callback);
    }

    // Called by the callback once its listener has been told the outcome.
    public void onCallbackFinished(BaseApiRequest request, boolean success) {
        call = null;
    }

    public boolean canReplace(BaseApiRequest newRequest, boolean newLogin) {
        // Always false in this class.
        return false;
    }

    public void start() {
        // Only the request building leaves the caller's thread here; the network exchange itself
        // is asynchronous through enqueue.
        new Thread() {
            @Override
            public void run() {
                execute();
            }
        }.start();
    }

    public void setTimeout(int timeout) {
        if (timeout < 0) timeout = 0;
        this.timeout = timeout;
    }

    /**
     * header() overwrites any User-Agent the request already carries instead of adding a second
     * one.
     */
    private class UserAgentInterceptor implements Interceptor {

        private String userAgent;

        private UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();

            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();

            return chain.proceed(requestWithUserAgent);
        }
    }
}
