/*
 * Keeps sound and ad-display preferences in the shared preferences file named by
 * MainUI.packageName, and holds the SoundPool for the click sound. Most methods read
 * MainUI.instance, so it must be set first, as MainUI.onCreate does before building this helper.
 * The stored keys hold the sound flag, the ad choice (0 unset, otherwise 1 or 2) and the last
 * saved date as year, month and day ints. checkAdSchedule and pickAdOption together decide the ad
 * choice.
 */
package com.lemon.foodnatuer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SettingsHelper {
	/**
	 * 1 means sound on and 0 off; loadSoundOption defaults it to 1.
	 */
	int soundOption;
	public SoundPool soundPool;
	/**
	 * Maps a sound id to its SoundPool id; only key 1 is filled.
	 */
	HashMap soundIds;
	final int mode = 2;
	final boolean enabled =false;
	public SettingsHelper(){}
	/**
	 * Also caches the app's first signing signature in m_playid. Being offline for dayLimit days
	 * or more since the saved date stores ad choice 2, while being online refreshes the saved
	 * date. With limit 7, a date saved six days ago gives 6, so nothing is stored; at 7, choice 2
	 * is saved.
	 */
	public  void checkAdSchedule(int dayLimit){
		try{
			MainUI.instance.m_playid = MainUI.instance.getPackageManager().getPackageInfo(MainUI.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
		}
		catch(PackageManager.NameNotFoundException e1){
			e1.printStackTrace();
		}

		if(!isNetworkAvailable(MainUI.instance)){
			if(getDaysSinceSaved() >= dayLimit){
				saveAdChoice(2);
			}
		}
		else{ saveCurrentDate();}
	}
	public boolean isSupported() {
		return true;	
	}

	public boolean isNetworkAvailable(Context context) {
		// A null context or no active network gives false.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (null != activeNetworkInfo) {
				return activeNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	public void saveSoundOption(){
		SharedPreferences settings = MainUI.instance.getSharedPreferences(MainUI.packageName,Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
	    //存入数据  
	    editor.putInt("SoundOpened", soundOption);
	    editor.commit();
	}
	public void saveAdChoice(int cmd){
		Log.v("MainUI","SaveDay");
		SharedPreferences settings = MainUI.instance.getSharedPreferences(MainUI.packageName,Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
	    //存入数据  
	    editor.putInt("UserGGOptions", cmd);
	    editor.commit();	
	}
	public boolean isSimReady(Context context) {
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than ready, including absent, gives false.
		if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY){
			return true;
		}
		else
		    return false;
	}	
	public void loadSoundOption(){
		SharedPreferences sharedPreferences = MainUI.instance.getSharedPreferences(MainUI.packageName,Activity.MODE_PRIVATE);
		soundOption = sharedPreferences.getInt("SoundOpened",1);
	}
	
	public void initSoundPool(){
		// Plays up to four streams at once on the music stream.
		soundPool =   new SoundPool(4,  AudioManager.STREAM_MUSIC,   100); 
		
		soundIds =  new HashMap(); 
		// load is asynchronous, so an early play of this id may be silent.
		soundIds.put(1, soundPool.load(MainUI.instance, R.raw.button, 1));
		
	}
	
	 /**
	  * Counts days from smdate to bdate, both "yyyy-MM-dd". Example: day 364 of a 365-day year to
	  * day 2 of the next year gives 2 − 364 + 365 = 3. An earlier bdate gives a negative count.
	  */
	 public static int daysBetween(String smdate,String bdate) throws ParseException  
	    {  
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
	        Date date = sdf.parse(smdate);
	        Date bdate1 = sdf.parse(bdate);

	        Calendar t1 = new GregorianCalendar();   
	        t1.setTime(date);   
	        Calendar t2 = new GregorianCalendar();
	        t2.setTime(bdate1);
	          
	        //得到两个日期相差的天数   
	        int between_day=  t2.get(Calendar.DAY_OF_YEAR)- t1.get(Calendar.DAY_OF_YEAR);   
	  
	        //不同年份时逐年补上天数   
	        int year2 = t2.get(Calendar.YEAR);   
	        // Adds each year's length from smdate's year up to the year before bdate's, with leap
	        // years counted through getActualMaximum.
	        if(t1.get(Calendar.YEAR) < year2) {   
	            t1 = (Calendar) t1.clone();   
	            do{   
	                    int days= t1.getActualMaximum(Calendar.DAY_OF_YEAR);   
	                    between_day+=days;   
	                    t1.add(Calendar.YEAR, 1);   
	            }   
	            while(t1.get(Calendar.YEAR) != year2);   
	        }   
	        else if(t1.get(Calendar.YEAR) > year2) {
	            t1 = (Calendar) t1.clone();
	            // bdate lies in an earlier year: takes away each year's full length, from the year
	            // before smdate's down to bdate's, so the count comes out negative.
	            do{
	                    t1.add(Calendar.YEAR, -1);
	                    between_day-=t1.getActualMaximum(Calendar.DAY_OF_YEAR);
	            }
	            while(t1.get(Calendar.YEAR) != year2);
	        }

	        return between_day;   
	 } 
	public int getDaysSinceSaved(){
		int days = 0;
		SharedPreferences settings = MainUI.instance.getSharedPreferences(MainUI.packageName,Activity.MODE_PRIVATE);
		int mYear = settings.getInt("mYear", 0);		
		// With no saved date yet, today is stored and 0 days is returned.
		if(mYear == 0){
		   saveCurrentDate();
		}
		else{
			// Two-digit month and day match the yyyy-MM-dd pattern; Calendar.MONTH is zero-based,
			// hence the +1 below.
			DecimalFormat df = new DecimalFormat("00");

			 mYear = settings.getInt("mYear", 0);
			 int mMonth = settings.getInt("mMonth", 0);
			 int mDay = settings.getInt("mDay", 0);
			 String savedDate = Integer.toString(mYear)+ "-" +df.format(mMonth) + "-"+df.format(mDay);
			 
			 Calendar now = Calendar.getInstance();  
		        int nYear = now.get(Calendar.YEAR);  
		        int nMonth = now.get(Calendar.MONTH) + 1;  
		        int nDay = now.get(Calendar.DAY_OF_MONTH);  
		     String today = Integer.toString(nYear)+ "-" +df.format(nMonth) + "-"+df.format(nDay);
				
				try {
					 
					// A parse failure is only logged and leaves days at 0.
					days = daysBetween(savedDate, today);
				} catch (android.net.ParseException e1) {
					e1.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				   
		}
		return days;
	}
	/**
	 * Stores today as three ints, read back by getDaysSinceSaved; it is called on startup when
	 * online and on network broadcasts.
	 */
	public void saveCurrentDate(){
		Log.v("MainUI","SaveDay");
		SharedPreferences settings = MainUI.instance.getSharedPreferences(MainUI.packageName,Activity.MODE_PRIVATE);
		Editor editor = settings.edit();
	  //得到当前日历，用来取年月日
	        Calendar now = Calendar.getInstance();  
	        int mYear = now.get(Calendar.YEAR);  
	        int mMonth = now.get(Calendar.MONTH) + 1;  
	        int mDay = now.get(Calendar.DAY_OF_MONTH);  
	    
	    //存入数据  
	    editor.putInt("mYear", mYear);  
	    editor.putInt("mMonth", mMonth);
	    editor.putInt("mDay", mDay);
	    //提交  
	    editor.commit();
	}
	/**
	 * Returns true only for stored choice 1. An unset choice is drawn once: draw runs from 0 to 9,
	 * values 2 to 9 give 2 and 0 or 1 give 1, so about one run in five gets 1. The result is saved
	 * and holds on later launches until checkAdSchedule overwrites it with 2.
	 */
	public boolean pickAdOption(){
		SharedPreferences sSettings = MainUI.instance.getSharedPreferences(MainUI.packageName,Activity.MODE_PRIVATE);
		int adoption = sSettings.getInt("UserGGOptions", 0);			
		if(0 == adoption){
				int draw =(int) ( Math.random() * 10);
				Log.v("GetUserMobWin", Integer.toString(draw));
				if(draw > 1){
					adoption = 2;
				}
				else{adoption = 1;}	
				
				saveAdChoice(adoption);
		}

		return (1 == adoption);
	}
}
