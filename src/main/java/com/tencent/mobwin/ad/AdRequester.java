/*
 * Builds and sends the ad server's requests. Each public method checks that the network is up,
 * creates one shared UseInfoHelper on first use, fills a request struct with user, app, device and
 * guid data, serializes it and passes it to postRequest with a type code. postRequest encrypts the
 * bytes with AdCrypto, wraps them in a ReqPackTunnel inside a Packet named after the function plus
 * "_enc", and submits an asynchronous Request. decodeResponse undoes the same layers for a reply
 * and picks the response field by that type code: 1 launch, 2 get ad, 3 play report, 4 click, 6
 * activate.
 */
package com.tencent.mobwin.ad;

import MobWin.ADClickInfo;
import MobWin.BannerInfo;
import MobWin.ReqActivateApp;
import MobWin.ReqAppLaunch;
import MobWin.ReqClickAD;
import MobWin.ReqGetAD;
import MobWin.ReqPackTunnel;
import MobWin.ReqReportAdPlayInfo;
import MobWin.ResActivateApp;
import MobWin.ResAppLaunch;
import MobWin.ResClickAD;
import MobWin.ResGetAD;
import MobWin.ResPackTunnel;
import MobWin.ResReportAdPlayInfo;
import MobWin.SettingVersions;

import android.content.Context;
import android.os.Handler;

