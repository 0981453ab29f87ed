/*
 * Fetches one page of search results on a worker thread and hands them to the UI thread. It asks
 * sharedAuth for the search URL from the encoded searchText and pageNumber and reads the response
 * body. It then parses the body's "files" array into activity.searchResults and posts a
 * SearchResultsUpdater.
 */
package com.valmelor.musicsori.activity

import android.util.Log

import com.valmelor.musicsori.MusicAdapter
import app.galvevex.model.ListData

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

/**
 * Runs off the UI thread. searchText and pageNumber are read when it runs.
 */
class SearchLoader(private val activity: MainActivity, val adapter: MusicAdapter) : Runnable {
    override fun run() {
        var resultText = ""
        try {
            var search = URLEncoder.encode(activity.searchText,"utf-8")
            // pageNumber is passed as it stands; SearchResultsUpdater raises it by 10 after each
            // page.
            val searchURL = activity.sharedAuth.searchTracks(search, activity.pageNumber)
            val url = URL(searchURL)

            //URLConnection 생성,설정
            val urlConn = url.openConnection() as HttpURLConnection
            urlConn.requestMethod = "GET"

            //URLConnection 사용, 데이터 읽기
            if (urlConn.responseCode == HttpURLConnection.HTTP_OK) {
                //데이터 읽기, 수신 데이터는 InputStream 타입
                val streamReader = InputStreamReader(urlConn.inputStream,"utf-8")
                val buffered = BufferedReader(streamReader)

                val content = StringBuffer()
                buffered.use {
                    while (true) {
                        val line = buffered.readLine() ?: break
                        content.append(line)
                    }
                }
                resultText = content.toString()
            } else {
                // A non-200 response is logged and resultText stays empty.
                Log.i("통신 결과", "${urlConn.responseCode}에러")
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // An empty or non-JSON body, as after a failed request, throws JSONException, which is
        // caught here. SearchResultsUpdater is posted after either way, with no results then, so
        // the progress bar and the loading row go.
        try {
            // Cleared before parsing, so a failed parse leaves an empty list and rows from the
            // previous page are not appended again.
            activity.searchResults.clear()
            var jsonObj = JSONObject(resultText)
            var responseData= jsonObj.getJSONArray("files")
            for (i in 0..(responseData.length() - 1)) {
                var item = responseData.getJSONObject(i)
                // Each entry starts with the name as title and artist, "none" as album and genre,
                // and both flags false; id3 data then overrides these.
                activity.searchResults.add(ListData(item.getString("name"), item.getString("id"), activity.sharedAuth.searchImage(item.get("id").toString()),
                        item.getString("name"), item.getString("name"),"none","none",false,false))

                // A JSON null id3 reads as the string "null", so tags are applied only when
                // present. An empty title or artist keeps the name, while album and genre are
                // taken even when empty.
                if (item.getString("id3")!= "null") {
                    var id3= item.getJSONObject("id3")
                    if (id3.getString("title") != "")
                        // searchResults[i] is the entry just added for item i, since each loop
                        // pass adds one.
                        activity.searchResults[i].title =  id3.getString("title")
                    if (id3.getString("artist") != "")
                        activity.searchResults[i].artist =  id3.getString("artist")
                    activity.searchResults[i].album = id3.getString("album")
                    activity.searchResults[i].genre = id3.getString("genre")
                }


            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Posted whether or not the request or the parse succeeded.
        activity.runOnUiThread(SearchResultsUpdater(activity, this))
    }
}
