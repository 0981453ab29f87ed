package app.ad.banner;

/**
 * The app's load listener: the view's onAdLoaded reaches onLoad.
 */
public interface LoadListener extends AdLoadedListener {
    void onLoad();

    @Override
    default void onAdLoaded() {
        onLoad();
    }
}
