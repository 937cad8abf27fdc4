/*
 * Turns one image download's result into exactly one handler message. The body is read fully, a
 * GIF main image is kept as raw bytes and anything else is decoded. Only a usable image is written
 * to the cache. Then the respType's success or failure code is posted with the url attached. The
 * message goes to the handler given at construction, so its receiver runs on that handler's
 * thread, not on the request thread.
 */
package com.tencent.mobwin.ad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.HttpResponse;

import com.tencent.mobwin.handler.http.Request;
import com.tencent.mobwin.handler.http.ResponseListener;
import com.tencent.mobwin.util.AdResourceUtil;

/**
 * Takes a downloaded image: stores the bytes in the cache and sends the Bitmap (raw bytes with arg1 = 1 for a
 * GIF main image) with the success code of its respType, data "url"; the failure code (success + 1) when the
 * download fails or the image cannot be read, with arg1 = code.
 */
class SilentRequestCallback implements ResponseListener
{
    /** Success code by respType: 0 main image, 1 ad-type icon, 2 browser resource, 3 banner resource. */
    private static final int[] SUCCESS = {7, 13, 17, 15};
    private final Context context;
    private final int respType;
    private final Handler handler;

    SilentRequestCallback(AdRequester requester, Context context, int respType, Handler handler) {
        this.context = context;
        this.respType = respType;
        this.handler = handler;
    }

    @Override
    public void onSuccess(HttpResponse response, Request request) {
        String url = request.getUrl();
        byte[] data = null;
        Object obj = null;
        int gif = 0;
        try {
            // Any exception while reading leaves data null. That case falls through to the failure
            // message below instead of escaping the listener.
            data = AdRequester.readStream(response.getEntity().getContent());
        } catch (Exception e) {
            AdLog.error("AdModel", "download failed: " + url);
        }
        // Only a main image (respType 0) whose file name ends in .gif, in any case, stays
        // undecoded. For example, ".../Banner.GIF" with respType 0 gives arg1 1 and the byte array
        // as obj, while the same url with respType 1 is decoded into a Bitmap.
        if (data != null && respType == 0 && AdResourceUtil.getFileName(url).toLowerCase().endsWith(".gif")) {
            gif = 1;
            obj = data;
        } else if (data != null) {
            obj = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // obj stays null when the read failed or decodeByteArray could not read the bytes. For
        // respType 2 this sends 18 with arg1 0, and nothing is cached.
        if (obj == null) {
            send(SUCCESS[respType] + 1, 0, null, url);
            return;
        }
        // Caching happens only after the bytes proved usable, so an unreadable image is never
        // written to the cache.
        AdCacheUtil.write(AdResourceUtil.toCacheKey(url), data, context);
        send(SUCCESS[respType], gif, obj, url);
    }

    @Override
    public void onFailure(int code, Request request) {
        // Here arg1 carries the HTTP status, or -1 when Request's connection failed.
        send(SUCCESS[respType] + 1, code, null, request.getUrl());
    }

    private void send(int what, int arg1, Object obj, String url) {
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
