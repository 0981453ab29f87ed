package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.AdDownloadError;
import app.ad.banner.ErrorListener;
import com.valmelor.musicsori.activity.TorbebexBannerAdActivity;

/**
 * Logs a fixed warning text on ad failure. The TorbebexBannerAdActivity argument is not kept.
 */
public class TorbebexAdErrorListener implements ErrorListener {
    public TorbebexAdErrorListener(@NonNull TorbebexBannerAdActivity torbebexBannerAdActivity) {
    }

    @Override
    public void onError(@NonNull AdDownloadError adDownloadError, @NonNull String message) {
        Log.w("TorbebexBannerAdActivity", "arg1");
    }
}
