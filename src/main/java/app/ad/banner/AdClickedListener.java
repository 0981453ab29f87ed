package app.ad.banner;

/**
 * Told when the user opens the banner's link.
 */
public interface AdClickedListener {
    void onAdClicked();
}
