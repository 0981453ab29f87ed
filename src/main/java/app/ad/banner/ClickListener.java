package app.ad.banner;

/**
 * The app's click listener: the view's onAdClicked reaches onClick.
 */
public interface ClickListener extends AdClickedListener {
    void onClick();

    @Override
    default void onAdClicked() {
        onClick();
    }
}
