/*
 * The public get, post, put and delete methods each build an Apache request. Post and put attach a
 * body and an optional content type, and every method hands the request to send. send lays the
 * default headers and then the per-call headers onto the request, then runs it on a cached thread
 * pool, where status, headers and the whole body are read. The outcome is posted to the main
 * looper, where the handler's onSuccess or onFailure runs. defaultHeaders is shared by every later
 * call, so setting one changes all requests sent after it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Asynchronous HTTP client. Each request runs on a background thread with the shared httpContext
 * (and so its cookie store) and the default headers; its handler is called on the main thread. A
 * status of 2xx is a success, any other status a failure with the response, and no response a
 * failure with status 0. The Context arguments are not used.
 */
public class HttpClient {
    /**
     * Built over a pooling connection manager, so the pool's concurrent requests can each hold
     * their own connection.
     */
    public final DefaultHttpClient client;
    /**
     * Parent of every request's context; attributes set on it from outside are read by each
     * request through the child context made in send.
     */
    public final HttpContext httpContext = new BasicHttpContext();
    /**
     * Insertion-ordered; a second put under the same name replaces the value but keeps its place.
     * It is read in send on the calling thread, before the request goes to the pool.
     */
    private final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();
    /**
     * A new thread is made when none is idle, so requests run in parallel and their handlers may
     * be called in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so handler callbacks run on the main thread whichever thread
     * called get, post, put or delete.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpClient(SchemeRegistry registry) {
        client = new DefaultHttpClient(new PoolingClientConnectionManager(registry));
    }

    /**
     * Affects only requests sent after this call, since send copies the headers onto a request at
     * the moment it is sent.
     */
    public void setDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    /**
     * params, when given, are this request's own HTTP parameters.
     */
    public void get(Context context, String url, Header[] headers, HttpParams params, BaseResponseHandler handler) {
        HttpGet request = new HttpGet(url);
        if (params != null) {
            request.setParams(params);
        }
        send(request, headers, handler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, BaseResponseHandler handler) {
        send(withEntity(new HttpPost(url), entity, contentType), headers, handler);
    }

    public void put(Context context, String url, Header[] headers, HttpEntity entity, String contentType, BaseResponseHandler handler) {
        send(withEntity(new HttpPut(url), entity, contentType), headers, handler);
    }

    public void delete(Context context, String url, Header[] headers, BaseResponseHandler handler) {
        send(new HttpDelete(url), headers, handler);
    }

    private static HttpRequestBase withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity, String contentType) {
        request.setEntity(entity);
        if (contentType != null) {
            // Set before send lays on the default and per-call headers, and setHeader replaces by
            // name, so a Content-Type among those headers wins over this one.
            request.setHeader("Content-Type", contentType);
        }
        return request;
    }

    private void send(final HttpRequestBase request, Header[] headers, final BaseResponseHandler handler) {
        // Default headers first, then the per-call ones, so a per-call header overrides a default:
        // a default Accept: a with a per-call Accept: b sends only b.
        for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        if (headers != null) {
            for (Header header : headers) {
                request.setHeader(header);
            }
        }
        // From here the work is on a pool thread, and send has already returned to its caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The no-response values, kept as they are when execute throws before anything is
                // read.
                int status = 0;
                Header[] responseHeaders = null;
                byte[] body = null;
                Throwable error = null;
                try {
                    // A child context per request: the cookie store is read from the shared one,
                    // while each request's own attributes stay apart.
                    HttpResponse response = client.execute(request, new BasicHttpContext(httpContext));
                    status = response.getStatusLine().getStatusCode();
                    responseHeaders = response.getAllHeaders();
                    HttpEntity entity = response.getEntity();
                    // A response without an entity gives ByteUtil.EMPTY rather than null, so on
                    // this path the body is never null; null is left to mean no response.
                    body = entity != null ? EntityUtils.toByteArray(entity) : ByteUtil.EMPTY;
                    // Outside 200..299 the response is kept but marked failed, e.g. a 404 reaches
                    // onFailure with status 404, its headers and its body.
                    if (status < 200 || status >= 300) {
                        error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    }
                } catch (IOException e) {
                    // Only IOException is caught. Whether it comes from execute or from reading
                    // the body, whatever was read is dropped, so onFailure sees status 0 and null
                    // headers and body even if a status line had arrived.
                    status = 0;
                    responseHeaders = null;
                    body = null;
                    error = e;
                }
                // Final copies, because the anonymous Runnable below can capture only final or
                // effectively final locals.
                final int finalStatus = status;
                final Header[] finalHeaders = responseHeaders;
                final byte[] finalBody = body;
                final Throwable finalError = error;
                // The callback runs only when the main thread next works through its queue, not on
                // the pool thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // error alone picks the branch: a 2xx leaves it null and goes to
                        // onSuccess, and any other status or an IOException goes to onFailure.
                        if (finalError == null) {
                            handler.onSuccess(finalStatus, finalHeaders, finalBody);
                        } else {
                            handler.onFailure(finalStatus, finalHeaders, finalBody, finalError);
                        }
                    }
                });
            }
        });
    }
}
