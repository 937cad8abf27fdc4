/*
 * Listener passed along with tunnel requests. It reads the HTTP body, has AdRequester decrypt and
 * decode it by request type, and posts the result to the handler that the request carries.
 */
package com.tencent.mobwin.ad;

import org.apache.http.HttpResponse;

import com.tencent.mobwin.handler.http.Request;
import com.tencent.mobwin.handler.http.ResponseListener;

/**
 * Hands a tunnel request's result to the request's handler: what = the success code of the request type with
 * the decoded Struct as obj (null if it could not be read), or the failure code (success + 1) with arg1 = code.
 */
class AdResponseCallback implements ResponseListener
{
    /** Success code by request type: 1 app launch, 2 get ad, 3 play report, 4 click, 6 activate. */
    private static final int[] SUCCESS = {0, 3, 5, 11, 9, 0, 1};
    private final AdRequester requester;

    AdResponseCallback(AdRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onSuccess(HttpResponse response, Request request) {
        Object rsp = null;
        try {
            // A failure here is only logged and the success code is still sent with obj null, so
            // receivers must allow a null result.
            rsp = requester.decodeResponse(AdRequester.readStream(response.getEntity().getContent()), request.getType());
        } catch (Exception e) {
            AdLog.error("LinkData", "Decoding response is error! " + e);
        }
        request.getHandler().obtainMessage(SUCCESS[request.getType()], 0, 0, rsp).sendToTarget();
    }

    @Override
    public void onFailure(int code, Request request) {
        // Example: a failed get-ad request (type 2) arrives as what 6, with the failure code in
        // arg1.
        request.getHandler().obtainMessage(SUCCESS[request.getType()] + 1, code, 0).sendToTarget();
    }
}
