// Stand-in for xUtils 2's HTTP client, com.lidroid.xutils.HttpUtils. It hands each request to Apache
// HttpClient's DefaultHttpClient; as in xUtils, query-string parameters go into the URL for GET and POST alike,
// and asynchronous answers reach the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * send and download wrap execute() in a Body, which run() executes on the pool and whose result or
 * exception is posted to the main thread. sendSync calls execute() on the caller's thread and
 * reads the whole body into memory. Unlike xUtils, send and download return nothing instead of an
 * HttpHandler, so a request cannot be cancelled. The callback gets the bare result instead of a
 * ResponseInfo, and it gets no start or progress calls.
 */
public class HttpUtils {
    private final DefaultHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService pool = Executors.newFixedThreadPool(3);
    private String charset = "UTF-8";

    public HttpUtils(int connTimeout) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connTimeout);
        HttpConnectionParams.setSoTimeout(params, connTimeout);
        client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        pool = Executors.newFixedThreadPool(size);
        return this;
    }

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public HttpUtils configSSLSocketFactory(SSLSocketFactory factory) {
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, true));
        return this;
    }

    /** xUtils caches GET answers only; this stand-in keeps no cache, so size and expiry have nothing to act on. */
    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        run(callBack, new Body<T>() {
            @SuppressWarnings("unchecked")
            public T get() throws IOException {
                return (T) EntityUtils.toString(execute(method, url, params), charset);
            }
        });
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws IOException {
        return new ResponseStream(new ByteArrayInputStream(EntityUtils.toByteArray(execute(method, url, params))));
    }

    public void download(final String url, final String target, RequestCallBack<File> callBack) {
        run(callBack, new Body<File>() {
            public File get() throws IOException {
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    execute(HttpMethod.GET, url, null).writeTo(out);
                } finally {
                    out.close();
                }
                return file;
            }
        });
    }

    private interface Body<T> {
        T get() throws IOException;
    }

    private <T> void run(final RequestCallBack<T> callBack, final Body<T> body) {
        pool.execute(new Runnable() {
            public void run() {
                try {
                    final T result = body.get();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callBack != null) callBack.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callBack != null) callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /** Runs the request and answers its entity; a status of 300 or more is a failure, as in xUtils. */
    private HttpEntity execute(HttpMethod method, String url, RequestParams params) throws IOException {
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), charset);
        }
        HttpResponse response = client.execute(method == HttpMethod.POST ? new HttpPost(url) : new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        if (status >= 300) {
            EntityUtils.consume(response.getEntity());
            throw new IOException("HTTP " + status + " " + response.getStatusLine().getReasonPhrase());
        }
        return response.getEntity();
    }
}
