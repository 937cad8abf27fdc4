/*
 * Keeps a process-wide cache of the embedded browser and banner images, keyed by file name. A
 * lookup tries the map, then decodes the locally cached bytes that AdCacheUtil stores under a key
 * derived from the image URL, and otherwise sends a silent request through an AdRequester with the
 * stored handler. URL prefixes come from AdConfig, which is loaded from the stored context when
 * either prefix is missing, so initPictureManager or initBrowser must run first. releaseInstance
 * drops the context, the bitmaps and the requester but keeps the instance.
 */
package com.tencent.mobwin.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.tencent.mobwin.util.AdResourceUtil;

import java.util.HashMap;

public class PictureManager
{
    private static PictureManager instance = null;
    private static Object instanceLock = new Object();
    private Context context;
    /**
     * Stays 0 when setContext receives a null activity, because the metrics are then never filled.
     */
    private int densityDpi = 0;             // 屏幕DPI
    private String embedBrowserResUrl;       // 广告浏览器资源地址的配置语句
    private String bannerResUrl;       // banner图片资源地址的配置语句

    /**
     * Keys are bare file names such as "back.png", not URLs, so a browser file and a banner file
     * with the same name would share one entry.
     */
    private HashMap bitmapMap = new HashMap();      // 存放已经加载的位图

     /**
      * Type 0 files, fetched under AdConfig's browser resource URL.
      */
     public static final String[] embedBrowserResFile = {//内置浏览器资源文件
         "back.png",//后退
         "back_disable.png",//后退
         "back_pressed.png",//后退
         "forward.png",//前进
         "forward_disable.png",//前进
         "forward_pressed.png",//前进
         "jumpout.png",
         "jumpout_pressed.png",
         "quit.png",//退出
         "quit_pressed.png",//退出
         "refresh.png",//刷新
         "refresh_pressed.png",//刷新
         "close_album.png",//画廊的关闭按钮
         "close_album_pressed.png",//画廊的关闭按钮
         "toolbar_body.png",//关翻页工具栏的背景图
         "toolbar_body_pressed.png",//关翻页工具栏的背景图
         "toolbar_header.png",//关翻页工具栏的前导
         "divideline.png",//分割线
         "process_bar.png"};//进度条

     /**
      * Type 1 files, fetched under AdConfig's banner resource URL.
      */
     public static final String[] embedBannerResFile = {
         "banner_frame.png",//banner广告的统一背景
         "button.png",
         "button_pressed.png",
         "mobwinLogo.png"};

    /**
     * Created on the first download and released by clearState.
     */
    private AdRequester downloader = null;

    private Handler handler = null;
    
    private PictureManager()
    {

    }

    public static PictureManager getInstance()
    {
        if (instance == null) {
            synchronized (instanceLock) {
                    instance = new PictureManager();
            }
        }
        return instance;
    }

    /**
     * Stores the context and handler first, because buildResUrl and the downloads read them; it
     * then loads both image sets, whereas initBrowser loads only the browser set.
     */
    public static void initPictureManager(Activity context, Handler handler) {
        getInstance().setContext(context, handler);
        getInstance().loadAllBitmaps();
    }
    
    public static void initBrowser(Activity context, Handler handler) {
    	getInstance().setContext(context, handler);
    	PictureManager.getInstance().loadBrowserBitmaps();
    }
    
