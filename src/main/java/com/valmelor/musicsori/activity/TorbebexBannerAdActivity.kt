/*
 * Shows a banner ad wired through setUpBanner with its own listener set, and destroys it in
 * onDestroy as StartActivity does.
 */
package com.valmelor.musicsori.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.torbebex.ad.TorbebexBannerAdView
import app.galvevex.ads.TorbebexAdClickListener
import app.galvevex.ads.TorbebexAdErrorListener
import app.galvevex.ads.TorbebexAdLoadListener
import com.valmelor.musicsori.R

/**
 * The exit screen that Back on MainActivity opens: a banner ad. Back here closes the app.
 */
class TorbebexBannerAdActivity : AppCompatActivity() {
    var bannerAd: TorbebexBannerAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_torbebex_banner_ad)

        bannerAd = findViewById(R.id.torbebexBannerAdView)
        setUpBanner(bannerAd!!, TorbebexAdClickListener(this), TorbebexAdErrorListener(this), TorbebexAdLoadListener(this))
    }

    override fun onBackPressed() {
        // finishAffinity finishes this activity and the activities below it in the task that share
        // its affinity, so Back leaves the app instead of returning to MainActivity.
        finishAffinity()
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.destroyAd()
        bannerAd = null
    }
}
