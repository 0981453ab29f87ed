// Stand-in for the Google interstitial ad SDK's ad request (an ad service, not rebuilt here).
// d.a() makes a builder whose a() gives the request; its field a is what the ad loads.
package c.c.b.a.a;

public class d {
    public final d a = this;

    public static class a {
        public d a() {
            return new d();
        }
    }
}
