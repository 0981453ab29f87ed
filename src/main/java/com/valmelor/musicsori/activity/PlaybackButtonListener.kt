/*
 * Handles two buttons by a type code given at construction. Type 0 stops playback, clears the
 * title, time labels and seek bar and forgets selectedIndex. Type 1 starts a download for
 * selectedIndex through onItemDownload when one is set. Any other type throws on click.
 */
package com.valmelor.musicsori.activity

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import app.galvevex.api.ResourceIds

class PlaybackButtonListener : View.OnClickListener {
    private val type: Int
    private val activity: MainActivity

    constructor(type: Int, activity: MainActivity) {
        this.type = type
        this.activity = activity
    }

    override fun onClick(v: View?) {
        when (type) {
            0-> {
                if (activity.playing) {
                    activity.playing = false
                    activity.mediaPlayer?.stop()
                    (activity.findViewCached(ResourceIds.music_name) as TextView).text = ""
                    (activity.findViewCached(ResourceIds.txt_start) as TextView).text = activity.formatTime(0)
                    (activity.findViewCached(ResourceIds.txt_end) as TextView).text = activity.formatTime(0)
                    (activity.findViewCached(ResourceIds.seekbar) as SeekBar?)?.max = 0
                }
                // Cleared even when nothing was playing, so the download button then does nothing.
                activity.selectedIndex = null

            }
            1->{
                if (activity.selectedIndex != null) {
                    activity.onItemDownload(activity.selectedIndex!!)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
