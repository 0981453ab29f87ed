/*
 * Robolectric tests of MainActivity's search. They cover suggestions while typing, a search
 * filling the first page, an empty result, an unreachable server, paging on scroll and the API
 * client's sign-in with request signing. The search helper sets the query, clicks btn_search and
 * waits for gressbar to be gone, which is how these tests tell that a search has finished.
 * DownloadTest and PlaybackTest use search and adapter too.
 */
package com.valmelor.musicsori

import android.os.Looper
import android.view.View
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import app.galvevex.api.GalveVexClient
import com.valmelor.musicsori.activity.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        fun search(main: MainActivity, query: String) {
            main.findViewById<SearchView>(R.id.searchview).setQuery(query, false)
            main.findViewById<View>(R.id.btn_search).performClick()
            // The query is set without submitting, so only the button click starts the search.
            AppHost.waitFor { main.findViewById<View>(R.id.gressbar).visibility == View.GONE }
        }

        fun adapter(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rv).adapter as MusicAdapter
    }

    @Test
    fun typingListsSuggestionsAndPickingOneSearches() {
        val main = AppHost.openMain()
        val box = main.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        box.requestFocus()
        box.setText("lo")
        AppHost.waitFor { box.isPopupShowing }
        val shown = (0 until box.adapter.count).map { box.adapter.getItem(it) as String }
        // Exact-case matches come first, and every suggestion starts with the typed text
        // regardless of case.
        assertEquals(listOf("Love Story", "love_story", "Love Me Again"), shown.take(3))
        assertTrue(shown.all { it.lowercase().startsWith("lo") })

        // mPopup is AutoCompleteTextView's private popup, read by reflection to reach its list.
        val list = ReflectionHelpers.getField<ListPopupWindow>(box, "mPopup").listView!!
        // Picking suggestion 2 puts "Love Me Again" in the query and starts a search for it.
        list.performItemClick(list.getChildAt(2), 2, 2)
        assertEquals("Love Me Again", main.findViewById<SearchView>(R.id.searchview).query.toString())
        AppHost.waitFor { main.findViewById<View>(R.id.gressbar).visibility == View.GONE }
        assertEquals("Love Me Again", adapter(main).items[0].title)
    }

    @Test
    fun searchListsFirstPageThenNoMatchLeavesListEmpty() {
        val main = AppHost.openMain()
        // The uppercase query still matches, and the first page holds 10 items.
        search(main, "LOVE")
        val items = adapter(main).items
        assertEquals(10, items.size)
        assertEquals(listOf("Love Story", "Mina Park", "Autumn Letters", "Pop"), items[0].run { listOf(title, artist, album, genre) })
        assertEquals(listOf("love_song_live.mp3", "love_song_live.mp3", "none"), items[4].run { listOf(title, artist, album) })
        assertEquals(View.GONE, main.findViewById<View>(R.id.background_dim).visibility)
        val firstRow = main.findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        assertEquals("Love Story", firstRow.findViewById<TextView>(R.id.item_title).text.toString())

        search(main, "zzzz")
        // An item count of 0 shows that neither items nor a leftover spinner row remain.
        assertEquals(0, adapter(main).itemCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.gressbar).visibility)

        // A search that can't reach the server also ends its progress bar.
        System.setProperty("https.proxyPort", "1")
        try {
            search(main, "love")
        } finally {
            AppHost.standIn.useAsProxy()
        }
        assertEquals(0, adapter(main).itemCount)
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPage() {
        val main = AppHost.openMain()
        search(main, "love")
        val adapter = adapter(main)
        val inserted = ArrayList<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted.add(positionStart)
            }
        })
        main.findViewById<RecyclerView>(R.id.rv).scrollToPosition(9)
        AppHost.waitFor { adapter.items.size > 10 }
        // Exactly one insertion is seen, starting at position 10, right after the first page.
        assertEquals(listOf(10), inserted)
        // The page appended four items, and the spinner row is gone again: 10 + 4 = 14.
        assertEquals(14, adapter.itemCount)
        assertEquals("Love Letter", adapter.items[12].title)
        assertEquals(20, main.pageNumber)
    }

    @Test
    fun signInKeepsRequestTokenAndSignsRequests() {
        AppHost.standIn.requests.clear()
        var onMain = false
        // The callback records whether it ran on the main looper, which TokenRequestTask posts to
        // through client.handler.
        val client = GalveVexClient(RuntimeEnvironment.getApplication()) { onMain = Looper.myLooper() == Looper.getMainLooper() }
        AppHost.waitFor { onMain }
        assertTrue(client.token.isNotEmpty())
        assertTrue(AppHost.standIn.requests.any { it.startsWith("POST https://api.4shared.com/v1_2/oauth/initiate") })
        val url = client.searchTracks("love", 20)
        // The offset argument appears as offset=20, followed by the signing parameters and the
        // token kept from sign-in.
        assertTrue(url, url.contains("&offset=20&oauth_") && url.contains("oauth_signature=") && url.contains("oauth_token=" + client.token))
    }
}
