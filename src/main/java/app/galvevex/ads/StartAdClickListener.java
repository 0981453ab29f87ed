/*
 * Logs ad clicks at info level under a fixed tag string; the StartActivity passed to the
 * constructor is not kept.
 */
package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.ClickListener;
import com.valmelor.musicsori.activity.StartActivity;

public class StartAdClickListener implements ClickListener {
    public StartAdClickListener(@NonNull StartActivity startActivity) {
    }

    @Override
    public void onClick() {
        Log.i("TorbebexBannerAdActivity", "광고를 클릭했습니다.");
    }
}
