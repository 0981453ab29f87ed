package app.ad.banner;

import android.content.Context;
import android.webkit.WebView;

import com.torbebex.ad.TorbebexBannerAdView;

/**
 * The WebView that shows a banner's ad page.
 */
public class BannerWebView extends WebView {
    public final TorbebexBannerAdView adView;

    public BannerWebView(TorbebexBannerAdView view, Context context) {
        super(context);
        this.adView = view;
    }
}
