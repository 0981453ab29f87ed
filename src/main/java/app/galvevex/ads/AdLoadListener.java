/*
 * Logs an info line under the MainActivity's tag each time the ad library reports a loaded banner.
 */
package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.LoadListener;
import com.valmelor.musicsori.activity.MainActivity;

public final class AdLoadListener implements LoadListener {
    public final MainActivity activity;

    @Override
    public void onLoad() {
        Log.i(activity.tag, "광고가 정상적으로 로딩되었습니다.");
    }

    public AdLoadListener(@NonNull MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
