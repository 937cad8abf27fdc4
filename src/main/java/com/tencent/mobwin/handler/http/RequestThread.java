/*
 * Runs one Request's execute method on a separate thread once started.
 */
package com.tencent.mobwin.handler.http;

class RequestThread extends Thread
{
  private final Request request;

  RequestThread(Request request)
  {
    this.request = request;
  }

  @Override
  public void run()
  {
    this.request.execute();
  }
}
