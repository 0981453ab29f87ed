package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.ClickListener;
import com.valmelor.musicsori.activity.TorbebexBannerAdActivity;

/**
 * Logs ad clicks under a fixed tag. The TorbebexBannerAdActivity argument is not kept.
 */
public class TorbebexAdClickListener implements ClickListener {
    public TorbebexAdClickListener(@NonNull TorbebexBannerAdActivity torbebexBannerAdActivity) {
    }

    @Override
    public void onClick() {
        Log.i("TorbebexBannerAdActivity", "광고를 클릭했습니다.");
    }
}