import com.tencent.mobwin.handler.http.Request;
import com.tencent.mobwin.handler.http.ResponseListener;
import com.tencent.mobwin.util.AdResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final public class AdRequester
{
    /**
     * One response object per type code is reused: decodeResponse refills it on every reply, so a
     * struct it returned is overwritten by the next reply of the same type, and release resets all
     * of them.
     */
    ResAppLaunch appLaunchResponse = new ResAppLaunch();
    ResActivateApp activateAppResponse = new ResActivateApp();
    ResGetAD getAdResponse = new ResGetAD();
    ResReportAdPlayInfo reportAdPlayResponse = new ResReportAdPlayInfo();
    ResClickAD clickAdResponse = new ResClickAD();
    /**
     * Passed to Packet.get as the second argument when decodeResponse reads the "res" entry, whose
     * result is then cast to ResPackTunnel.
     */
    ResPackTunnel packTunnelResponse = new ResPackTunnel();
    ResponseListener sendCallback;
    /**
     * Created from the context of whichever request method runs first and kept afterwards, so
     * later calls reuse that first helper even when they pass a different context.
     */
    private com.tencent.mobwin.ad.data.UseInfoHelper useInfoHelper;
    /**
     * Static and shared by every requester: each postRequest stamps its packet with the current
     * value and then increments it, so ids run 1, 2, 3 across all instances.
     */
    private static int requestSeq = 1;
    
    public AdRequester() {
    	// The callback is given this requester and is attached to every request that postRequest
    	// submits.
    	sendCallback = new AdResponseCallback(this);
    }

    /**
     * Sends a click report with type code 4, but only while BannerAdView's switch is off and the
     * network is available; otherwise nothing is sent.
     */
    public void reportAdClick(final Context context, final String url, final int adId, final int clickType, 
    		final String clickInfo, final BannerInfo bannerInfo, String sid, final Handler callbackHandler) {
    	if ( !BannerAdView.isSwitchOn() && AdResourceUtil.isNetworkAvailable( context ) ) {
    		if ( this.useInfoHelper == null ) {
    			this.useInfoHelper = new com.tencent.mobwin.ad.data.UseInfoHelper( context );
    		}
    		ReqClickAD reqClickAd = new ReqClickAD();
            reqClickAd.setUseInfo( this.useInfoHelper.getUseInfo( context ) );
            reqClickAd.setAppInfo( this.useInfoHelper.getAppInfo( context ) );
            ADClickInfo adClickInfo = new ADClickInfo();
            adClickInfo.setAdId( adId );
            adClickInfo.setClickInfo( clickInfo );
            adClickInfo.setClickType( clickType );

            reqClickAd.setSid( sid );
            reqClickAd.setClickInfo( adClickInfo );
            reqClickAd.bannerInfo = bannerInfo;                                  // banner
            reqClickAd.setDeviceInfo( this.useInfoHelper.getDeviceInfo( context ) );
            reqClickAd.setUuid( BannerAdView.getGuid() );

            AdLog.debug( "level1", "<==Ad Click: UseInfo:" + reqClickAd.getUseInfo() + " AppInfo:" + reqClickAd.getAppInfo() + 
            		" adid:" + reqClickAd.getClickInfo().getAdId() + " bannerInfo: " + reqClickAd.getBannerInfo() + " clickType: " + adClickInfo.getClickType() + 
            		" sid:" + sid + " uuid:" + BannerAdView.getGuid() );
    		postRequest(reqClickAd.toByteArray(), "click", false, url, 4, callbackHandler);
    	}
    }

    /**
     * Reports an app start with type code 1, carrying the caller's config and settings version
     * numbers as a SettingVersions; nothing is sent without network.
     */
    public void reportAppLaunch(final Context context, final String url, final long configVersion, final long settingsVersion, 
    		final Handler callbackHandler) {
    	if ( AdResourceUtil.isNetworkAvailable( context ) ) {
    		if ( this.useInfoHelper == null ) {
    			this.useInfoHelper = new com.tencent.mobwin.ad.data.UseInfoHelper( context );
    		}
    		ReqAppLaunch reqAppLaunch = new ReqAppLaunch();
            reqAppLaunch.setUseInfo( this.useInfoHelper.getUseInfo( context ) );
            reqAppLaunch.setAppInfo( this.useInfoHelper.getAppInfo( context ) );
            reqAppLaunch.setUuid( BannerAdView.getGuid() );
            SettingVersions version = new SettingVersions( configVersion, settingsVersion );
            AdLog.info( "level1", "<==App Start: UseInfo:" + reqAppLaunch.getUseInfo() + " AppInfo:" + reqAppLaunch.getAppInfo() + 
            		" uuid:" + BannerAdView.getGuid() );
            reqAppLaunch.settingVersions = version;
            postRequest(reqAppLaunch.toByteArray(), "appLaunch", false, url, 1, callbackHandler);
    	}
    }

    /**
     * Asks for an ad with type code 2; the caller's SettingVersions and BannerInfo are attached as
     * given, while screen and network info are read fresh from ReportSender on each call.
     */
    public void requestAd(final Context context, final String url, final BannerInfo bannerInfo, final SettingVersions version, 
    		final Handler callbackHandler) {
    	if ( AdResourceUtil.isNetworkAvailable( context ) ) {
    		if ( this.useInfoHelper == null ) {
    			this.useInfoHelper = new com.tencent.mobwin.ad.data.UseInfoHelper( context );
    		}
    		ReqGetAD reqGetAd = new ReqGetAD();
            reqGetAd.setUseInfo( this.useInfoHelper.getUseInfo( context ) );
            reqGetAd.setAppInfo( this.useInfoHelper.getAppInfo( context ) );
            reqGetAd.setSettingVersions( version );
            reqGetAd.setAdSize( 2 );
            reqGetAd.setAdType( 1 );
            reqGetAd.setScreenInfo( com.tencent.mobwin.ad.data.ReportSender.getScreenInfo(context) );
            reqGetAd.setNetworkInfo( com.tencent.mobwin.ad.data.ReportSender.getNetworkInfo(context) );
            reqGetAd.setDeviceInfo( this.useInfoHelper.getDeviceInfo( context ) );
            reqGetAd.bannerInfo = bannerInfo;
            reqGetAd.setUuid( BannerAdView.getGuid() );

            AdLog.info( "level1", "<==Get Ad: UseInfo:" + reqGetAd.getUseInfo() + " AppInfo:" + reqGetAd.getAppInfo() + " bannerInfo:" + reqGetAd.getBannerInfo() );
            postRequest(reqGetAd.toByteArray(), "get_ad", false, url, 2, callbackHandler);
    	}
    }

    /**
     * Reports activation with type code 6, carrying only user info, app info and the guid.
     */
    public void reportActivateApp(final Context context, final String url, final Handler callbackHandler) {
    	if ( AdResourceUtil.isNetworkAvailable( context ) ) {
    		if ( this.useInfoHelper == null ) {
    			this.useInfoHelper = new com.tencent.mobwin.ad.data.UseInfoHelper( context );
    		}
    		ReqActivateApp reqActivateApp = new ReqActivateApp();
            reqActivateApp.setUseInfo( this.useInfoHelper.getUseInfo( context ) );
            reqActivateApp.setAppInfo( this.useInfoHelper.getAppInfo( context ) );
            reqActivateApp.setUuid( BannerAdView.getGuid() );
            AdLog.info( "level1", "<==Ad Activate: uuid:" + BannerAdView.getGuid() );
            postRequest(reqActivateApp.toByteArray(), "activateApp", false, url, 6, callbackHandler);
    	}
    }

    /**
     * Unlike the other requests this bypasses postRequest: no body, encryption, packet or
     * link-mode rewriting, just the given url with type code 5. The reply goes to a
     * SilentRequestCallback holding the context, respType and handler; PictureManager passes
     * respType 2 for browser images and 3 for banner images.
     */
    public void requestAdSilently(final Context context, final String url, final Handler callbackHandler, final int respType) {
    	if ( AdResourceUtil.isNetworkAvailable( context ) ) {
    		Request request = new Request(url, false, 5,null, new SilentRequestCallback(this, context, respType, callbackHandler), callbackHandler);
    		Request.submit(request);
    	}
    }
    
    /**
     * Sends a play report with type code 3 only when the switch is off, the network is up, and
     * either the reporter's adId or state is nonzero; adId 0 with state 0 sends nothing.
     */
    public void reportPlayData( final Context context, final String url, final com.tencent.mobwin.ad.data.AdPlayReporter adPlayReport, 
    		final int state, final BannerInfo bannerInfo, final Handler callbackHandler ) {
    	if ( !BannerAdView.isSwitchOn() && AdResourceUtil.isNetworkAvailable( context ) ) {
	    	if ( adPlayReport.adId != 0 || state != 0 ) {
	    		if ( this.useInfoHelper == null ) {
	    			this.useInfoHelper = new com.tencent.mobwin.ad.data.UseInfoHelper( context );
	    		}
	    		ReqReportAdPlayInfo reqPlayInfo = new ReqReportAdPlayInfo();
	            reqPlayInfo.setUseInfo( this.useInfoHelper.getUseInfo( context ) );
	            reqPlayInfo.setAppInfo( this.useInfoHelper.getAppInfo( context ) );
	            reqPlayInfo.state = state;
	            // Integer division truncates, e.g. a displayTime of 2999 ms gives a duration of 2.
	            reqPlayInfo.duration = (int)( (adPlayReport.displayTime / 1000) );   // 状态时间间隔（以秒为的单位）
	            reqPlayInfo.extraInfo = adPlayReport.extra;
	            reqPlayInfo.adId = adPlayReport.adId;                           // ad参数
	            reqPlayInfo.bannerInfo = bannerInfo;                    	 			 // banner参数
	            reqPlayInfo.resultCode = adPlayReport.errorCode;
	            reqPlayInfo.sid = adPlayReport.sid;
	            reqPlayInfo.playId = adPlayReport.playId;
	            reqPlayInfo.setUuid( BannerAdView.getGuid() );
	            // bannerInfo must not be null here, because this log line calls toString on it
	            // before the request is built further.
	            AdLog.verbose( "level1", "<==Ad Play:sid = " + reqPlayInfo.sid + " UseInfo:" + reqPlayInfo.getUseInfo() + " AppInfo:" + reqPlayInfo.getAppInfo() + 
	            		"ad_id:" + reqPlayInfo.getAdId() + "banner_info:" + reqPlayInfo.getBannerInfo().toString() + " resultCode:" + reqPlayInfo.resultCode + 
	            		" uuid:" + BannerAdView.getGuid() );
	            // The report time is the device clock at send time, formatted in the default time
	            // zone.
	            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            reqPlayInfo.reportTime = s.format( new Date(System.currentTimeMillis()) );
	            postRequest(reqPlayInfo.toByteArray(), "reportAdPlayInfo", false, url, 3, callbackHandler);
	    	}
    	}
    }

    /**
     * Reads to the end one byte at a time and returns every byte; a null stream or an exception
     * while reading yields null rather than a partial array. The input stream is left open for the
     * caller.
     */
    static byte[] readStream(InputStream in)
    {
        byte[] content = null;
        if (in != null)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try
            {
                int ch = 0;
                while ((ch = in.read()) != -1)
                {
                    bos.write(ch);
                }
                content = bos.toByteArray();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    bos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
    
    void postRequest(byte[] data, String uri, boolean isSaas,
            String url, int type, Handler callbackHandler) {

        String reqSuri = uri + "_enc";  // 请求通道的标示符（此为加密通道）
        com.wire.packet.core.Packet encoder = new com.wire.packet.core.Packet();
        encoder.setEncoding("UTF-8");
        encoder.setRequestId(requestSeq++);  // 包序号
        encoder.setServantName("mobilewin");
        encoder.setFunctionName(reqSuri);


        // Code 0 marks an encrypted payload; when AdCrypto gives null or empty bytes, the tunnel
        // is still sent with code -1 and that null or empty payload.
        int codecType = 0;
        byte[] sendData = AdCrypto.encrypt(data);
        if (sendData == null || sendData.length == 0) {
            codecType = -1;
        }

        ReqPackTunnel postData = new ReqPackTunnel();
        postData.setPlatform("Android");
        postData.setVersion(BannerAdView.getVersion());
        postData.setData(sendData);
        postData.setCodecType((byte) codecType);

        encoder.put("req", postData);
        byte[] sendDataPost = encoder.encode();
        url = this.buildLinkUrl(url, reqSuri);

        Request request = new Request(url, true, type,sendDataPost, sendCallback,
                callbackHandler);
        Request.submit(request);
    }

    /**
     * Returns null for null data, a failed decryption, or a type code without a response field,
     * such as 5; otherwise it refills and returns the shared field for that type, so callers must
     * finish with it before the next reply of that type is decoded.
     */
    com.wire.struct.core.Struct decodeResponse(byte[] data, int type) {
        if (data == null) {
            return null;
        }

        com.wire.packet.core.Packet decoder = new com.wire.packet.core.Packet();
        decoder.setEncoding("UTF-8");
        decoder.decode(data);
        byte[] decryptedData = AdCrypto.decrypt(((ResPackTunnel) decoder.get("res", packTunnelResponse)).getData());
        if (decryptedData == null) {
            AdLog.info("LinkData","Decrypting data is error!");
            return null;
        }

        com.wire.struct.core.Struct rsp;
        switch (type) {
            case 1:     // 开机响应信息
                rsp = appLaunchResponse;
                appLaunchResponse.readFrom(new com.wire.struct.core.StructInputStream(decryptedData));
                break;
            case 2:     // 获取广告
                rsp = getAdResponse;
                getAdResponse.readFrom(new com.wire.struct.core.StructInputStream(decryptedData));
                break;
            case 3:     // 报告广告报告
                rsp = reportAdPlayResponse;
                reportAdPlayResponse.readFrom(new com.wire.struct.core.StructInputStream(decryptedData));
                break;
            case 4:     // 报告广告点击
                rsp = clickAdResponse;
                clickAdResponse.readFrom(new com.wire.struct.core.StructInputStream(decryptedData));
                break;
            case 6:
                rsp = activateAppResponse;
                activateAppResponse.readFrom(new com.wire.struct.core.StructInputStream(decryptedData));
                break;
            default:
                rsp = null;
                break;
        }
        
        return rsp;
    }

    /**
     * Mode 1 appends the app id and guid as query parameters, giving base + "click_enc?akey=" +
     * app id + "&id=" + guid; mode 0 and any other mode give base + "click_enc" alone.
     */
    private String buildLinkUrl(String url, String uri)
    {
    	String linkUrl = null;
    	
    	switch ( com.tencent.mobwin.ad.data.AdConfig.getLinkMode() )
    	{
    	    case 0:
    	        linkUrl = url + uri;
	    	    break;
	    	case 1:
	    	    linkUrl = url + uri + "?akey=" + BannerAdView.getAppId() + "&id=" + BannerAdView.getGuid();
	    	    break;
	    	default:
	    	    linkUrl = url + uri;
	    	    break;
    	}

    	AdLog.info( "LinkData", " LINK url: " + linkUrl );
        return linkUrl;
    }
    
    /**
     * Resets each reused response struct; PictureManager calls this when it drops its requester.
     */
    public void release()
    {
        this.activateAppResponse.reset();
        this.appLaunchResponse.reset();
        this.getAdResponse.reset();
        this.reportAdPlayResponse.reset();
        this.clickAdResponse.reset();
        this.packTunnelResponse.reset();
    }

    static final int[] keyPartA = {0, 0, 0, 0};
    private static final int[] keyPartB = {0, 0, 0, 0};
    
    static int[] getKeyPartB() {
    	return new int[]{0, 0, 0, 0};
    }
}
