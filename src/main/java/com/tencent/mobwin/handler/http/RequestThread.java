package com.tencent.mobwin.handler.http;

/**
 * Runs one Request's execute on its own thread; use start, not run.
 */
class RequestThread extends Thread
{
  private final Request request;

  RequestThread(Request paramRequest)
  {
    this.request = paramRequest;
  }

  @Override
  public void run()
  {
    this.request.execute();
  }
}
