/*
 * On a connectivity change with an available network, stores today's date through the running
 * MainUI's settings. This resets the offline day count that checkAdSchedule compares with its
 * limit. With no network it only logs.
 */
package com.lemon.foodnatuer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetCheckReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{

		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			
	        //获取ConnectivityManager对象对应的NetworkInfo对象
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        
	        if(activeNetworkInfo == null || !activeNetworkInfo.isAvailable() )
			{
	        	Log.d("food","no connected");
			}
	        else
	        {
	        	Log.d("food","connected：" + activeNetworkInfo.getTypeName());
	        	// instance is null until MainUI.onCreate runs, so broadcasts before that save
	        	// nothing.
	        	if(MainUI.instance != null){
		        	MainUI.instance.settings.saveCurrentDate();
	        	}
	        }
		}

	}

}
