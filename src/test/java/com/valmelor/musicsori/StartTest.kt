package com.valmelor.musicsori

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import com.torbebex.ad.TorbebexBannerAdView
import app.ad.banner.AdDownloadError
import com.valmelor.musicsori.activity.MainActivity
import com.valmelor.musicsori.activity.TorbebexBannerAdActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun banner(activity: Activity) = activity.findViewById<TorbebexBannerAdView>(R.id.torbebexBannerAdView)

    private fun adRequests() = AppHost.standIn.requests.filter { it.startsWith("GET https://ad.bannerads.example/adRequestBannerAdApp.bannerads?") }

    /** Waits for the screen's banner to show its ad page, and gives the page. */
    private fun shownAd(activity: Activity): String {
        val web = shadowOf(banner(activity).webView)
        AppHost.waitFor { web.lastLoadDataWithBaseURL != null }
        return web.lastLoadDataWithBaseURL.data
    }

    private fun logged(message: String) = ShadowLog.getLogsForTag("TorbebexBannerAdActivity").count { it.msg == message }

    @Test
    fun launcherShowsBannerAndOpensMain() {
        val start = AppHost.launch()
        val ad = shownAd(start)
        assertTrue(ad.contains("Banner ad YOUR_INVENTORY_ID"))
        assertTrue(ad, ad.contains("// The ad fills the banner's width.\ndocument"))
        val request = adRequests().last()
        for (part in listOf("?ii=YOUR_INVENTORY_ID&pi=YOUR_PUBLISHER_ID&", "&os=android&", "&package_name=com.valmelor.musicsori&")) {
            assertTrue(request, request.contains(part))
        }
        assertTrue(logged("광고가 정상적으로 로딩되었습니다.") > 0)
        val banner = banner(start)
        banner.setAdHeight(100)
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(banner.dipToPx(100), banner.measuredHeight)

        start.findViewById<View>(R.id.btn_start).performClick()
        val main = AppHost.follow(start, MainActivity::class.java)
        assertTrue(shownAd(main).contains("Banner ad"))
    }

    @Test
    fun bannerClickRefreshAndErrors() {
        val start = AppHost.launch()
        val banner = banner(start)
        val link = Regex("href=\"([^\"]+)\"").find(shownAd(start))!!.groupValues[1].replace("&amp;", "&")
        assertTrue(shadowOf(banner.webView).webViewClient.shouldOverrideUrlLoading(banner.webView, link))
        assertEquals(1, logged("광고를 클릭했습니다."))
        val browser = shadowOf(start).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse(link), browser.data)

        banner.refreshInterval = 1
        banner.refreshTask.setRunning(false)
        banner.refreshTask.setRunning(true)
        AppHost.waitFor { adRequests().size >= 3 }
        banner.stopRefresh()

        val errors = ArrayList<AdDownloadError>()
        banner.setOnAdFailedListener { error, _ -> errors.add(error) }
        banner.setInventoryId("")
        banner.loadAd()
        AppHost.waitFor { errors.isNotEmpty() }
        assertEquals(AdDownloadError.AD_DOWNLOAD_ERROR_INVALIDAD, errors[0])

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET)
        val bare = TorbebexBannerAdView(start)
        bare.setOnAdFailedListener { error, _ -> errors.add(error) }
        start.findViewById<ViewGroup>(android.R.id.content).addView(bare)
        assertEquals(AdDownloadError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED, errors[1])
        assertEquals("BannerAds Android SDK", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun backOpensExitScreenWhoseBackFinishesTheApp() {
        val main = AppHost.openMain()
        main.onBackPressed()
        val exit = AppHost.follow(main, TorbebexBannerAdActivity::class.java)
        assertTrue(shownAd(exit).contains("Banner ad"))
        exit.onBackPressed()
        assertTrue(exit.isFinishing)
    }

    @Test
    fun everyThirdSearchShowsTheInterstitial() {
        val main = AppHost.openMain()
        val shown = { ShadowLog.getLogsForTag("InterstitialStandIn").size }
        repeat(2) { SearchTest.search(main, "love") }
        assertEquals(0, shown())
        SearchTest.search(main, "love")
        assertEquals(1, shown())
        repeat(3) { SearchTest.search(main, "love") }
        assertEquals(2, shown())
    }
}
