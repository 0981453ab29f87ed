package app.galvevex.api;

/**
 * Passed to GalveVexClient, which keeps it as both onComplete and callback.
 */
public interface CompletionListener {
    void onComplete();
}
