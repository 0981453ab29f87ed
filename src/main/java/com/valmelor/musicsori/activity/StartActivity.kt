/*
 * Shows a banner ad and a start button that opens MainActivity. setUpBanner is shared with
 * TorbebexBannerAdActivity, so both screens attach listeners and apply settings in the same order.
 * The activity destroys its banner in onDestroy and then drops its reference.
 */
package com.valmelor.musicsori.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.torbebex.ad.TorbebexBannerAdView
import app.ad.banner.AdClickedListener
import app.ad.banner.AdLoadedListener
import app.ad.banner.ErrorListener
import app.galvevex.ads.StartAdClickListener
import app.galvevex.ads.StartAdErrorListener
import app.galvevex.ads.StartAdLoadListener
import com.valmelor.musicsori.R

/**
 * The launcher screen: a banner ad and a button that opens MainActivity.
 */
class StartActivity : AppCompatActivity() {
    var bannerAd: TorbebexBannerAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        bannerAd = findViewById(R.id.torbebexBannerAdView)
        // The !! fails at once if the layout has no view with this id.
        setUpBanner(bannerAd!!, StartAdClickListener(this), StartAdErrorListener(this), StartAdLoadListener(this))

        findViewById<Button>(R.id.btn_start).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips destroyAd when the banner is already null, and clearing the field
        // afterwards stops a second call.
        bannerAd?.destroyAd()
        bannerAd = null
    }
}

/**
 * Wires a screen's banner to its listeners, with the settings that every screen gives its banner.
 */
fun setUpBanner(bannerAd: TorbebexBannerAdView, clicked: AdClickedListener, failed: ErrorListener, loaded: AdLoadedListener) {
    bannerAd.setOnAdClickedListener(clicked)
    bannerAd.setOnAdFailedListener(failed)
    bannerAd.setOnAdLoadedListener(loaded)
    bannerAd.setPublisherId("YOUR_PUBLISHER_ID")
    bannerAd.setInventoryId("YOUR_INVENTORY_ID")
    bannerAd.setAdHeight(250)
    bannerAd.setUseCache(true)
    // BannerUpdater sleeps getRefreshInterval() * 1000 ms between loads, so if that getter returns
    // this value, a visible banner with auto-refresh on reloads about every 60 s.
    bannerAd.setRefreshInterval(60)
}
