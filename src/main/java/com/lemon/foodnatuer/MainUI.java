/*
 * Main screen of a searchable food list whose items come from native calls. onCreate picks the
 * layout and ads, prepares sound, shows a progress dialog and starts run on a worker thread. run
 * fills allItems with one map per item, then messages LoadHandler, which goes back to the UI
 * thread to bind the list. visibleItems is whatever list is shown, and taps resolve their
 * positions against it.
 */
package com.lemon.foodnatuer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.kuguo.ad.KuguoAdsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainUI extends Activity implements Runnable { 
	public Signature m_playid;
	ProgressDialog loadingDialog;
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	EditText searchBox;
	public static String packageName = "com.lemon.foodnatuer";
	ArrayList allItems;
	ArrayList visibleItems;
	public native int GetName(int index,byte[] out,int MAX_BUF_SIZE); 
	public native int GetDesc(int index,byte[] out,int MAX_BUF_SIZE);	 
	public native int GetNames(int index,byte[] out,int MAX_BUF_SIZE);
	public native int GetPinyin(int index,byte[] out,int MAX_BUF_SIZE);
	public native int GetCount();
	public native boolean InitData(byte[] data,int dataLen);
	/**
	 * Days without network after which checkAdSchedule stores ad choice 2.
	 */
	final int dayLimit = 7;
	SettingsHelper settings;
	static{
	  System.loadLibrary("dymfood");
	}
	/**
	 * Set in onCreate; SettingsHelper and NetCheckReceiver reach the activity and its settings
	 * through it.
	 */
	public static MainUI instance = null;
	/**
	 * The no-argument Handler binds to the constructing thread, so run's message is handled there.
	 */
	public MainUI(){
		handler = new LoadHandler(this);		
	}

	
	/**
	 * Shows every item; visibleItems is set to the same list the adapter gets.
	 */
	public void showItems(){
		ListView listUI=(ListView)this.findViewById(R.id.ListView01);
		   
		SimpleAdapter list=new SimpleAdapter(
				this,allItems,
				R.layout.listitem,
				new String[]{"ItemText"},
				new int[]{R.id.ItemText}); 
		
		visibleItems = allItems;
		listUI.setAdapter(list);
	}
	public void playSound(int sound) {
	
		// initSoundPool loads only sound id 1; play uses full left and right volume, priority 0,
		// no loop and normal rate.
		if(settings.soundOption == 1) settings.soundPool.play((Integer)settings.soundIds.get(sound), 1, 1, 0, 0, 1);
		
	}
	
	/**
	 * Prefix match on ItemPingyin after trimming and upper-casing: the key " ab" becomes "AB",
	 * which matches "ABC" but not "CAB" or "A". A blank key restores the full list.
	 */
	public void filterItems(String text){
			
			String searchKey = text.trim() ;
			if(searchKey.length() == 0){	
				ListView listUI=(ListView)this.findViewById(R.id.ListView01);
				SimpleAdapter list=new SimpleAdapter(
						this,allItems,
						R.layout.listitem,
						new String[]{"ItemText"},
						new int[]{R.id.ItemText}); 
				visibleItems = allItems;
				listUI.setAdapter(list);
				return;
				
			}
			searchKey = searchKey.toUpperCase();
			int searchlength = searchKey.length();
		
			ListView listUI=(ListView)this.findViewById(R.id.ListView01);
			ArrayList sourceItems = new ArrayList();
			for(int i=0;i<allItems.size();i++){
				HashMap map = (HashMap) allItems.get(i);
				String py = (String)map.get("ItemPingyin");
				int length = py.length();
				if(length>=searchlength){
					int current = 0;
					int end = current + searchlength;
					String curStr = py.substring(current, end);
					if(curStr.compareTo(searchKey) == 0){
						sourceItems.add(map);
					}
				}
				
			}
			visibleItems = sourceItems;
			SimpleAdapter list=new SimpleAdapter(
					this,sourceItems,
					R.layout.listitem,
					new String[]{"ItemText"},
					new int[]{R.id.ItemText}); 
			listUI.setAdapter(list);
		
		
		
	}
	
	private Handler handler;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 instance = this;

		 settings = new SettingsHelper();
		 // Becomes true when the SIM is not ready or the stored ad choice is 1; it selects the
		 // mainnocard layout.
		 boolean mobwin = false;
		 if(settings.isSupported()){	
			 if(!settings.isSimReady(this)){
				 Log.v("onCreate", "Mobwin");
				 mobwin = true; 
			 }
			 else{
				 // On first run this draws and stores a choice, so later launches keep the same
				 // branch.
				 if(settings.pickAdOption()){
					 Log.v("onCreate", "Mobwin");
					 mobwin = true;
				 }
				 else{
					 Log.v("onCreate", "KG");
				 }
				 
			 }
		 }
		 if(mobwin){
			 setContentView(R.layout.mainnocard);	
		 }else{
			 setContentView(R.layout.main);			 
		 }
		 
		 if(settings.isSupported()){
			 // With no braces, only the push-message call depends on !mobwin; the two calls after
			 // it run whenever isSupported returns true.
			 if(!mobwin)
			  KuguoAdsManager.getInstance().receivePushMessage(this,true);
			  KuguoAdsManager.getInstance().showKuguoSprite(this, 0);
			  KuguoAdsManager.getInstance().setKuzaiPosition(false, 120);
		 }
		 // Runs after pickAdOption above, so a choice stored here first takes effect on the next
		 // launch.
		 settings.checkAdSchedule(dayLimit);
		
		 settings.loadSoundOption();
		 settings.initSoundPool();
		 // Not cancelable; LoadHandler dismisses it.
		 loadingDialog = ProgressDialog.show(this,"正在读取数据", "请稍候", true, false);
	     new Thread(this).start();
	        
	     searchBox = (EditText)findViewById(R.id.edit_text);
	     searchBox.addTextChangedListener(textWatcher);	
	     ListView listUI=(ListView)this.findViewById(R.id.ListView01);

	     listUI.setOnItemClickListener(new ItemClickListener(this));

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){      
	    super.onCreateOptionsMenu(menu);      
	    
	    // Item ids run from Menu.FIRST to FIRST+2 in orders 0 to 2, so getItem(2) is the sound
	    // toggle.
	    menu.add(Menu.NONE,Menu.FIRST,0,"关于");      
	    menu.add(Menu.NONE,Menu.FIRST+1,1,"退出");
	    menu.add(Menu.NONE,Menu.FIRST+2,2,"关闭声音");
	    this.menu = menu;
	    updateSoundMenuTitle();
	    return true;      
	}
	/**
	 * Also called after each toggle, so menu must already be set by onCreateOptionsMenu.
	 */
	private void updateSoundMenuTitle(){
		if(1 == settings.soundOption){
			menu.getItem(2).setTitle("关闭声音");
		}
		else{			
			menu.getItem(2).setTitle("打开声音");
		}
	}
	Menu menu;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
 
                // 返回键按 HOME 键处理
                case KeyEvent.KEYCODE_BACK:
                        // Back sends the user to the home screen instead of finishing, so the
                        // activity and its loaded list stay alive; the ad manager is released.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(i);
                        KuguoAdsManager.getInstance().recycle(this);
                        return true;
        }
       
        return super.onKeyDown(keyCode, event);
}
	
	@Override
	public  boolean onOptionsItemSelected(MenuItem item){      
        
	    switch(item.getItemId()){      
	    case Menu.FIRST:
	        playSound(1);
	        new AlertDialog.Builder(this).setTitle("关于")
	        .setMessage("健康饮食谱 \n版本:2.1\n支持:support@app.example\n版权所有:张三")
	        .setPositiveButton("确定", new AboutDialogListener(this))
	        .show();
	    	break;
	    case Menu.FIRST+1:        
	    	playSound(1);
	        finish();
	        break;      
	    case Menu.FIRST+2:
	    	// Any positive value turns sound off; otherwise it is set to 1 and the click plays
	    	// after enabling, so the user hears it.
	    	if(settings.soundOption > 0){
	    		settings.soundOption = 0;
	    	}
	    	else{
	    		settings.soundOption = 1;
	    		playSound(1);
	    	}
	    	
	    	settings.saveSoundOption();
	    	updateSoundMenuTitle();
	    default:
	        break;      
	    }      
	    
	    return super.onOptionsItemSelected(item);      
	} 
    @Override
    public void run() {
    	AssetManager asset = this.getAssets();
    	try {
    		// The asset is read only when the native side reports zero items, so an already
    		// initialized library skips InitData.
    		if(GetCount() == 0){
				try (InputStream in = asset.open("food2.datp")) {
					byte[] buf =  new byte[100000];
					int length = in.read(buf, 0, buf.length);
				
					InitData(buf, length);
				}
    		}
    		allItems = new ArrayList();
    		// One 2048-byte buffer serves every call; each result is decoded before the next call
    		// overwrites it.
    		byte[] buf = new byte[2048];
    		for(int i=0;i<GetCount();i++){
    			  HashMap map = new HashMap();
    			  int size = GetName(i,buf,buf.length) ; 
    			  try {
					map.put("ItemText",new String(buf,0,size,"GB2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			  map.put("ItemIndex",i );
    			  
    			  size = GetPinyin(i,buf,buf.length) ; 
    			  try {
					map.put("ItemPingyin",new String(buf,0,size,"GB2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    			  
    			  allItems.add(map);
    		}
    		
    		
    	} catch (IOException e) {
    		super.finish();
    	}
    		
        handler.sendEmptyMessage(0);
    }

}
