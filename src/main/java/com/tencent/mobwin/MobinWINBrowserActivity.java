/*
 * In-app browser opened for web ads. PictureManager downloads the toolbar images, and each
 * finished image reaches the handler, which files it in PictureManager's bitmap map under its file
 * name. updateButtons then reapplies every image, so the toolbar fills in as downloads complete.
 * The WebView's page events show and hide the spinning progress image and update which of back and
 * forward are enabled.
 */
package com.tencent.mobwin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tencent.mobwin.ad.PictureManager;
import com.tencent.mobwin.banner.widget.RotatingImageView;
import com.tencent.mobwin.banner.widget.StateImageButton;

/**
 * The in-app browser for ad clicks: shows the url given as the starting intent's data, under a
 * toolbar with back, forward, refresh and quit.
 */
public class MobinWINBrowserActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private LinearLayout toolbar;
    private StateImageButton back;
    private StateImageButton forward;
    private StateImageButton refresh;
    private StateImageButton quit;
    private RotatingImageView progress;

    /** Takes the browser images as they are downloaded. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 17 carries a downloaded image: obj is the Bitmap, possibly null, and the
            // data's "url" holds its address.
            if (msg.what == 17) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    // DENSITY_NONE keeps the bitmap at its pixel size instead of scaling it by
                    // screen density when it is drawn.
                    bitmap.setDensity(Bitmap.DENSITY_NONE);
                }
                // The key is the url's last path segment: a url ending in /back.png gives
                // "back.png", which is the name image() looks up.
                String file = Uri.parse(msg.getData().getString("url")).getLastPathSegment();
                PictureManager.getInstance().getBitmapMap().put(file, bitmap);
                updateButtons();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Downloads start here, but their images reach the handler only after onCreate returns, so
        // the views built below already exist by then.
        PictureManager.initBrowser(this, handler);

        toolbar = new LinearLayout(this);
        // The four buttons share the toolbar width equally (weight 1 each) in the order back,
        // forward, refresh, quit; onClick tells them apart by identity.
        back = addButton();
        forward = addButton();
        refresh = addButton();
        quit = addButton();
        progress = new RotatingImageView(this);
        // Hidden and taking no space until a page starts loading.
        progress.setVisibility(View.GONE);
        toolbar.addView(progress);

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                updateButtons();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the WebView take all the height the toolbar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // Runs before loading, so back and forward start disabled and any images already in the
        // map are applied.
        updateButtons();
        webView.loadUrl(getIntent().getDataString());
    }

    private StateImageButton addButton() {
        StateImageButton button = new StateImageButton(this);
        button.setOnClickListener(this);
        toolbar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private Bitmap image(String name) {
        return (Bitmap) PictureManager.getInstance().getBitmapMap().get(name);
    }

    /**
     * Reapplies every toolbar image from the map on each call; an image not yet downloaded comes
     * back null. Back and forward follow the WebView's history, which is why this also runs after
     * each page finishes.
     */
    private void updateButtons() {
        toolbar.setBackgroundDrawable(new BitmapDrawable(getResources(), image("toolbar_body.png")));
        back.setImages(image("back.png"), image("back_pressed.png"), image("back_disable.png"));
        forward.setImages(image("forward.png"), image("forward_pressed.png"), image("forward_disable.png"));
        refresh.setImages(image("refresh.png"), image("refresh_pressed.png"), null);
        quit.setImages(image("quit.png"), image("quit_pressed.png"), null);
        progress.setImageBitmap(image("process_bar.png"));
        back.setEnabled(webView.canGoBack());
        forward.setEnabled(webView.canGoForward());
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            webView.goBack();
        } else if (v == forward) {
            webView.goForward();
        } else if (v == refresh) {
            webView.reload();
        } else if (v == quit) {
            finish();
        }
    }
}
