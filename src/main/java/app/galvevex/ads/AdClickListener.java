/*
 * Logs each ad banner click at info level, under the tag field of the MainActivity given to the
 * constructor.
 */
package app.galvevex.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import app.ad.banner.ClickListener;
import com.valmelor.musicsori.activity.MainActivity;

public final class AdClickListener implements ClickListener {
    /**
     * Kept only so onClick can read its tag.
     */
    public final MainActivity activity;

    @Override
    public void onClick() {
        Log.i(activity.tag, "광고를 클릭했습니다.");
    }

    public AdClickListener(@NonNull MainActivity activity) {
        this.activity = activity;
    }
}
