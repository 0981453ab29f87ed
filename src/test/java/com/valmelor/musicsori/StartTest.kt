package com.valmelor.musicsori

import android.webkit.WebView

import com.torbebex.ad.TorbebexBannerAdView
import com.valmelor.musicsori.activity.MainActivity

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsBannerAndOpensMain() {
        val start = AppHost.launch()
        val banner = start.findViewById<TorbebexBannerAdView>(R.id.torbebexBannerAdView)
        AppHost.waitFor { shadowOf(banner.webView as WebView).lastLoadDataWithBaseURL != null }
        println(AppHost.standIn.requests)
        println(shadowOf(banner.webView as WebView).lastLoadDataWithBaseURL.data)
        val main = AppHost.openMain()
        assertTrue(main is MainActivity)
    }
}
