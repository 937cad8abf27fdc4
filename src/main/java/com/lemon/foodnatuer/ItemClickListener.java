/*
 * Shows a dialog for a tapped list row. The position picks a map from the activity's visible list,
 * and that map's item index drives native lookups of description and names, decoded as GB2312 into
 * the dialog's body and title.
 */
package com.lemon.foodnatuer;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

class ItemClickListener implements AdapterView.OnItemClickListener{
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id ){
		activity.playSound(1);
		// Stays null until the background load ends and showItems runs, so early taps only play
		// the sound.
		if(activity.visibleItems == null){
			return;
		}
		
		HashMap map = (HashMap) activity.visibleItems.get(position);
		int index = (Integer)map.get("ItemIndex");
		byte[] buf = new byte[4096];
		int size = activity.GetDesc(index,buf,buf.length);
		String desc = "";
		try {
			desc = new String(buf,0,size,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The buffer is reused here, which is why desc was decoded into a String first.
		size = activity.GetNames(index,buf,buf.length);
		String names = "";
		try {
			names = new String(buf,0,size,"GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		LayoutInflater factory = activity.getLayoutInflater();
		View layout = factory.inflate(R.layout.mydialog,(ViewGroup)activity.findViewById(R.id.dialog)); 
		TextView tv = (TextView)layout.findViewById(R.id.tvname);
		tv.setText(desc);

		new AlertDialog.Builder(activity).setTitle(names).setView(layout).setPositiveButton("确定", new DescDialogListener(this)).show();
	}
	final MainUI activity;
	ItemClickListener(MainUI activity) {
		
		this.activity = activity;
	}
}
