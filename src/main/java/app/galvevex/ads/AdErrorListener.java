/*
 * Logs a fixed warning under the MainActivity's tag when the ad library reports a download
 * failure.
 */
package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.AdDownloadError;
import app.ad.banner.ErrorListener;
import com.valmelor.musicsori.activity.MainActivity;

public final class AdErrorListener implements ErrorListener {
    public final MainActivity activity;

    @Override
    public void onError(@NonNull AdDownloadError adDownloadError, @NonNull String message) {
        // Neither the AdDownloadError nor the message text is written to the log.
        Log.w(activity.tag, "arg1");
    }

    public AdErrorListener(@NonNull MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
