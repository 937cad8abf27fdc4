/*
 * Runs on the thread that created it; the load-finished message closes the progress dialog and
 * fills the list.
 */
package com.lemon.foodnatuer;

import android.os.Handler;
import android.os.Message;

class LoadHandler extends Handler {     
	
	final MainUI activity;
	LoadHandler(MainUI activity) {
		this.activity = activity;
	}

    @Override
    public void handleMessage(Message msg) {
    	activity.loadingDialog.dismiss();
    	activity.showItems();
    }
}
