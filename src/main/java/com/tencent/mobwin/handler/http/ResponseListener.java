package com.tencent.mobwin.handler.http;

import org.apache.http.HttpResponse;

/**
 * Callback for a Request: onSuccess receives the HttpResponse, onFailure an int code.
 */
public abstract interface ResponseListener
{
  public abstract void onFailure(int paramInt, Request paramRequest);

  public abstract void onSuccess(HttpResponse paramHttpResponse, Request paramRequest);
}
