/*
 * Downloads an APK and installs it. startDownload only builds and starts a DownloadThread with the
 * ad, banner and requester data. downloadAndInstall streams the file into the storage directory
 * from AdCacheUtil while showing an ongoing notification with progress in percent. Once the whole
 * file has arrived, it opens the system install screen, cancels the notification and hands the
 * file path to ApkInstaller with the handler, banner bundle and requester. Any exception replaces
 * the progress with a failure notification under the same id.
 */
package com.tencent.mobwin.ad;

import MobWin.ADInfo;
import MobWin.BannerInfo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class ApkDownloader
{
	
    public static void startDownload( Context context, Handler messageHandler, AdRequester adRequester, 
    		String url, BannerInfo bannerInfo, ADInfo adInfo ) {
        DownloadThread download = new DownloadThread(adInfo, adRequester, url, bannerInfo, context, messageHandler);
        download.start();
    }

    /**
     * Blocks on network and file I/O, so it must run off the main thread. When external storage is
     * not mounted, nothing is downloaded and no notification appears.
     */
    static void downloadAndInstall( Context context, String downloadUrl, int notifyId, Handler messageHandler, 
    		Bundle bannerInfo, AdRequester adRequester ){
        FileOutputStream fileoutputstream=null;
        InputStream is = null;
        BufferedInputStream bis=null;
        File file = null;
        NotificationManager notificationManager = null;
        String apkPath;
        String fileName = "";
        try {
            Notification notification = new Notification(android.R.drawable.stat_sys_download, "正在下载", 
        				System.currentTimeMillis());
        		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		    URL url = new URL(downloadUrl);
        			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                // Only connecting is limited to 5000 ms; reading uses the connection's default
                // timeout.
                conn.setConnectTimeout(5000);
                 // The name runs from the last slash to the last "apk"; none after the slash leaves it empty.
                 int nameStart = downloadUrl.lastIndexOf('/')+1;
                 // For example, a URL path ending "/dl/game.apk?x=1" gives "game.apk"; one ending
                 // "/" gives an empty name, which is replaced by a random UUID plus ".apk".
                 fileName = downloadUrl.substring(nameStart, 
                         Math.max(nameStart, downloadUrl.lastIndexOf("apk") + 3));
                 if(fileName == null || "".equals(fileName.trim())) {
                     fileName = UUID.randomUUID()+".apk";
                 } 
          	     // getContentLength returns -1 when the server sends no length, which the progress
          	     // and completion checks below treat as unknown.
          	     long fileLength=conn.getContentLength();
          	     is = conn.getInputStream();
          	     // An existing file with the same name is overwritten, because FileOutputStream
          	     // truncates by default.
          	     file = new File(AdCacheUtil.getStorageDir(context, "/Tencent/MobWIN/"), fileName);
          	     fileoutputstream = new FileOutputStream(file);
          	     bis = new BufferedInputStream(is);
          	     byte[] buffer= new byte[1024];
          	     int len;
          	     int total=0;
          	     int totalReport = 0;
          	     notificationManager = (NotificationManager) 
          	     	context.getSystemService(Context.NOTIFICATION_SERVICE);
          	     Intent intent = new Intent();
            	     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	     intent.setAction(Intent.ACTION_VIEW);
            	     intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                 // Opens the downloaded file with the package installer; it is attached only to
                 // the completion notification.
                 PendingIntent installIntent = PendingIntent.getActivity(context, 0, intent, 
                		 PendingIntent.FLAG_UPDATE_CURRENT);
                 Intent openApk = new Intent();
	             openApk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	             // Tapping the progress notification fires this empty intent.
	             PendingIntent progressIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
	            		 openApk, PendingIntent.FLAG_UPDATE_CURRENT);
          	     while((len=bis.read(buffer))!=-1){
                    fileoutputstream.write(buffer, 0, len);
                    total+=len;
                    // An unknown length (-1, or 0) gives no percentage to show.
                    if ( fileLength > 0 && ( ( totalReport == 0 ) || ( (int)( ( total * 100L / fileLength ) - 10 ) >= totalReport ) ) ) {
                    		// Progress moves in steps of ten. With fileLength 1000, the first
                    		// chunk always reports and sets the step to 10; the next update needs
                    		// total*100/fileLength - 10 >= 10, i.e. 20%. A large jump raises the
                    		// step by only 10 per chunk, so updates then come on consecutive
                    		// chunks until they catch up.
                    		totalReport += 10;                                 
                    		notification.setLatestEventInfo(context.getApplicationContext(),fileName, 
                    				"正在下载    "+total*100L/fileLength+"%",progressIntent);
                    		notificationManager.notify(notifyId,notification);
                    }
          	     } 
                // The stream has ended: with an unknown length (-1, or 0) what came is the whole file.
                if(total==fileLength || fileLength <= 0){
                		notification.setLatestEventInfo(context.getApplicationContext(),fileName, 
                				"下载完成", installIntent);
                		notificationManager.notify(notifyId,notification);
                		Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                    // It is started from the application context, which is why the intent needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    context.getApplicationContext().startActivity(intent1);
                    notificationManager.cancel(notifyId);
                    // For example, a file at /mnt/sdcard/x/a.apk gives /mnt/sdcard/x/a.apk, cut
                    // from its file URI.
                    String apkUrl = Uri.fromFile(file).toString();
                    // Outside /mnt/ the file's own path is kept.
                    apkPath = apkUrl.indexOf("/mnt/") < 0 ? file.getPath() : apkUrl.substring(apkUrl.indexOf("/mnt/"));
                    ApkInstaller apkInstaller = new ApkInstaller();
                    apkInstaller.install(context, messageHandler, apkPath, bannerInfo, adRequester);
                }
          	     // This point is also reached when the stream ended short of a known length; then
          	     // no completion notice or install happened, and the ongoing progress notification
          	     // remains.
          	     fileoutputstream.close();
          	     bis.close();
          	     is.close();
        		}
        } catch (Exception e) {
        	    // The failure notice reuses notifyId so it replaces the progress one; fileName is
        	    // still empty if the failure came before the name was worked out.
        	    try {
        	    	    Notification notification = new Notification(android.R.drawable.stat_sys_download, "下载失败", 
	    			    System.currentTimeMillis());
        	    	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	        	    Intent downloadIntent = new Intent(); 
	        	    PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
	        	    		downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
	        	    notification.setLatestEventInfo(context.getApplicationContext() , 
	        	    		fileName, "下载失败", contentIntent); 
	        	    
	        	    // The manager is null when the failure came before it was fetched, for example
	        	    // on a bad URL or a failed connection.
	        	    if(notificationManager==null){
	        	         notificationManager = (NotificationManager) 
	        	         	context.getSystemService(Context.NOTIFICATION_SERVICE);
	        	    }
	        	    notificationManager.notify(notifyId,notification); 
        	    } catch (Exception e2) {
        	    	    e2.printStackTrace();
        	    }
          	e.printStackTrace();
        } finally {
        	    // Closes what a failure left open; after a download both are closed already.
        	    try {
        	    	    if (fileoutputstream != null) fileoutputstream.close();
        	    	    if (is != null) is.close();
        	    } catch (Exception e3) {
        	    	    e3.printStackTrace();
        	    }
        }            
    }
}