    private void setContext(Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
        	context.getWindowManager().getDefaultDisplay().getMetrics( dm );
        }
        this.densityDpi = dm.densityDpi;
    }


    /**
     * Returns null when there are no cached bytes under the URL's cache key or they fail to
     * decode. DENSITY_NONE makes the bitmap draw at its pixel size without density scaling.
     */
    private Bitmap decodeLocalBitmap(String url) {
        Bitmap bitmap = null;
        String fileName = AdResourceUtil.toCacheKey(url);
        byte[] imageData = AdCacheUtil.read(
                fileName, context);

        AdLog.info("PictureManager", "getLocalImage" + fileName);

        try {
            if ( imageData != null ) {
                bitmap = BitmapFactory.decodeByteArray(imageData,
                        0, imageData.length);
                if(bitmap != null){
                    bitmap.setDensity( Bitmap.DENSITY_NONE );
                }
            }
        } catch (Exception x) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Type 0 becomes respType 2 and type 1 becomes respType 3; other types send nothing. No bitmap
     * is returned here; any reply goes to the SilentRequestCallback with the stored handler.
     */
    private void downloadBitmap(String url, int type) {
        AdLog.info("PictureManager", "downloadBitmap" + url);
        if ( this.downloader == null ) {
        		this.downloader = new AdRequester();
        }
        if ( type == 0 ) {
        		this.downloader.requestAdSilently( context, url, handler, 2 );
        } else if ( type == 1 ) {
        		this.downloader.requestAdSilently( context, url, handler, 3 );
        }
    }

    /**
     * Does nothing before the first getInstance; the cleared instance stays and is filled again by
     * the next init.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.clearState();
        }
    }

    private void clearState() {
        context = null;
        bitmapMap.clear();  // 存放已经加载的位图
        if ( this.downloader != null ) {
        	this.downloader.release();
        }
        this.downloader = null;
    }

    /**
     * A map miss that is also missing locally starts a download and returns null, so callers must
     * handle null and ask again later. Each such miss sends a new request, e.g. two calls before
     * the image is cached send two.
     */
    public Bitmap getBitmap(String fileName,int type) {
        Bitmap bitmap = (Bitmap) PictureManager.getInstance()
                .bitmapMap.get(fileName);
        if (bitmap == null ) {
            String url = buildResUrl( fileName, type );
            // An unknown type gives a null URL, which only logs an error and returns null.
            if ( url != null && !url.equals( "" ) ) {
                bitmap = decodeLocalBitmap(url );
                if (bitmap == null) {
                    this.downloadBitmap(url, type);
                } else {
                    PictureManager.getInstance().bitmapMap.put(fileName, bitmap);
                }
            } else {
                AdLog.error( "PictureManager", "没有获取到图片地址" );
            }
        }
        return bitmap;
    }
 

     /**
      * Stores every browser file found locally and requests the rest. Unlike getBitmap it skips
      * the map check, so a repeat call decodes again and replaces entries.
      */
     public void loadBrowserBitmaps(){     	
         for(int i=0; i< embedBrowserResFile.length; i++){
         	String url = buildResUrl( embedBrowserResFile[i], 0 );
         	
            AdLog.info( "PictureManager", "initBrowserBitmaps: " + url );
            	
            Bitmap bitmap = decodeLocalBitmap(url );

            if (bitmap != null) {

                PictureManager.getInstance().bitmapMap.put(embedBrowserResFile[i], bitmap);

            } else {
                downloadBitmap(url, 0);
            }
          }
        }


     /**
      * The same as loadBrowserBitmaps, but for the banner files under the banner URL prefix.
      */
     public void loadBannerBitmaps(){
         for(int i=0; i< embedBannerResFile.length; i++){

         	String url = buildResUrl( embedBannerResFile[i], 1 );
         	
            AdLog.info( "PictureManager", "initBannerBitmaps: " + url );
            	
            Bitmap bitmap = decodeLocalBitmap(url );

            if (bitmap != null) {

                PictureManager.getInstance().bitmapMap.put(embedBannerResFile[i], bitmap);

            } else {
                downloadBitmap(url, 1);
            }
          }
        }

     public void loadAllBitmaps() {         // 加载所有位图
         this.loadBrowserBitmaps();
         this.loadBannerBitmaps();
     }
     
     /**
      * Rereads both prefixes from AdConfig on every call and loads a fresh AdConfig from the
      * stored context when either is null. The result is the prefix plus the file name; a prefix
      * still null after loading becomes the text "null" in front of the name.
      */
     private String buildResUrl( String resFile, int type ) {
    	 this.embedBrowserResUrl = com.tencent.mobwin.ad.data.AdConfig.getBrowserResUrl();
     	 this.bannerResUrl = com.tencent.mobwin.ad.data.AdConfig.getBannerResUrl();
     	 if ( this.embedBrowserResUrl == null || this.bannerResUrl == null ) {
     		 com.tencent.mobwin.ad.data.AdConfig adconfig = new com.tencent.mobwin.ad.data.AdConfig();
             adconfig.load(context);
        	 this.embedBrowserResUrl = com.tencent.mobwin.ad.data.AdConfig.getBrowserResUrl();
         	 this.bannerResUrl = com.tencent.mobwin.ad.data.AdConfig.getBannerResUrl();
     	 }
     	 
     	 String sendUrl = null;
     	 
     	 if(type == 0) {
     		 sendUrl = this.embedBrowserResUrl + resFile;
     		 AdLog.info( "PictureManager", "embedBrowserResUrl" + this.embedBrowserResUrl );
     	 }
     	 else if(type == 1) {
     		 sendUrl = this.bannerResUrl + resFile;
     		 AdLog.info( "PictureManager", "bannerResUrl" + this.bannerResUrl );
     	 }
     	 else {
     		sendUrl = null;
 			AdLog.error( "PictureManager", "图片资源获取地址出错！" );
     	 }
     	 
     	 return sendUrl;
     }
     
     /**
      * Recreates the map if it is null. The live map is returned, so changes made by callers
      * change the cache itself.
      */
     public HashMap getBitmapMap() {
    	 if ( this.bitmapMap == null ) {
    		 this.bitmapMap = new HashMap();
    	 }
    	 return this.bitmapMap;
     }

 
}
