/*
 * Logs a fixed warning text under a fixed tag when an ad download fails.
 */
package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.AdDownloadError;
import app.ad.banner.ErrorListener;
import com.valmelor.musicsori.activity.StartActivity;

public class StartAdErrorListener implements ErrorListener {
    public StartAdErrorListener(@NonNull StartActivity startActivity) {
    }

    @Override
    public void onError(@NonNull AdDownloadError adDownloadError, @NonNull String message) {
        // The error and message arguments are ignored; the StartActivity is never stored.
        Log.w("TorbebexBannerAdActivity", "arg1");
    }
}
