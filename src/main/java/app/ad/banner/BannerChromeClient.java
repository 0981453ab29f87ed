package app.ad.banner;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torbebex.ad.TorbebexBannerAdView;

/**
 * A window the ad page opens is caught by a WebView of its own, whose first link goes to the click
 * listener and the browser.
 */
public class BannerChromeClient extends WebChromeClient {
    public final TorbebexBannerAdView adView;

    public BannerChromeClient(TorbebexBannerAdView view) {
        this.adView = view;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView window = new WebView(view.getContext());
        window.setWebViewClient(new BannerWebViewClient(adView));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        resultMsg.sendToTarget();
        return true;
    }
}
