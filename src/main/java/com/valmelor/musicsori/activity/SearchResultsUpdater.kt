/*
 * Runs on the UI thread after a SearchLoader. It raises pageNumber by 10, removes the loading row
 * if the list had items, and appends searchResults. It also hides the progress bar and dim layer
 * and clears loadingMore so scrolling can start another load.
 */
package com.valmelor.musicsori.activity

import android.util.Log
import android.view.View
import android.widget.ProgressBar

import app.galvevex.api.ResourceIds

class SearchResultsUpdater(private val activity: MainActivity, private val loader: SearchLoader) : Runnable {
    override fun run() {
        activity.pageNumber = activity.pageNumber + 10

        if (loader.adapter.items.size > 0) {
            loader.adapter.setLoading(false)
        }
        val adapter = loader.adapter
        adapter.items.addAll(activity.searchResults)
        adapter.notifyDataSetChanged()

        (activity.findViewCached(ResourceIds.gressbar) as ProgressBar).visibility = View.GONE
        activity.findViewCached(ResourceIds.background_dim)!!.visibility = View.GONE

        activity.loadingMore = false
        Log.d("isLoadingMore","false")
    }
}
