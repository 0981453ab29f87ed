package app.ad.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbebex.ad.TorbebexBannerAdView;

/**
 * A link the ad page opens goes to the click listener and the browser, not into the banner.
 */
public class BannerWebViewClient extends WebViewClient {
    public final TorbebexBannerAdView adView;

    public BannerWebViewClient(TorbebexBannerAdView view) {
        this.adView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        TorbebexBannerAdView.openClickUrl(adView, url);
        return true;
    }
}
