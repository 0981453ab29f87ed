/*
 * Runs the music screen: a search box with remote suggestions, a result list that loads further
 * pages as the user scrolls, streamed playback with a seek bar and time labels, and per-song
 * downloads through DownService. A search click resets pageNumber and loadedCount, clears the list
 * and calls searchFiles, which starts a SearchLoader thread; SearchResultsUpdater then appends
 * searchResults on the UI thread and raises pageNumber by 10. One MediaPlayer made in onCreate
 * serves all playback: onItemClick prepares it asynchronously, and the prepared listener starts
 * it, marks the row and starts a one-second Timer. Downloads pass a storage permission check and a
 * name dialog, and their results come back as broadcasts; most view lookups go through
 * findViewCached.
 */
package com.valmelor.musicsori.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbebex.ad.TorbebexBannerAdView
import app.galvevex.api.CompletionListener
import app.galvevex.api.GalveVexClient
import com.valmelor.musicsori.MusicAdapter
import app.galvevex.api.OnItemActionListener
import com.valmelor.musicsori.R
import app.galvevex.api.ResourceIds
import app.galvevex.ads.AdClickListener
import app.galvevex.ads.AdErrorListener
import app.galvevex.ads.AdLoadListener
import app.galvevex.model.ListData
import com.valmelor.musicsori.service.DownService

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutionException

import org.json.JSONObject

