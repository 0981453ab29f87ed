package app.ad.banner;

/**
 * Accepted by TorbebexBannerAdView.setOnAdClosedListener, which does not keep it.
 */
public interface AdClosedListener {
}
