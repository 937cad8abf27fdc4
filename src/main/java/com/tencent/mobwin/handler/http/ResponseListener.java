/*
 * Callback for a Request's outcome, either an error code or the HTTP response.
 */
package com.tencent.mobwin.handler.http;

import org.apache.http.HttpResponse;

public interface ResponseListener
{
  void onFailure(int code, Request request);

  void onSuccess(HttpResponse response, Request request);
}
