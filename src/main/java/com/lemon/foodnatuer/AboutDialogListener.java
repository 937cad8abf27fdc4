/*
 * Button handler for the about dialog: a press only plays click sound 1 through the owning
 * activity.
 */
package com.lemon.foodnatuer;

import android.content.DialogInterface;

class AboutDialogListener implements DialogInterface.OnClickListener{
	@Override
	public void onClick( DialogInterface dialog, int whichButton ){
		activity.playSound(1);
	}
	final MainUI activity;
	AboutDialogListener(MainUI activity) {
		this.activity = activity;
	}
	
}
