package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.LoadListener;
import com.valmelor.musicsori.activity.TorbebexBannerAdActivity;

/**
 * Logs a successful ad load under a fixed tag. The TorbebexBannerAdActivity argument is not kept.
 */
public class TorbebexAdLoadListener implements LoadListener {
    public TorbebexAdLoadListener(@NonNull TorbebexBannerAdActivity torbebexBannerAdActivity) {
    }

    @Override
    public void onLoad() {
        Log.i("TorbebexBannerAdActivity", "광고가 정상적으로 로딩되었습니다.");
    }
}
