package app.ad.banner;

/**
 * Told when a banner ad has been downloaded.
 */
public interface AdLoadedListener {
    void onAdLoaded();
}
