/*
 * Wraps one HttpURLConnection exchange. submit starts a RequestThread for it, and execute writes
 * the body for a POST, checks the status, buffers the whole response and reports to the listener.
 * The body is wrapped in an Apache BasicHttpResponse, so listeners read it through
 * getEntity().getContent(). The listener is called on the thread running execute; the handler is
 * only carried for listeners to fetch with getHandler.
 */
package com.tencent.mobwin.handler.http;

import android.os.Handler;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange: a POST of the body, or a GET. On status 200 the listener gets the response with its body,
 * otherwise onFailure with the status (-1 when the connection failed).
 */
public class Request
{
    private final String url;
    private final boolean post;
    private final int type;
    private final byte[] body;
    private final ResponseListener listener;
    private final Handler handler;

    public Request(String url, boolean post, int type, byte[] body, ResponseListener listener, Handler handler) {
        this.url = url;
        this.post = post;
        this.type = type;
        this.body = body;
        this.listener = listener;
        this.handler = handler;
    }

    /** Runs the request on its own thread. */
    public static void submit(Request request) {
        new RequestThread(request).start();
    }

    void execute() {
        HttpURLConnection conn = null;
        int code;
        byte[] data;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, goes to onFailure
            // with that status. For example, a 404 gives onFailure(404, this).
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFailure(code, this);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until end of stream, so the whole body is in memory before the listener runs.
            for (int n; (n = in.read(buf)) != -1; ) {
                bos.write(buf, 0, n);
            }
            in.close();
            data = bos.toByteArray();
        } catch (IOException e) {
            // An I/O error while connecting, writing or reading is reported as -1, and the finally
            // block still disconnects.
            listener.onFailure(-1, this);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // This runs after finally has disconnected, so the listener only ever sees the buffered
        // copy. The phrase is always "OK" because only status 200 gets here.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, "OK");
        response.setEntity(new ByteArrayEntity(data));
        listener.onSuccess(response, this);
    }

    public int getType() {
        return type;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getUrl() {
        return url;
    }
}
