/*
 * Feeds the search-result RecyclerView from items, with view type 0 for a track row and type 1 for
 * the spinner row that exists only while loading is set. A tap on a row marks its item as loading,
 * redraws that row and passes the index to the listener. The download control passes its index
 * separately. onBindViewHolder reads each item's title, artist, load and play flags, so code that
 * changes those flags or the list must notify the adapter.
 */
package com.valmelor.musicsori

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.galvevex.api.OnItemActionListener
import app.galvevex.model.ListData

/**
 * The search results. A row shows its item's title and artist, a spinner while its preview loads
 * and a highlight while it plays. While loading is set, one more row with a spinner follows the items.
 */
class MusicAdapter(val context: Context, val listener: OnItemActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Positions below items.size are track rows, and position items.size is the spinner row while
     * loading is set.
     */
    var items: ArrayList<ListData> = ArrayList()
    private var loading = false

    fun setLoading(loading: Boolean) {
        if (this.loading == loading) return
        this.loading = loading
        // The spinner always sits at items.size, so with 10 items turning loading on inserts
        // position 10 and turning it off removes position 10. The early return stops a repeated
        // call from notifying twice.
        if (loading) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
    }

    class MusicHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_title)
        val artist: TextView = view.findViewById(R.id.item_artist)
        val loading: View = view.findViewById(R.id.item_loading)
        val download: View = view.findViewById(R.id.item_download)
    }

    class LoadingHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 1) {
            return LoadingHolder(inflater.inflate(R.layout.item_loading, parent, false))
        }
        val holder = MusicHolder(inflater.inflate(R.layout.item_music, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at click time, not bound once. The indices check drops a click
            // on a row being removed (NO_POSITION, -1) or on the spinner position.
            val position = holder.adapterPosition
            if (position in items.indices) {
                items[position].load = true
                notifyItemChanged(position)
                listener.onItemClick(position)
            }
        }
        holder.download.setOnClickListener {
            val position = holder.adapterPosition
            if (position in items.indices) listener.onItemDownload(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MusicHolder) return
        val item = items[position]
        holder.title.text = item.title
        holder.artist.text = item.artist
        holder.loading.visibility = if (item.load) View.VISIBLE else View.GONE
        // PlaybackTest checks for this exact colour to find the playing row.
        holder.itemView.setBackgroundColor(if (item.play) Color.rgb(255, 224, 178) else Color.TRANSPARENT)
    }
}