class MainActivity : AppCompatActivity(),
    OnItemActionListener,
    CompletionListener {

    /**
     * True from the moment the prepared player starts until a stop; the timer tick and the
     * user-seek branch act only while it is true.
     */
    var playing = false
    /**
     * Track length in milliseconds from the player, null before the first prepare; formatTime
     * throws on null, so the labels need a prepared track.
     */
    var duration: Int? = null
    /**
     * Row whose item the prepared listener names and marks as playing; set in onItemClick before
     * prepareAsync.
     */
    var currentIndex = 0
    /**
     * Seconds counted by the progress timer, reset to 0 on each prepare and resynced from the
     * player position after a user seek.
     */
    var elapsedSeconds = 0
    /**
     * At most one timer runs, since stopProgressTimer cancels the old one before a new one is
     * made.
     */
    var progressTimer: Timer? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * Last preview URL asked of sharedAuth; both onItemClick and the download dialog overwrite it.
     */
    var streamUrl: String = ""
    /**
     * Item count when the last scroll-triggered load began, so the same list size cannot trigger a
     * second load; a new search sets it to 0.
     */
    var loadedCount = 0
    /**
     * Set by the scroll listener and cleared by SearchResultsUpdater, so one extra page loads at a
     * time.
     */
    var loadingMore = false
    /**
     * Counts search button clicks for the every-third-search check.
     */
    var searchCount = 0
    var searchText: String = ""
    /**
     * Offset passed to searchTracks: 0 for a new search, then raised by 10 after each page
     * arrives, so the third page is requested with 20.
     */
    var pageNumber = 0
    @JvmField val tag: String = "TorbebexBannerAdActivity"
    private var bannerAd: TorbebexBannerAdView? = null
    /**
     * Last clicked row, used by the download button; the stop button sets it to null.
     */
    var selectedIndex: Int? = null
    // Index of the song waiting for the storage permission result
    private var pendingIndex = 0
    /**
     * Backing list shared with suggestionAdapter; publishResults replaces its contents in place.
     */
    private var suggestions = ArrayList<String>()
    private var searchView: SearchView? = null
    private lateinit var interstitialAd: c.c.b.a.a.i
    private lateinit var suggestionAdapter: ArrayAdapter<String>
    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null
    lateinit var sharedAuth: GalveVexClient
    /**
     * Filled by SearchLoader on its worker thread and read on the UI thread by
     * SearchResultsUpdater.
     */
    var searchResults: ArrayList<ListData> = ArrayList()

    /**
     * Shows the loading row only when the list already has items, since a new search shows the
     * progress bar instead, then starts the loader on a new thread.
     */
    fun searchFiles() {
        val adapter = (findViewCached(ResourceIds.rv) as RecyclerView).adapter as MusicAdapter
        if (adapter.items.size > 0)
            adapter.setLoading(true)
        Thread(SearchLoader(this, adapter)).start()
    }

    /**
     * Stops any current track and prepares the player with the clicked item's preview URL;
     * playback starts later in the prepared listener. Any exception during setup is printed and
     * nothing plays.
     */
    override fun onItemClick(index: Int) {
        val adapter = (findViewCached(ResourceIds.rv) as RecyclerView).adapter as MusicAdapter
        selectedIndex = index
        streamUrl = sharedAuth.preview(adapter.items[index].id)
        currentIndex = index
        try {
            if (mediaPlayer != null) {
                // playing goes false first so the timer tick stops touching the labels and seek
                // bar.
                playing = false
                mediaPlayer?.stop()
            }
            (findViewCached(ResourceIds.txt_start) as TextView).text = "00:00"
            // reset returns the player to its idle state, which setDataSource needs, whether it
            // was playing, stopped or never used.
            mediaPlayer?.reset()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setDataSource(streamUrl)
            // Returns at once; the listener set in onCreate starts playback when preparation ends.
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemDownload(index: Int) {
        // Both branches request the same two permissions with request code 1;
        // onRequestPermissionsResult resumes with pendingIndex.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            pendingIndex = index
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )            }


        } else {
            pendingIndex = index
            downloadSong(index)
        }
    }

    /**
     * ArrayAdapter over the shared suggestion list whose filter fetches suggestions from the
     * network instead of filtering the list locally.
     */
    class SuggestionAdapter(ctx: Context, resource: Int, public var items: ArrayList<String>) : ArrayAdapter<String>(ctx, resource, items) {
        override fun getFilter(): Filter {
            return SuggestionFilter()
        }

        inner class SuggestionFilter : Filter() {
            /**
             * Filter calls this on a worker thread, so the blocking request is allowed here; its
             * result reaches publishResults on the UI thread.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                var filterResults = FilterResults()
                var responseText: String = ""
                // The typed text is URL-encoded as UTF-8 before it goes into the query.
                var endPoint = "https://clients1.google.com/complete/search?client=youtube&ds=yt&jsonp=list&q=" + URLEncoder.encode(constraint.toString(), "utf-8")

                try {
                    var url = URL(endPoint)
                    //URLConnection 생성,설정
                    val httpConn = url.openConnection() as HttpURLConnection
                    httpConn.requestMethod = "GET"

                    //URLConnection 사용, 데이터 읽기
                    if (httpConn.responseCode == HttpURLConnection.HTTP_OK) {
                        //데이터 읽기, 수신 데이터는 InputStream 타입
                        val streamReader = InputStreamReader(httpConn.inputStream,"utf-8")
                        val buffered = BufferedReader(streamReader)

                        val content = StringBuffer()
                        buffered.use {
                            while (true) {
                                // readLine returns null at end of stream, which ends the loop;
                                // line breaks are dropped.
                                var line: String = buffered.readLine() ?: break
                                content.append(line)
                            }
                        }
                        responseText = content.toString()
                    } else {
                        Log.i("통신 결과", "${httpConn.responseCode}에러")
                    }
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // The body is a JSONP call: the text between the first "(" and the next ")" is cut
                // at the first ",{" and closed with "]}" inside {"list": ...}. For
                // list(["ab",[["abc",0]],{"k":1}) this gives {"list":["ab",[["abc",0]]]}.
                var responseData = responseText
                responseData = responseData.split("(")[1]
                responseData = responseData.split(")")[0]
                var responseDataList = responseData.split(",{")
                var jsonStr = "{\"list\":"+responseDataList[0] + "]}"
                try {
                    var jsonObj = JSONObject(jsonStr)
                    // Index 1 holds the suggestion entries and each entry's first element is the
                    // text, so the example yields the single suggestion abc.
                    var itJson = jsonObj.getJSONArray("list").getJSONArray(1)
                    var suggestions_result = ArrayList<String>()
                    for (i in 0..(itJson.length()-1)) {
                        suggestions_result.add(itJson.getJSONArray(i).getString(0))
                    }
                    // The ArrayAdapter was built on the shared list, so it is replaced only in
                    // publishResults, on the UI thread.
                    filterResults.count = suggestions_result.size
                    filterResults.values = suggestions_result

                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                }


                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
                // values is null when the request failed, and the old suggestions stay.
                (filterResults?.values as? ArrayList<String>)?.let { items.clear(); items.addAll(it) }
                // Runs even when no new values came, so the dropdown redraws from the kept list.
                notifyDataSetChanged()

            }
        }

    }

    override fun onComplete() {
    }

    /**
     * Turns DownService's result broadcasts into toasts; any other or null action is ignored.
     */
    val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var action = intent?.action
            if (action != null && action.equals("DOWNLOAD")) {
                showDownloadComplete()
            } else if (action != null && action.equals("FAIL")) {
                showDownloadFailed()
            } else if (action != null && action.equals("EXIST")) {
                showFileExists()
            }
        }
    }

    /**
     * sharedAuth, the list adapter and the player are all created here and the listeners set below
     * use them, so search, clicks and playback work only after this runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        bannerAd = findViewById(R.id.torbebexBannerAdView)
        // The !! throws if the layout lacks the banner view.
        setUpBanner(bannerAd!!, AdClickListener(this), AdErrorListener(this), AdLoadListener(this))
        val googleAdRequest = c.c.b.a.a.d.a().a()
        val ad = c.c.b.a.a.i(this)
        ad.a(getString(R.string.google_ads_interstitial_id))
        ad.a.a(googleAdRequest.a)
        ad.a(object : c.c.b.a.a.b() {
            override fun a() {
                interstitialAd.a.a(c.c.b.a.a.d.a().a().a)

            }
        })
        // Assigned after the listener above is attached; that listener reads this lateinit field
        // inside its callback.
        interstitialAd = ad

        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The scroll listener reads the item count and last visible position from this manager.
        var manager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        val rv = this.findViewCached(ResourceIds.rv) as RecyclerView
        rv.layoutManager = manager
        rv.adapter = MusicAdapter(applicationContext, this)

        // Inner text field of the search view, styled here and given the IME search action below.
        val sc = (findViewCached(ResourceIds.searchview) as SearchView?)?.findViewById<View>(R.id.search_src_text) as EditText
        sc.setTextColor(Color.WHITE)
        sc.setHintTextColor(Color.BLACK)
        sc.setTextSize(15f)

        // Must exist before any search, click or download, since all of them ask it for URLs.
        sharedAuth = GalveVexClient(this, this)
        searchView = this.findViewById(R.id.searchview)
        val autoComplete = searchView?.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
        suggestionAdapter = SuggestionAdapter(this, R.layout.dropdown_item_1, suggestions)
        // Filtering starts after one typed character.
        autoComplete.threshold = 1
        autoComplete.setAdapter(suggestionAdapter)

        // Picking a suggestion hides the keyboard, puts the text in the query without submitting
        // and clicks the search button, so it follows the same path as a typed search.
        autoComplete.onItemClickListener = AdapterView.OnItemClickListener { parent, view, pos, id ->
            inputManager.hideSoftInputFromWindow(sc.windowToken, 0)
            val selectedItem = parent.getItemAtPosition(pos) as String
            (findViewCached(ResourceIds.searchview) as SearchView).setQuery(selectedItem, false)
            (findViewCached(ResourceIds.btn_search) as Button).performClick()
        }

        // The when yields performClick's result for the search action and false otherwise, telling
        // the editor whether the action was handled.
        sc.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    (findViewCached(ResourceIds.btn_search) as Button).performClick()
                }
                else -> false
            }
        }

        (findViewCached(ResourceIds.btn_search) as Button).setOnClickListener {
            // Reset for a new search: close the dropdown, start from page 0 and empty the list.
            autoComplete.dismissDropDown()
            pageNumber = 0
            loadedCount = 0
            val adapter = (findViewCached(ResourceIds.rv) as RecyclerView).adapter as MusicAdapter
            adapter.items.clear()
            adapter.notifyDataSetChanged()

            // Read here on the UI thread; the loader thread reads this field when it runs.
            searchText = (findViewCached(ResourceIds.searchview) as SearchView).query.toString()

            (findViewCached(ResourceIds.gressbar) as ProgressBar).visibility = View.VISIBLE
            findViewCached(ResourceIds.background_dim)!!.visibility = View.VISIBLE

            // On clicks 3, 6, 9 and so on, interstitialAd.a.c() is called when
            // interstitialAd.a.b() is true.
            searchCount++
            if (searchCount % 3 == 0 && interstitialAd.a.b())
                interstitialAd.a.c()
            Log.d("searchCount","$searchCount")
            searchFiles()
        }

        (findViewCached(ResourceIds.btn_pause) as ImageButton).setOnClickListener(PlaybackButtonListener(0,this))

        //seekbar change
        (findViewCached(ResourceIds.seekbar) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // A user drag while playing seeks at once and refreshes both labels; progress reaching
            // the bar's max stops the player whether it came from the user or the timer.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser && playing) {
                    mediaPlayer?.seekTo(progress)
                    // elapsedSeconds is resynced from the real position so the timer keeps
                    // counting from the new point.
                    elapsedSeconds = (mediaPlayer?.currentPosition)!! / 1000
                    (findViewCached(ResourceIds.txt_start) as TextView).text = formatTime(elapsedSeconds * 1000)
                    (findViewCached(ResourceIds.txt_end) as TextView).text = formatTime(duration)
                }
                if (seekBar != null && seekBar.max == progress) {
                    playing = false
                    mediaPlayer?.stop()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // On release the player seeks to the bar's position and start is called.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val playPositionInMilliseconds = seekBar!!.progress
                mediaPlayer?.seekTo(playPositionInMilliseconds)
                mediaPlayer?.start()

            }
        })
        //downbtn
        (findViewCached(ResourceIds.btn_down2) as ImageButton).setOnClickListener(PlaybackButtonListener(1,this))

        //scroll 맨아래 내리면
        (findViewCached(ResourceIds.rv) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Loads the next page once the last item is visible: with 10 items and last visible
            // position 9, 10 < 11 holds, while at position 8, 10 < 10 fails. loadedCount <
            // itemCount keeps one list size from triggering twice.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val position = manager.itemCount
                val boundary = manager.findLastVisibleItemPosition()
                if (!loadingMore && position < boundary + 2 && loadedCount < position) {
                    loadedCount = position

                    loadingMore = true
                    Log.d("isLoadingMore","true")
                    // This callback can run inside the list's layout pass, where the loading row's
                    // insert would be lost, so the load starts on the next frame.
                    recyclerView.post { searchFiles() }
                }

            }
        })

        mediaPlayer = MediaPlayer()
        // Runs when prepareAsync finishes: sets the title label, moves the playing mark to
        // currentIndex, sets the seek bar range to the track's milliseconds and restarts the
        // one-second timer.
        mediaPlayer?.setOnPreparedListener { mp ->
            Log.e("PREPARED", "STARTING Music")

            val rv = findViewCached(ResourceIds.rv) as RecyclerView
            val adapter = rv.adapter as MusicAdapter

            val music_name = findViewCached(ResourceIds.music_name) as TextView
            music_name.text = adapter.items[currentIndex].name
            // Shows "title - artist" only when a non-empty title differs from the file name;
            // otherwise the name stays.
            if (adapter.items[currentIndex].name != adapter.items[currentIndex].title && adapter.items[currentIndex].title != "") {
                music_name.text = adapter.items[currentIndex].title + " - " + adapter.items[currentIndex].artist
            }
            mp?.start()
            val endIndex = adapter.items.size - 1
            // Clears load and play on every row so only currentIndex is marked below; only rows
            // that changed are redrawn.
            for (i in 0..endIndex) {
                if (adapter.items[i].load || adapter.items[i].play) {
                    adapter.items[i].load = false
                    adapter.items[i].play = false
                    adapter.notifyItemChanged(i)
                }

            }
            adapter.items[currentIndex].load = false
            adapter.items[currentIndex].play = true
            adapter.notifyItemChanged(currentIndex)

            Log.d("adapter test","noti한다")
            duration = mp?.duration
            (findViewCached(ResourceIds.seekbar) as SeekBar?)?.max = mp?.duration!!

            playing = true
            elapsedSeconds = 0
            (findViewCached(ResourceIds.txt_end) as TextView).text = formatTime(duration)  // 전체시간
            // Cancels any earlier timer so one tick runs at a time.
            stopProgressTimer()
            // Runs on the timer thread and posts its work to the UI thread. The first tick fires
            // at once, so elapsedSeconds is 1 right after start; with a 185000 ms track the third
            // tick shows 00:03 and 03:02.
            val timerTask = object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        if (playing) {
                            try {
                                elapsedSeconds++
                                (findViewCached(ResourceIds.txt_start) as TextView).text = formatTime(elapsedSeconds * 1000)
                                (findViewCached(ResourceIds.txt_end) as TextView).text = formatTime(duration?.minus(elapsedSeconds * 1000))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            (findViewCached(ResourceIds.seekbar) as SeekBar).progress = mediaPlayer?.currentPosition!!
                        }
                    }
                }
            }
            progressTimer = Timer()
            progressTimer?.schedule(timerTask, 0, 1000)
        }
        // At the end of a track only the timer stops; the labels keep their last values.
        mediaPlayer?.setOnCompletionListener {
            stopProgressTimer()
        }
        // This filter matches the three results that DownService sends.
        this.registerReceiver(downloadReceiver, IntentFilter("DOWNLOAD").apply { addAction("FAIL"); addAction("EXIST") })

    }

    /**
     * Does nothing when both name and id are empty; otherwise opens a dialog to edit the file name
     * and starts DownService on OK.
     */
    fun downloadSong(index: Int) {
        val rv = findViewCached(ResourceIds.rv) as RecyclerView
        val adapter = rv.adapter as MusicAdapter
        val item = adapter.items[index]
        val name = item.name
        val id = item.id

        if (name == "" && id == "") {
            return
        } else {
            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.custom_dialog, null)

            val file_name = dialogView.findViewById<EditText>(ResourceIds.title)
            // Every ".mp3" is removed: "song.mp3" splits into "song" and "" and joins back to
            // "song".
            val splited_name = name.split(".mp3")
            file_name.setText(splited_name.joinToString("") + "")

            builder.setView(dialogView)
            val dialog = builder.create()

            dialogView.findViewById<Button>(ResourceIds.btn_cancel).setOnClickListener(DismissClickListener(dialog))
            // The preview and image URLs are fetched when OK is pressed, not when the dialog
            // opens.
            dialogView.findViewById<Button>(ResourceIds.btn_ok).setOnClickListener {
                streamUrl = sharedAuth.preview(id)
                val imageUrl = sharedAuth.searchImage(id)
                // DownService reads the "item" list by position, so these seven values must stay
                // in this order.
                // The name as edited in the dialog, with ".mp3" put back.
                var datas: ArrayList<String> = ArrayList<String>(listOf(item.name, streamUrl, file_name.text.toString() + ".mp3", item.artist, item.album, item.genre, imageUrl))
                val intent=Intent(this@MainActivity, DownService::class.java).apply {
                    putStringArrayListExtra("item",datas)
                }
                startService(intent)
                dialog.cancel()
            }
            dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (bannerAd != null) {
            bannerAd!!.destroyAd()
            bannerAd = null
        }
        // The player is stopped only when playing is true. The timer and the player are released
        // in any case.
        stopProgressTimer()
        if (playing) {
            playing = false
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = null

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Request code 1 matches both requests in onItemDownload; other codes are left to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode==1) {
            // An empty grantResults array means the request was cancelled, which is not a grant.
            if (grantResults.isNotEmpty() && (grantResults.all { result -> result == PackageManager.PERMISSION_GRANTED })) {
                downloadSong(pendingIndex)
            } else {
                Toast.makeText(this, "다운받기위해 권한이 필요합니다.", Toast.LENGTH_LONG).show()
            }
            return
        }

    }

    /**
     * Looks up each id once and keeps the view for the activity's life. A missing view stores
     * null, which the null check treats as a miss, so it is searched again on each call.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!!.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        return v
    }

    fun showDownloadFailed() {
        Toast.makeText(this, "다운로드 실패", Toast.LENGTH_LONG).show()
    }

    fun showDownloadComplete() {
        Toast.makeText(this, "다운로드 완료", Toast.LENGTH_LONG).show()
    }

    fun showFileExists() {
        Toast.makeText(this, "파일이 이미 존재합니다", Toast.LENGTH_LONG).show()
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up: 65000 gives 01:05, 3725000 gives
     * 1:02:05, and zero or a negative remaining time gives 00:00. A null argument throws.
     */
    fun formatTime(milliseconds: Int?): String {
        if (milliseconds == null) {
            throw NullPointerException()
        }
        if (milliseconds <= 0) {
            return "00:00"
        }
        val totalSeconds = milliseconds / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        val time: String
        if (hours > 0) {
            time = String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            time = String.format("%02d:%02d", minutes, seconds)
        }
        return time
    }

    /**
     * super is not called, so Back opens TorbebexBannerAdActivity instead of finishing this screen.
     */
    override fun onBackPressed() {
        val returnIntent = Intent(this, TorbebexBannerAdActivity::class.java)
        startActivity(returnIntent)
    }

    /**
     * Cancels and drops the timer; does nothing when none is running.
     */
    fun stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer?.cancel()
            progressTimer = null
        }
    }
}
