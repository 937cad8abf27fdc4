/*
 * Description dialog button handler: a press plays sound 1 through the activity of the
 * ItemClickListener that made it.
 */
package com.lemon.foodnatuer;

import android.content.DialogInterface;

class DescDialogListener implements DialogInterface.OnClickListener{
	@Override
	public void onClick( DialogInterface dialog, int whichButton ){
		listener.activity.playSound(1);
	}
	final ItemClickListener listener;
	DescDialogListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
}
