// Stand-in for the Google interstitial ad SDK's interstitial ad (an ad service, not rebuilt here).
// Loading marks it loaded; showing logs, clears that and tells the listener that the ad closed.
package c.c.b.a.a;

import android.content.Context;
import android.util.Log;

public class i {
    public final i a = this;
    private final Context context;
    private String unitId;
    private b listener;
    private boolean loaded;

    public i(Context context) {
        this.context = context;
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public void a(d request) {
        loaded = true;
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("InterstitialStandIn", "shown " + unitId + " in " + context.getPackageName());
        if (listener != null) {
            listener.a();
        }
    }
}
