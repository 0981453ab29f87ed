// Stand-in for the Google interstitial ad SDK's listener (an ad service, not rebuilt here).
// a() is called when the ad closes.
package c.c.b.a.a;

public abstract class b {
    public void a() {
    }
}
