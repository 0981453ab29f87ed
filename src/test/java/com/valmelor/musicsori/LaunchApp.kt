package com.valmelor.musicsori

import android.graphics.Bitmap
import android.graphics.Canvas

import com.torbebex.ad.TorbebexBannerAdView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test suite): with the stand-ins up, launches the app
 * as the launcher would, waits for its banner ad and writes a picture of the screen to
 * target/start.png, or to the file that -Dscreenshot names.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val start = AppHost.launch()
        val banner = start.findViewById<TorbebexBannerAdView>(R.id.torbebexBannerAdView)
        AppHost.waitFor { shadowOf(banner.webView).lastLoadDataWithBaseURL != null }
        val screen = start.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val file = File(System.getProperty("screenshot", "target/start.png"))
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${start.javaClass.name} is showing; its screen is in $file")
    }
}
