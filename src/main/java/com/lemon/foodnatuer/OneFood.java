/*
 * The back key starts MainUI; every key returns false, so none is reported as handled here.
 */
package com.lemon.foodnatuer;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public class OneFood extends Activity{

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent  = new Intent(this,MainUI.class); 
			startActivity(intent);
		}
		return false;

		}
}
