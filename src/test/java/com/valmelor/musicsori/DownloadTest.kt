/*
 * Robolectric tests of the download flow from the search list. The download control asks for
 * storage permission, a granted answer opens a dialog with an editable file name, and OK asks for
 * DownService. runService plays the device's part by building that service and waiting for the
 * toast it shows. The first test checks the saved file's tags, cover and media scan. The second
 * covers refusals, cancel, an existing file, an unreachable proxy and a dropped connection.
 */
package com.valmelor.musicsori

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.valmelor.musicsori.activity.MainActivity
import com.valmelor.musicsori.service.DownService

import java.io.File

import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * answer asserts that the app requested exactly these two permissions, in this order.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun downloads() = File(Environment.getExternalStorageDirectory(), "download")

    /** External storage's download folder, which a device has. */
    @Before
    fun makeDownloadFolder() {
        // mkdirs returns false without failing when the folder already exists, so running it
        // before every test is harmless.
        downloads().mkdirs()
    }

    private fun pressDownload(main: MainActivity, row: Int) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails the test if the row is off screen.
        main.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.item_download).performClick()
    }

    /** The user's answer to the storage permission request, as the device hands it back. */
    private fun answer(main: MainActivity, results: IntArray) {
        assertArrayEquals(storage, shadowOf(main).lastRequestedPermission.requestedPermissions)
        // Only a first result of GRANTED grants both permissions to the app before the callback.
        // The empty array, which the system sends for a cancelled request, grants nothing.
        if (results.isNotEmpty() && results[0] == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*storage)
        main.onRequestPermissionsResult(1, storage, results)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Runs the service that the app asked to start, as the device would, and gives the toast it leads to. */
    private fun runService(): String {
        ShadowToast.reset()
        // nextStartedService takes the intent the app sent, and startCommand(0, 1) delivers it
        // with flags 0 and start id 1.
        Robolectric.buildService(DownService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The reset above keeps an earlier toast from ending this wait. waitFor idles the main
        // looper in 20 ms steps and fails after ten seconds.
        AppHost.waitFor { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun downloadSavesTaggedMp3WithCover() {
        val main = AppHost.openMain()
        SearchTest.search(main, "love")
        pressDownload(main, 0)
        answer(main, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals("love_story", dialog().findViewById<EditText>(R.id.title).text.toString())
        dialog().findViewById<EditText>(R.id.title).setText("Love Story (Mina Park)")
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("다운로드 완료", runService())

        val file = File(downloads(), "Love Story (Mina Park).mp3")
        val tag = AudioFileIO.read(file).tag
        // These are row 0's title, artist, album and genre, as SearchTest reads them from the
        // adapter.
        assertEquals(listOf("Love Story", "Mina Park", "Autumn Letters", "Pop"), listOf(FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE).map { tag.getFirst(it) })
        val cover = tag.firstArtwork.binaryData
        // Every JPEG begins with the bytes FF D8, so this and the mime type below show that the
        // cover was stored as a JPEG image.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), cover.take(2))
        assertEquals("image/jpeg", tag.firstArtwork.mimeType)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()))
        // The download leaves no notification behind once the service has finished.
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())

        // A preview that has no tag of its own gets one with the row's values.
        pressDownload(main, 4)
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("다운로드 완료", runService())
        val plain = AudioFileIO.read(File(downloads(), "love_song_live.mp3")).tag
        // For a preview with no tag, the row's title stands in as artist, and album and genre are
        // "none", matching SearchTest's items[4].
        assertEquals(listOf("love_song_live.mp3", "none", "none"), listOf(FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE).map { plain.getFirst(it) })
    }

    @Test
    fun downloadErrorPaths() {
        val main = AppHost.openMain()
        SearchTest.search(main, "love")
        // There are two refusal forms: both permissions denied, and an empty result array.
        for (refused in listOf(intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED), intArrayOf())) {
            ShadowToast.reset()
            pressDownload(main, 1)
            answer(main, refused)
            assertEquals("다운받기위해 권한이 필요합니다.", ShadowToast.getTextOfLatestToast())
            // A refusal shows the permission-needed toast and opens no name dialog.
            assertNull(ShadowDialog.getLatestDialog())
        }

        pressDownload(main, 1)
        answer(main, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        dialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(dialog().isShowing)
        // Cancel dismisses the dialog without asking for the service.
        assertNull(shadowOf(app).nextStartedService)

        File(downloads(), "endless_love.mp3").writeText("kept")
        // Storage was granted in the step above, so no answer is needed and the dialog opens
        // directly.
        pressDownload(main, 1)
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("파일이 이미 존재합니다", runService())
        // An existing file of the same name is reported and left unchanged.
        assertEquals("kept", File(downloads(), "endless_love.mp3").readText())

        pressDownload(main, 2)
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        // Pointing the https proxy at port 1 makes the connection fail. The finally block restores
        // the proxy so later steps and tests still reach AppHost.standIn.
        System.setProperty("https.proxyPort", "1")
        try {
            assertEquals("다운로드 실패", runService())
        } finally {
            AppHost.standIn.useAsProxy()
        }
        // A failed download leaves no file under the row's name.
        assertFalse(File(downloads(), "love_me_again.mp3").exists())

        // A connection that drops partway leaves no partial file behind.
        pressDownload(main, 3)
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        // dropAfter is set to 4096 for this download only and reset to -1 in the finally block.
        AppHost.standIn.dropAfter = 4096
        try {
            assertEquals("다운로드 실패", runService())
        } finally {
            AppHost.standIn.dropAfter = -1
        }
        assertFalse(File(downloads(), SearchTest.adapter(main).items[3].name).exists())
    }
}
