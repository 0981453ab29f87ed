package app.ad.banner;

import com.torbebex.ad.TorbebexBannerAdView;

/**
 * The object that the ad page reaches as tpmn_android.
 */
public class BannerJsBridge {
    public final TorbebexBannerAdView adView;

    public BannerJsBridge(TorbebexBannerAdView view) {
        this.adView = view;
    }
}
