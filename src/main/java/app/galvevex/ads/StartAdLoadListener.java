/*
 * Logs a successful ad load at info level under a fixed tag string; the StartActivity argument is
 * discarded.
 */
package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.LoadListener;
import com.valmelor.musicsori.activity.StartActivity;

public class StartAdLoadListener implements LoadListener {
    public StartAdLoadListener(@NonNull StartActivity startActivity) {
    }

    @Override
    public void onLoad() {
        Log.i("TorbebexBannerAdActivity", "광고가 정상적으로 로딩되었습니다.");
    }
}
