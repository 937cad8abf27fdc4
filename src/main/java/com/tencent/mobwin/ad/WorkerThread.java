/*
 * Runs the owning AdMessageHandler's image loader on its own thread and calls the loader's finish
 * once run returns.
 */
package com.tencent.mobwin.ad;

class WorkerThread extends Thread
{
    final AdMessageHandler owner;

    WorkerThread(AdMessageHandler asynhandler)
    {
        owner = asynhandler;
    }

    public void run()
    {
        owner.imageLoader.run();
        owner.imageLoader.finish();
    }
}
