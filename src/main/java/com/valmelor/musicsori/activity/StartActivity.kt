package com.valmelor.musicsori.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.torbebex.ad.TorbebexBannerAdView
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
        bannerAd!!.setOnAdClickedListener(StartAdClickListener(this))
        bannerAd!!.setOnAdFailedListener(StartAdErrorListener(this))
        bannerAd!!.setOnAdLoadedListener(StartAdLoadListener(this))
        setUpBanner(bannerAd!!)

        findViewById<Button>(R.id.btn_start).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.destroyAd()
        bannerAd = null
    }
}

/**
 * The banner settings that every screen uses.
 */
fun setUpBanner(bannerAd: TorbebexBannerAdView) {
    bannerAd.setPublisherId("YOUR_PUBLISHER_ID")
    bannerAd.setInventoryId("YOUR_INVENTORY_ID")
    bannerAd.setAdHeight(250)
    bannerAd.setUseCache(true)
    bannerAd.setRefreshInterval(60)
}
