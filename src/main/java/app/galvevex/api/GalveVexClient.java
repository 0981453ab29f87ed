/*
 * Builds 4shared URLs for file previews, track searches and images, and passes each through sign
 * so the OAuth consumer adds its signature. The constructor fills in credentials and endpoint
 * URLs, then builds the consumer and provider from them. Last, it starts a TokenRequestTask with
 * this client on a new thread.
 */
package app.galvevex.api;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

public final class GalveVexClient {
    /**
     * Built once from consumerKey and consumerSecret, so reassigning those two fields later does
     * not change how URLs are signed.
     */
    public final DefaultOAuthConsumer consumer;
    /**
     * Built from the request, access and authorize endpoint URLs.
     */
    public DefaultOAuthProvider provider;
    public String oauthVerifier;
    public String accessToken;
    public String accessSecret;
    /**
     * Holds the same listener object as onComplete.
     */
    public final CompletionListener callback;
    public final Handler handler;
    public final Context context;
    public final CompletionListener onComplete;
    public String token;
    public String requestTokenUrl;
    public String accessTokenUrl;
    public String authorizeUrl;
    public String callbackUrl;

    public String consumerKey;
    public String consumerSecret;

    /**
     * The id is put into the path as given, with no escaping.
     */
    public final String preview(final String id) {
        String format = String.format("https://api.4shared.com/v1_2/files/%s/preview", id);
        return this.sign(format);
    }

    // Returns an empty string when signing fails.
    public final String sign(String url) {
        String signed_url;
        try {
            signed_url = consumer.sign(url);
        } catch (Exception e) {
            e.printStackTrace();
            signed_url = "";
        }
        return signed_url;
    }

    public final String searchTracks(String query, int offset) {
        // Asks for 10 results per page in category 1, sorted by downloads descending. The query is
        // inserted without encoding. The offset sets where the page starts: with 10 per page,
        // offset 20 gives the third page.
        String format = String.format("https://search.4shared.com/v1_2/files?limit=10&sort=downloads,desc&category=1&addFields=id3&query=%s&offset=%d", query, offset);
        return this.sign(format);
    }

    public final String searchImage(String id) {
        String format = String.format("https://www.4shared.com/img/%s", id);
        return this.sign(format);
    }

    public GalveVexClient(@NonNull Context context, @NonNull CompletionListener onComplete) {
        consumerKey = "YOUR_CONSUMER_KEY";
        consumerSecret = "YOUR_CONSUMER_SECRET";
        accessToken = "";
        accessSecret = "";
        requestTokenUrl = "https://api.4shared.com/v1_2/oauth/initiate";
        accessTokenUrl = "https://api.4shared.com/v1_2/oauth/token";
        authorizeUrl = "https://api.4shared.com/v1_2/oauth/authorize";
        token = "";
        this.context = context;
        this.onComplete = onComplete;
        // Tied to the context's main looper, so runnables posted here run on the UI thread.
        this.handler = new Handler(this.context.getMainLooper());
        // Must come after the key and secret are assigned above, or the consumer would get null
        // credentials.
        consumer = new DefaultOAuthConsumer(this.consumerKey, this.consumerSecret);
        provider = new DefaultOAuthProvider(this.requestTokenUrl, this.accessTokenUrl, this.authorizeUrl);
        this.callback = this.onComplete;
        callbackUrl = "call://url";
        oauthVerifier = "";
        // Runs on a separate thread, so the constructor returns before the task finishes.
        new Thread(new TokenRequestTask(this)).start();
    }

    public WebView webView;
}
