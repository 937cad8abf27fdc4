/*
 * Clicks banner ads from the test ad server and checks what each kind does: a web ad opens
 * MobinWINBrowserActivity and its toolbar, a download ad saves an APK to external storage and
 * starts its install, and a call ad opens the dialer. With clicks switched off, nothing is
 * reported. click sets the server's next ad before the banner starts, clicks what is shown and
 * returns the server's ADInfo. assertClickReported matches that ADInfo against the click the
 * server received, once the app has stored the clicked id in its mobwin preferences. setUp must
 * point external storage at mnt/sdcard and start the server before any click, and tearDown stops
 * it.
 */
package com.lemon.foodnatuer;

import static com.lemon.foodnatuer.BannerAdsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import MobWin.ADInfo;
import MobWin.ReqClickAD;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.mobwin.MobinWINBrowserActivity;
import com.tencent.mobwin.ad.AdCacheUtil;
import com.tencent.mobwin.ad.AdServer;
import com.tencent.mobwin.ad.BannerAdView;
import com.tencent.mobwin.ad.PictureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Clicks on shown ads, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BannerClickTest {
    /**
     * The banner writes to this preferences file; the tests poll it for clickedAdId and for the
     * key APK_ plus the ad id, which holds a downloaded file's path.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences mobwin = app.getSharedPreferences("mobwin", Context.MODE_PRIVATE);
    private Path storage;

    /** The device's external storage lies under a folder named mnt. */
    @Before
    public void setUp() throws Exception {
        // With default root R the storage becomes R/mnt/sdcard; the first download test expects
        // the saved path to read /mnt/sdcard/Tencent/MobWIN/app.apk while the file itself lies
        // under this folder.
        storage = Environment.getExternalStorageDirectory().toPath().resolve("mnt/sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the stand-in's ad at index, clicks it, and returns it. */
    private ADInfo click(int index) {
        // Set before the banner starts, so the ad it shows is the one at this index.
        server.next = index;
        BannerAdView banner = startBanner();
        assertNotNull(shownAd(banner, null));
        // performClick is true only when a click listener handled the click, so this fails if the
        // shown ad takes no clicks.
        assertTrue(banner.performClick());
        // The server's own ADInfo, which later asserts compare ids and URLs against; the tests use
        // index 4 for a web ad, 5 for a download and 6 for a call.
        return server.ads.get(index);
    }

    /** The click reached the stand-in with the ad's id and that click type, and its answer recorded the ad. */
    private void assertClickReported(ADInfo ad, int clickType) {
        // The report goes out asynchronously, so wait until the app has stored this ad's id as a
        // string before reading the server's click list; reading it sooner could find it empty.
        assertTrue(waitFor(() -> String.valueOf(ad.adId).equals(mobwin.getString("clickedAdId", null))));
        ReqClickAD report = (ReqClickAD) server.received("click").get(0);
        assertEquals(ad.adId, report.clickInfo.adId);
        assertEquals(clickType, report.clickInfo.clickType);
    }

    private static MobinWINBrowserActivity browser(Intent intent) {
        return Robolectric.buildActivity(MobinWINBrowserActivity.class, intent).setup().get();
    }

    private static Bitmap image(ImageView button) {
        // Null while no image is set, which lets waitFor poll for it; getCurrent gives the
        // drawable for the current state when the button holds a state list, and the drawable
        // itself otherwise.
        return button.getDrawable() == null ? null : ((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap();
    }

    @Test
    public void webAdOpensTheBrowserWhoseToolbarWorksWithImagesFromTheServerThenTheCache() throws Exception {
        ADInfo ad = click(4);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MobinWINBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertClickReported(ad, 0);

        // The launch fetched the toolbar images already: drop them, so that the browser fetches its own.
        assertTrue(waitFor(() -> PictureManager.getInstance().getBitmapMap().keySet()
                .containsAll(Arrays.asList(PictureManager.embedBrowserResFile))));
        // Deleting the cached files and releasing the PictureManager singleton leaves neither a
        // disk copy nor a memory copy, so the browser must fetch the images itself.
        for (String file : PictureManager.embedBrowserResFile) {
            AdCacheUtil.delete(file, app);
        }
        PictureManager.releaseInstance();
        MobinWINBrowserActivity browser = browser(intent);
        WebView web = find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals(ad.clickUrl, shadowOf(web).getLastLoadedUrl());
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(0);
        ImageView back = (ImageView) toolbar.getChildAt(0), forward = (ImageView) toolbar.getChildAt(1);
        assertTrue(waitFor(() -> image(back) != null && image((ImageView) toolbar.getChildAt(3)) != null));
        // Two fetches of quit.png: one during the launch, one by the browser after the cache was
        // emptied.
        assertEquals(2, server.fetched("quit.png"));

        // History is pushed by hand and onPageFinished called directly so the browser sets its
        // buttons from it; with two entries back is enabled, and after going back forward is.
        shadowOf(web).pushEntryToHistory(ad.clickUrl);
        shadowOf(web).pushEntryToHistory(AdServer.HOST + "next.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(ad.clickUrl, web.getUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(AdServer.HOST + "next.html", web.getUrl());
        toolbar.getChildAt(2).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        toolbar.getChildAt(3).performClick();
        assertTrue(browser.isFinishing());

        // Only the memory copy is released this time, so the second browser must find quit.png in
        // the disk cache and the fetch count stays at 2.
        PictureManager.releaseInstance();
        ViewGroup again = (ViewGroup) ((ViewGroup) find(browser(intent).getWindow().getDecorView(), WebView.class)
                .getParent()).getChildAt(0);
        assertNotNull(image((ImageView) again.getChildAt(3)));
        assertEquals(2, server.fetched("quit.png"));
    }

    @Test
    public void downloadAdSavesTheApkUnderMntAndStartsItsInstall() throws Exception {
        ADInfo ad = click(5);
        assertClickReported(ad, 2);
        File apk = storage.resolve("Tencent/MobWIN/app.apk").toFile();
        assertTrue(waitFor(() -> mobwin.contains("APK_" + ad.adId)));
        assertEquals("/mnt/sdcard/Tencent/MobWIN/app.apk", mobwin.getString("APK_" + ad.adId, null));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Nothing is left under the ad's id: "done" is cleared once the install starts, a failure would stay.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ad.adId));
    }

    @Test
    public void downloadWithNoApkInItsNameNorALengthIsSavedOutsideMntAndInstalled() throws Exception {
        // Two levels up from R/mnt/sdcard is R, so storage becomes R/sdcard, a path with no mnt in
        // it.
        storage = storage.getParent().getParent().resolve("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Chunked responses carry no length, and the URL ending in download has no .apk in it, yet
        // the app must still save a .apk file in Tencent/MobWIN.
        server.chunked = true;
        server.ads.get(5).clickUrl = AdServer.HOST + "files/download";
        ADInfo ad = click(5);
        assertTrue(waitFor(() -> mobwin.contains("APK_" + ad.adId)));
        File apk = new File(mobwin.getString("APK_" + ad.adId, null));
        assertEquals(storage.resolve("Tencent/MobWIN").toFile(), apk.getParentFile());
        assertTrue(apk.getName().endsWith(".apk"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ad.adId));
    }

    @Test
    public void callAdIsReportedThenDialed() throws Exception {
        ADInfo ad = click(6);
        assertClickReported(ad, 1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is tel: followed by the ad's clickUrl, so for a call ad clickUrl holds the
        // number.
        assertEquals(Uri.parse("tel:" + ad.clickUrl), dial.getData());
    }

    @Test
    public void switchOnSendsNoClickReportButTheAdStillActs() throws Exception {
        // Setting switchValue to 0 in the server's app settings is what the test name calls switch
        // on: clicks go unreported, but the ad still opens its URL.
        server.settings.switchValue = 0;
        ADInfo ad = click(4);
        assertEquals(ad.clickUrl, shadowOf(app).getNextStartedActivity().getDataString());
        // Waited out before checking, so an empty list does not just mean a report still in
        // flight.
        settle();
        assertTrue(server.received("click").isEmpty());
    }
}
