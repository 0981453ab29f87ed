/*
 * Robolectric tests of preview playback in MainActivity. Tapping a row streams its preview through
 * MediaPlayer, highlights the row and fills the name and time labels. Dragging the seek bar seeks,
 * and touching its end stops. The pause button stops and clears the selection, and formatTime has
 * its own test. DeviceMediaPlayer replaces Robolectric's MediaPlayer shadow for the whole class,
 * and each test gives every preview a length of 185000 ms with no preparation delay.
 */
package com.valmelor.musicsori

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valmelor.musicsori.activity.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

/** A device's player reports the position it seeks to while the seek is under way; Robolectric's reports the old one. */
@Implements(MediaPlayer::class)
class DeviceMediaPlayer : ShadowMediaPlayer() {
    /**
     * pendingSeek is ShadowMediaPlayer's field for a seek still under way and is negative when
     * none is waiting, so the player reports the target position during a seek.
     */
    @Implementation
    override fun getCurrentPosition(): Int = if (pendingSeek >= 0) pendingSeek else super.getCurrentPosition()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMediaPlayer::class])
class PlaybackTest {
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Searches "love" and taps a row; the device learns each preview's length (3:05) from its stream. */
    private fun play(row: Int): MainActivity {
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(185_000, 0) }
        val main = AppHost.openMain()
        SearchTest.search(main, "love")
        tap(main, row)
        return main
    }

    private fun tap(main: MainActivity, row: Int) {
        main.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The elapsed label moving past 00:00 shows that the progress timer has ticked at least
        // once for this row.
        AppHost.waitFor { SearchTest.adapter(main).items[row].play && text(main, R.id.txt_start) != "00:00" }
    }

    private fun drag(bar: SeekBar, fraction: Float, action: Int) {
        // Maps fraction onto the track between the paddings, so 0.5 touches the middle and 1f
        // touches the right end.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
    }

    @Test
    fun tappingRowsPlaysTheirPreviews() {
        val main = play(1)
        assertEquals("Endless Love - The Harbor", text(main, R.id.music_name))
        assertEquals(listOf(1), SearchTest.adapter(main).items.indices.filter { SearchTest.adapter(main).items[it].play })
        // The bar's max is the preview length in milliseconds from the media info provider.
        assertEquals(185_000, main.findViewById<SeekBar>(R.id.seekbar).max)
        assertEquals("00:01", text(main, R.id.txt_start))
        assertEquals("03:04", text(main, R.id.txt_end))
        // The player's data source must be exactly the URL kept in streamUrl.
        assertEquals(DataSource.toDataSource(main.streamUrl), shadowOf(main.mediaPlayer).dataSource)
        assertTrue(main.streamUrl.startsWith("https://api.4shared.com/v1_2/files/Qx7Lm2/preview?oauth_"))

        tap(main, 4)
        assertEquals("love_song_live.mp3", text(main, R.id.music_name))
        assertEquals(listOf(4), SearchTest.adapter(main).items.indices.filter { SearchTest.adapter(main).items[it].play })
    }

    @Test
    fun rowsOnScreenFollowASearchAfterAPageThatDoesNotFillTheList() {
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(185_000, 0) }
        val main = AppHost.openMain()
        val list = main.findViewById<RecyclerView>(R.id.rv)
        fun titles() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() }
        SearchTest.search(main, "night")
        AppHost.waitFor { !list.isLayoutRequested && !main.loadingMore }
        // "night" gives four items, fewer than a page, and after loadingMore clears no spinner row
        // remains, so the count is 4.
        assertEquals(4, SearchTest.adapter(main).itemCount)
        assertEquals(SearchTest.adapter(main).items.map { it.title }, titles())

        SearchTest.search(main, "love")
        AppHost.waitFor { !list.isLayoutRequested }
        // take(5) compares the items with the rows that are actually laid out.
        assertEquals(SearchTest.adapter(main).items.map { it.title }.take(5), titles())
        list.getChildAt(1).performClick()
        AppHost.waitFor { (list.getChildAt(1).background as? ColorDrawable)?.color == Color.rgb(255, 224, 178) }
    }

    @Test
    fun draggingTheSeekBarSeeksAndTheEndStops() {
        val main = play(0)
        val bar = main.findViewById<SeekBar>(R.id.seekbar)
        drag(bar, 0.5f, MotionEvent.ACTION_DOWN)
        drag(bar, 0.5f, MotionEvent.ACTION_UP)
        val position = main.mediaPlayer!!.currentPosition
        // Half of 185000 is 92500. The range allows for pixel rounding of the touch point and a
        // little playback since the seek.
        assertTrue("$position", position in 92_000..93_500)
        // The label drops partial seconds: for example, 92700 ms becomes 92000, which formatTime
        // gives as 01:32.
        assertEquals(main.formatTime(position / 1000 * 1000), text(main, R.id.txt_start))
        assertEquals("03:05", text(main, R.id.txt_end))
        assertEquals(State.STARTED, shadowOf(main.mediaPlayer).state)

        // Touching the very end stops the player instead of letting it play out.
        drag(bar, 1f, MotionEvent.ACTION_DOWN)
        assertFalse(main.playing)
        assertEquals(State.STOPPED, shadowOf(main.mediaPlayer).state)
    }

    @Test
    fun pauseButtonStopsAndClearsTheSelection() {
        val main = play(0)
        main.findViewById<View>(R.id.btn_pause).performClick()
        assertFalse(main.playing)
        assertEquals(State.STOPPED, shadowOf(main.mediaPlayer).state)
        assertEquals(listOf("", "00:00", "00:00"), listOf(R.id.music_name, R.id.txt_start, R.id.txt_end).map { text(main, it) })
        assertNull(main.selectedIndex)
        val player = main.mediaPlayer!!

        main.findViewById<View>(R.id.btn_down2).performClick()
        // With no selection after pause, btn_down2 requests no permission and opens no dialog.
        assertNull(shadowOf(main).lastRequestedPermission)
        assertNull(ShadowDialog.getLatestDialog())

        AppHost.destroy(main)
        // Destroying the activity releases the player, putting it in END, and clears
        // progressTimer.
        assertEquals(State.END, shadowOf(player).state)
        assertNull(main.progressTimer)
    }

    @Test
    fun formatTimeRules() {
        val main = MainActivity()
        // Negative times show as 00:00, leftover milliseconds are dropped (3599999 gives 59:59),
        // and from one hour an unpadded hour field is added (3725000 gives 1:02:05).
        assertEquals(listOf("00:00", "00:00", "01:05", "59:59", "1:02:05"), listOf(0, -5, 65_000, 3_599_999, 3_725_000).map { main.formatTime(it) })
    }
}
