package app.ad.banner;

import com.torbebex.ad.TorbebexBannerAdView;

/**
 * Refreshes a banner: while running it loads the ad at once and then every refresh interval while
 * the view is visible and auto-refresh is on. Loads run on the main thread.
 */
public class BannerUpdater implements Runnable {
    public Thread updaterThread;
    public TorbebexBannerAdView adView;
    private volatile boolean running;

    public BannerUpdater(TorbebexBannerAdView view) {
        this.adView = view;
    }

    public synchronized void setRunning(boolean running) {
        if (running && !this.running) {
            updaterThread = new Thread(this);
            this.running = true;
            updaterThread.start();
        } else if (!running && this.running) {
            this.running = false;
            updaterThread.interrupt();
        }
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        boolean first = true;
        while (running && updaterThread == self) {
            final TorbebexBannerAdView view = adView;
            if (view == null) {
                return;
            }
            if (first || (view.isVisible() && view.isAutoRefresh())) {
                view.mainHandler.post(view::loadAd);
            }
            first = false;
            try {
                Thread.sleep(view.getRefreshInterval() * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
