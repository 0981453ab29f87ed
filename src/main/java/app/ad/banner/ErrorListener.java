package app.ad.banner;

/**
 * Told when a banner ad fails, with the reason and a message.
 */
public interface ErrorListener {
    void onError(AdDownloadError error, String message);
}
