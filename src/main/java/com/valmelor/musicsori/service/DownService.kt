/*
 * Downloads one MP3 per request into the "download" folder of external storage, shows its progress
 * in a notification and writes tags into the finished file. onHandleIntent reads a string list
 * from the "item" extra: the URL at index 1, the file name and title at 2, artist, album and genre
 * at 3 to 5, and a cover URL at 6. It resolves the target through downloadFile and streams the
 * response body to disk. The result goes out as a broadcast with the action "DOWNLOAD", "EXIST" or
 * "FAIL". Notification 1234 carries the progress, and each path that posts it also cancels it.
 */
package com.valmelor.musicsori.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.app.NotificationCompat
import com.valmelor.musicsori.R
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.mp3.MP3File
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag
import org.jaudiotagger.tag.datatype.Artwork
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownService :  IntentService("musicsori"){

    override fun onHandleIntent(intent: Intent) {
            // The work runs here on the service's worker thread, so the service stops only after it.
            run {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            try {
                // If the extra is missing, or the list has fewer than seven entries, a later index
                // throws, and the outer catch turns that into a FAIL broadcast.
                val item = intent.getStringArrayListExtra("item")
                val mBuilder : NotificationCompat.Builder
                // Channels exist only from API 26. Both branches pass the channel id to the
                // builder, and older versions ignore it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val mChannel = NotificationChannel(
                        "musicsori",
                        "musicsori",
                        NotificationManager.IMPORTANCE_LOW
                    )
                    mChannel.description = "channel description"
                        mChannel.vibrationPattern = longArrayOf(0,0,0,0,0,0,0,0,0)
                    mChannel.enableLights(false)
                    mChannel.enableVibration(true)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    notificationManager.createNotificationChannel(mChannel)
                    mBuilder = NotificationCompat.Builder(this, "musicsori")
                }else{
                    mBuilder = NotificationCompat.Builder(this, "musicsori")
                }
                mBuilder.setContentTitle(item[2])
                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                mBuilder.setAutoCancel(true)
                mBuilder.setWhen(System.currentTimeMillis())
                mBuilder.setDefaults(Notification.DEFAULT_ALL)
                // Below API 26 the defaults would sound on every progress update, so only the first alerts.
                mBuilder.setOnlyAlertOnce(true)
                mBuilder.setOngoing(true)
                mBuilder.setVibrate(longArrayOf())
                // The name from item[2] is used as the file name. A file that already has this
                // name counts as downloaded, and that request never touches the network.
                val file = downloadFile(item[2])
                if (!file.exists()) {
                    // The progress notification is posted only once a download really starts, so
                    // the EXIST branch shows nothing.
                    notificationManager.notify(1234, mBuilder.build())
                    val url = URL(item[1])
                    val conn = url.openConnection() as HttpURLConnection
                    conn.connect()
                    // Any status other than 200 ends in FAIL before FileOutputStream is opened, so
                    // no file is created on disk.
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        // contentLength is -1 when the server sends no length, and the progress
                        // code below checks for that case.
                        val lengthOfFile = conn.contentLength
                        conn.inputStream.buffered(2048).use { input ->
                            Log.d("filetestsss", file.toString())
                            FileOutputStream(file).use { outputStream ->
                                val data = ByteArray(8192)
                                var total: Long = 0
                                do {
                                    // A read that fails partway deletes the partial file, so that a later
                                    // request downloads it again instead of reporting EXIST.
                                    val count = try { input.read(data) } catch (e: IOException) { file.delete(); throw e }
                                    if (count == -1) break
                                    total += count
                                    outputStream.write(data, 0, count)
                                    // Percent of the reported length, e.g. 5242880 of 10485760
                                    // bytes gives 50. With no length (-1) the bar is indeterminate.
                                    val progress = if (lengthOfFile > 0) (total * 100 / lengthOfFile).toInt() else 0
                                    // For example, 5242880 of 10485760 bytes shows "5.0 / 10.0MB",
                                    // and with no length it shows only "5.0MB". String.format uses
                                    // the default locale, so the decimal mark may be a comma.
                                    mBuilder.setContentText(String.format("%.1f", total/1048576f)+(if (lengthOfFile > 0) " / "+String.format("%.1f", lengthOfFile/1048576f) else "")+"MB")
                                    mBuilder.setProgress(100,progress,lengthOfFile <= 0)
                                    notificationManager.notify(1234, mBuilder.build())
                                } while (true)
                                // These closes run before tagging, so every byte is on disk when
                                // AudioFileIO reopens the file. The enclosing use blocks close the
                                // streams again on exit.
                                outputStream.flush()
                                outputStream.close()
                                input.close()
                                // The cover is best effort. A null URL, a non-200 status or any
                                // exception gives a null bitmap, and the download still succeeds.
                                // Reading responseCode opens the connection on its own.
                                val coverBitmap = item[6]?.let {
                                    try {
                                        val realUrl = URL(it)
                                        val coverConn = realUrl.openConnection() as HttpURLConnection

                                        if (coverConn.responseCode == HttpURLConnection.HTTP_OK) {
                                            BitmapFactory.decodeStream(coverConn.inputStream)
                                        }
                                        else{
                                            null
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        null
                                    }
                                }
                                // Embed cover art and metadata into the downloaded MP3
                                try {
                                    val mp3 = AudioFileIO.read(file) as MP3File
                                    val tagOrDefault : Tag = mp3.tagOrCreateAndSetDefault
                                    // The old artwork is removed first, so a file that gets no new
                                    // cover ends up with none.
                                    tagOrDefault.deleteArtworkField()
                                    val tag : Tag = mp3.tag
                                    val cover : Artwork = Artwork()
                                    val bos = ByteArrayOutputStream()
                                    // The bitmap is encoded again as JPEG at quality 100 to match
                                    // the mime type set on the artwork below.
                                    coverBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                                    cover.binaryData =  bos.toByteArray()
                                    cover.mimeType = "image/jpeg"
                                    // With no cover bitmap, no artwork is set.
                                    if (coverBitmap != null) tagOrDefault.setField(cover)
                                    tag.setField(FieldKey.ARTIST,item[3])
                                    tag.setField(FieldKey.ALBUM,item[4])
                                    tag.setField(FieldKey.GENRE,item[5])
                                    AudioFileIO.write(mp3)
                                }catch (e: Exception){
                                    e.printStackTrace()
                                }
                                notificationManager.cancel(1234)
                                // Scanning adds the file to the media store, so apps that read it
                                // can find the track.
                                MediaScannerConnection.scanFile(applicationContext, arrayOf(file.toString()), null, null)
                                sendBroadcast(Intent("DOWNLOAD"))
                            }
                        }
                    }
                    else{
                        notificationManager.cancel(1234)
                        sendBroadcast(Intent("FAIL"))
                    }

                }else{
                    sendBroadcast(Intent("EXIST"))
                }
            } catch (e: Exception) {
                notificationManager.cancel(1234)
                sendBroadcast(Intent("FAIL"))
                e.printStackTrace()
            }
        }

    }

    /**
     * Builds the path inside the download folder and does no network work. Canonical paths resolve
     * "..", so a name like "../x.mp3" points outside dir, fails the prefix check and throws. The
     * trailing separator also rejects a name that resolves to dir itself.
     */
    private fun downloadFile(name: String): File {
        val dir = File(Environment.getExternalStorageDirectory(), "download")
        val file = File(dir, name)
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IOException("Invalid file name: $name")
        }
        return file
    }

}
