/*
 * Shows a banner ad inside a WebView that this layout creates and configures, and fetches the ad
 * HTML over HTTP on a background thread. setupView must run first: it checks permissions, adds the
 * WebView and starts a BannerUpdater. loadAd builds a GET query from the inventory and publisher
 * IDs, the locale, the connection type and the device and app details cached in deviceInfo. It
 * posts results back through mainHandler, which calls loadedListener and loads the HTML, or
 * reports errors through notifyAdFailed. The updater's running flag follows attach, detach and
 * visibility changes, and stopRefresh or destroyAd tear it down.
 */
package com.torbebex.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.ad.banner.AdClickedListener;
import app.ad.banner.AdClosedListener;
import app.ad.banner.AdDownloadError;
import app.ad.banner.AdLoadedListener;
import app.ad.banner.BannerChromeClient;
import app.ad.banner.BannerJsBridge;
import app.ad.banner.BannerUpdater;
import app.ad.banner.BannerWebView;
import app.ad.banner.BannerWebViewClient;
import app.ad.banner.ErrorListener;
import app.ad.banner.PermissionUtil;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Banner ad view that loads ads into a WebView.
 * It extends the Android RelativeLayout view.
 */
public class TorbebexBannerAdView extends RelativeLayout {

    // Android context
    public Context context;

    // Ad height in dip
    public int adHeight = 50;

    /**
     * Set by setAutoRefresh and returned by isAutoRefresh.
     */
    public boolean autoRefresh = true;

    /**
     * loadAd sends a request only when both inventoryId and publisherId are non-null and
     * non-empty; otherwise it reports AD_DOWNLOAD_ERROR_INVALIDAD.
     */
    public String inventoryId = "";
    public String publisherId = "";
    /**
     * Sent URL-encoded as the uid parameter, or as an empty value when null or empty.
     */
    public String userId = "";
    /**
     * Holds the body of the last successful response; written from the background thread in
     * loadAd.
     */
    public String adContent = "";
    /**
     * Applied both to the WebView settings and to the User-Agent header of the ad request, so the
     * request and the page report the same agent.
     */
    public String userAgent = "";

    // listeners
    public AdClickedListener clickedListener;
    /**
     * Reached through notifyAdFailed from main-thread posts in loadAd, and called directly from
     * setupView when permissions are missing.
     */
    public ErrorListener failedListener;
    /**
     * Called on the main thread just before the HTML is loaded, so it fires for any 200 response
     * even if loading the HTML then fails.
     */
    public AdLoadedListener loadedListener;

    // Whether the view is attached to a window
    public boolean attachedToWindow = false;

    /**
     * Starts from getVisibility() in the constructor and then follows setVisibility; setVisibility
     * passes it to refreshTask.setRunning.
     */
    public boolean visible = false;

    /**
     * Sent as close_yn=Y or close_yn=N in every ad request.
     */
    public boolean closeEnabled = false;

    // Views that display ads
    public WebView webView;

    //Caching
    public boolean use_cache = false;

    // Handler for posting to the main thread
    public final Handler mainHandler = new Handler();

    // Cached device and app information
    public Map<String, Object> deviceInfo = null;


    // View auto-refresh interval
    public int refreshInterval = 60;

    // WebView settings
    public WebSettings webSettings;

    /**
     * Created by setupView, paused and resumed by the window and visibility callbacks, and
     * discarded by stopRefresh.
     */
    public BannerUpdater refreshTask;

    /**
     * Static reflective handles shared by all instances; setLayer acts only once both have been
     * assigned.
     */
    public static Method layerTypeMethod;
    public static Field layerTypeField;

    /**
     * Sets the layer type of the web view through the reflected method, if available
     * @param v WebView
     */
    public static void setLayer(final WebView v) {
        // If either handle is missing the call is skipped entirely.
        if (layerTypeMethod != null && layerTypeField != null) {
            try {
                // The field is read as an int, and the WebView.class argument is ignored when the
                // field is static. The value goes to the reflected method with a null second
                // argument, and any reflection failure is swallowed.
                layerTypeMethod.invoke(v, layerTypeField.getInt(WebView.class), null);
            } catch (final InvocationTargetException | IllegalArgumentException | IllegalAccessException e) {
                // Ignore exception
            }
        }
    }

    /**
     * Code-created views skip the attribute block, so they keep the field defaults, including
     * use_cache = false.
     */
    public TorbebexBannerAdView(Context context) {
        this(context, null, 0);
    }

    public TorbebexBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TorbebexBannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);



        // Initialize the banner with the specified attributes
        if (attrs != null && context != null) {
            // Attributes are looked up with a null namespace. The interval defaults to 60 and is
            // clamped by setRefreshInterval, so an XML value of 10 becomes 20.
            int refreshInterval = attrs.getAttributeIntValue(null, "refreshInterval", 60);
            setRefreshInterval(refreshInterval);

            String inventoryId = attrs.getAttributeValue(null, "inventoryId");
            String publisherId = attrs.getAttributeValue(null, "publisherId");
            String userId = attrs.getAttributeValue(null, "userId");
            // At this point webView is still null, so setAdHeight only stores the value; the size
            // is applied when setupView creates the WebView.
            int adHeight = attrs.getAttributeIntValue(null, "adHeight", 50);
            setAdHeight(adHeight);


            // Blank or whitespace-only IDs are ignored, leaving the empty field defaults in place.
            if (inventoryId != null && !inventoryId.trim().equals("")) {
                setInventoryId(inventoryId);
            }
            if (publisherId != null && !publisherId.trim().equals("")) {
                setPublisherId(publisherId);
            }
            if (userId != null && !userId.trim().equals("")) {
                setUserId(userId);
            }

            // From XML a missing useCache means true, unlike the false field default used by
            // code-created views.
            boolean useCache = attrs.getAttributeBooleanValue(null, "useCache", true);
            setUseCache(useCache);

        }


        this.context = context;
        // Later updated only through the setVisibility override.
        this.visible = (getVisibility() == VISIBLE);
        try {
            // Cache the default WebView user agent
            String userAgentstring = PermissionUtil.userAgent;
            // The agent of a throwaway WebView is computed once per process and cached in the
            // static PermissionUtil.userAgent, so later views reuse it. If creating that WebView
            // fails, the value stays null.
            if (userAgentstring == null) {
                try {
                    PermissionUtil.userAgent = new WebView(getContext()).getSettings().getUserAgentString();
                } catch (Exception e) {
                    // Ignore exception
                }
                userAgentstring = PermissionUtil.userAgent;
            }
            this.userAgent = userAgentstring;
        } catch (Exception e) {
            // Ignore exception
        }
    }

    /**
     * The click listener is notified before the launch, so it fires even when no activity can be
     * started.
     */
    public static void openClickUrl(TorbebexBannerAdView view, String url) {
        if (view.clickedListener != null)
            view.clickedListener.onAdClicked();

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // Required because the view's context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // An empty result leaves the intent unpinned, so the system resolves the handler
            // itself.
            String pname = view.getBrowserPackage(url);
            if (!pname.equals("")) {
                i.setPackage(pname);
            }

            Context context = view.getContext();
            // Any failure, such as no matching activity, is swallowed silently.
            context.startActivity(i);
        } catch (Exception e) {
            // Ignore exception
        }
    }

    /**
     * Interrupts the updater thread and clears its running flag. It also drops the updater's
     * reference to this view so the task can no longer act on it, and nulls refreshTask so the
     * next setupView builds a new one.
     */
    public void stopRefresh() {
        try {
            if (refreshTask != null) {
                Thread thread = refreshTask.updaterThread;

                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }

                refreshTask.setRunning(false);
                refreshTask.adView = null;
                refreshTask = null;
            }
        } catch (Exception e) {
            // Ignore exception
        }
    }

    /**
     * Configure the Ad view
     */
    public final synchronized void setupView() {
        // Synchronized on this, like the layout update in setAdHeight. It is repeatable because
        // webView and refreshTask are only created when null.
        setFocusable(true);
        setFocusableInTouchMode(true);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        boolean hasInternet = PermissionUtil.hasPermission(
                Manifest.permission.INTERNET, getContext());
        boolean hasNetworkState = PermissionUtil.hasPermission(
                Manifest.permission.ACCESS_NETWORK_STATE, getContext());
        boolean hasWifiState = PermissionUtil.hasPermission(
                Manifest.permission.ACCESS_WIFI_STATE, getContext());

        // All three permissions are required; missing any one aborts the setup.
        boolean hasPermissions = hasInternet && hasNetworkState && hasWifiState;

        // If permissions did not succeed, alert, notify, and exit
        if (!hasPermissions) {
            AdDownloadError error = AdDownloadError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED;
            ErrorListener listener = failedListener;

            if (listener != null) {
                listener.onError(error, "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE " +
                        "and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml");
            }

            // The dialog is shown in addition to the listener callback. The method then returns
            // before creating webView or refreshTask.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("BannerAds Android SDK");
            builder.setMessage(
                    "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE " +
                            "and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml")
                    .setCancelable(false).show();

            return;
        }

        if (webView == null)
        {
            // The height is adHeight converted to pixels, so 50 dip at density 2.0 gives 100 px;
            // the width fills the parent.
            webView = createWebView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    dipToPx(adHeight));
            lp.gravity = Gravity.CENTER;
            addView(webView, lp);
        }

        if (refreshTask == null) {
            // The updater is given this view and marked running immediately.
            refreshTask = new BannerUpdater(this);
            refreshTask.setRunning(true);
        }
    }

    /**
     * Does nothing when no failure listener is set.
     */
    public static void notifyAdFailed(TorbebexBannerAdView view, AdDownloadError error, String message) {
        ErrorListener listener = view.failedListener;
        if (listener != null) {
            listener.onError(error, message);
        }
    }

    public void setUseClose(boolean useClose) {
        closeEnabled = useClose;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh =autoRefresh;
    }

    /**
     * Set new value for AdHeight
     * @param adHeight New value for Ad Height
     */
    public void setAdHeight(int adHeight) {
        // The field is stored outside the lock, but the layout change runs under the same monitor
        // as setupView, so it cannot interleave with WebView creation.
        this.adHeight = adHeight;

        synchronized (this) {
            try {
                if (webView != null)
                {
                    // Replaces the WebView's params with RelativeLayout params centred in the
                    // parent; any exception is ignored.
                    RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            dipToPx(this.adHeight));
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    webView.setLayoutParams(lp);
                }
            } catch (Exception e) {
                // Ignore exception
            }
        }
    }

    /**
     * Get value of inventory ID
     * @return The value of inventory ID
     */
    public String getInventoryId() {
        return inventoryId;
    }

    /**
     * Set new value for inventory ID
     * @param inventoryId New value for inventory ID
     */
    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    /**
     * Method to set ad clicked listener
     * @param listener AdClickedListener
     */
    public void setOnAdClickedListener(AdClickedListener listener) {
        clickedListener = listener;
    }

    /**
     * Accepts an ad closed listener; the listener is not stored
     * @param listener AdClosedListener
     */
    public void setOnAdClosedListener(AdClosedListener listener) {
    }

    /**
     * Method to set ad failed listener
     * @param listener ErrorListener
     */
    public void setOnAdFailedListener(ErrorListener listener) {
        failedListener = listener;
    }

    /**
     * Method to set ad load listener
     * @param listener AdLoadedListener
     */
    public void setOnAdLoadedListener(AdLoadedListener listener) {
        loadedListener = listener;
    }

    /**
     * Method to get publisher ID
     * @return Publisher Id
     */
    public String getPublisherId() {
        return publisherId;
    }

    /**
     * Method to set new publisher ID
     * @param publisherId New publisher ID
     */
    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * Method to get refresh interval
     * @return Refresh Interval
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Method to set refresh interval
     * @param refreshInterval New refresh interval
     */
    public void setRefreshInterval(int refreshInterval) {
        // Clamps to the range 20 to 120: 10 becomes 20, 200 becomes 120, and 60 is unchanged.
        if (refreshInterval < 20) {
            refreshInterval = 20;
        } else if (refreshInterval > 120) {
            refreshInterval = 120;
        }
        this.refreshInterval = refreshInterval;
    }


    /**
     * Convenience method to convert dip to pixels.
     * @param dip dip
     * @return value of dip
     */
    public final int dipToPx(int dip) {
        // The product is truncated, not rounded: 50 dip at density 2.625 gives 131.25, which
        // becomes 131.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Get value of user ID
     * @return The value of user ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Method to set user ID
     * @param userId User Id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Create the web view
     * @param view TorbebexBannerAdView
     * @return WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final WebView createWebView(TorbebexBannerAdView view) {
        // The WebView subclass receives this ad view along with the context.
        WebView webView = new BannerWebView(this, getContext());
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Remote debugging of web contents is switched on only for debuggable app builds. The
        // setting is static, so it applies to every WebView in the process.
        boolean isDebuggable =  (0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ));
        if (isDebuggable) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // If the cached agent is null, WebSettings falls back to the system default user agent.
        webSettings.setUserAgentString(userAgent);



        webSettings.setSavePassword(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Both branches clear the cache when the view is created; setUseCache applies the same
        // choice to an existing WebView.
        if(this.use_cache)
        {
            // 캐시 설정
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.clearCache(true);
            webView.setDrawingCacheEnabled(true);

        }else
        {
            // 캐시 설정
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.setDrawingCacheEnabled(false);
        }

        // Exposes the BannerJsBridge methods to page script under a fixed global name, bound to
        // the ad view passed in.
        webView.addJavascriptInterface(new BannerJsBridge(view), "tpmn_android");

        // A transparent background lets the parent show through wherever the ad markup draws
        // nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The WebView and Chrome clients are both bound to this ad view.
        webView.setWebViewClient(new BannerWebViewClient(this));

        webView.setWebChromeClient(new BannerChromeClient(this));

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        return webView;
    }

    /**
     * Method to get the package name of web browser
     * @param url URL
     * @return Package Name
     */
    public String getBrowserPackage(String url) {
        // Stays empty when no activity resolves, which tells openClickUrl not to pin a package.
        String pname = "";

        PackageManager pm = context.getPackageManager();

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));

        // All matching activities are returned, and only the package of the first one is kept; the
        // loop breaks after one pass.
        List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
        if (list.size() > 0) {
            Iterator<ResolveInfo> it = list.iterator();
            while (it.hasNext()) {
                ResolveInfo info = it.next();
                ActivityInfo aInfo = info.activityInfo;
                ApplicationInfo appInfo = aInfo.applicationInfo;
                pname = appInfo.packageName;
                break;
            }
        }

        return pname;
    }

    /**
     * Stops refreshing before destroying, so the updater no longer holds this view when the
     * WebView goes away. The WebView is removed from the layout before destroy(). If webView was
     * never created, the resulting exception is caught and printed.
     */
    public void destroyAd(){
        try {
            stopRefresh();
            setVisibility(View.GONE);
            removeAllViews();
            webView.destroy();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine whether the view should continue to auto refresh
     * @return Auto Refresh or not
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Return the visible state of the view
     * @return visible or not
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Request to load the ad
     */
    public void loadAd() {
        // Sets up here only before the first attach; once attached, onAttachedToWindow has already
        // run setupView.
        if (attachedToWindow == false && (refreshTask == null || webView == null)) {
            setupView();
        }




        // Perform network operation on a separate thread.
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // These checks run on the worker thread. Whitespace-only IDs pass them,
                        // because only the XML path trims.
                        boolean isInventoryIdNullOrEmpty = inventoryId == null || "".equals(inventoryId);
                        boolean isPublisherIdNullOrEmpty = publisherId == null || "".equals(publisherId);

                        if (isInventoryIdNullOrEmpty || isPublisherIdNullOrEmpty) {
                            // Posted so the failure listener always runs on the main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyAdFailed(TorbebexBannerAdView.this,
                                            AdDownloadError.AD_DOWNLOAD_ERROR_INVALIDAD,
                                            "Check Your InventoryId or PublisherID!");
                                }
                            });

                            return;
                        }

                        // Computed once per view and then reused. The advertising-ID lookup
                        // blocks, which is why it runs on this worker thread rather than the main
                        // thread.
                        if(deviceInfo==null) {
                            deviceInfo = getDeviceInfo(context);
                        }

                        String url = "https://ad.bannerads.example/adRequestBannerAdApp.bannerads";

                        // The inventory and publisher IDs travel as the ii and pi parameters.
                        url += "?ii=" + Uri.encode(inventoryId);
                        url += "&pi=" + Uri.encode(publisherId);
                        url += "&close_yn=" + (closeEnabled ? "Y" : "N");
                        // Sends only the language code, such as "ko" or "en".
                        url += "&locale=" + getLocale(getContext());

                        try
                        {
                            // Values are appended as-is: after a failed ID lookup this sends an
                            // empty googleadid and googlednt=false.
                            Object androidId = deviceInfo.get("androidId");
                            url += "&googleadid=" + androidId;

                            Object limitTracking = deviceInfo.get("limitTracking");
                            url += "&googlednt=" + limitTracking;

                        }
                        catch (Exception e) {
                            // Ignore exception
                        }

                        url += "&os=android";

                        url += "&api=1.70";

                        try
                        {
                            // The OS version is appended raw, while the model is URL-encoded
                            // because model names can contain spaces.
                            String os_version = Build.VERSION.RELEASE;
                            url += "&os_version=" + os_version;

                            String device_model = Build.MODEL;
                            url += "&device_model=" + URLEncoder.encode(device_model, "UTF-8");
                        }
                        catch (Exception e ) {
                            // Ignore exception
                        }

                        // The value is a double, so results of 10^7 or more print in exponent
                        // form, such as 2.5E7.
                        url += "&rand=" + (Math.random() * 100000000);
                        url += "&uid=" + ((userId == null || userId.equals("")) ? "" : Uri.encode(userId));
                        // Yields one of WIFI, LTE, 3G or 2G; see getConnectType.
                        url += "&connect_type=" + getConnectType(context);
                        // These are empty strings when the package lookup in getDeviceInfo failed.
                        url += "&package_name=" + deviceInfo.get("packageName");
                        url += "&version_code=" + deviceInfo.get("versionCode");
                        url += "&version_name=" + deviceInfo.get("versionName");
                        try {
                            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                            urlConnection.setRequestMethod("GET");
                            // Connecting and reading each time out after 10 seconds.
                            urlConnection.setConnectTimeout (10000);
                            urlConnection.setReadTimeout(10000);
                            urlConnection.setRequestProperty("User-Agent", userAgent);

                            final int responseCode = urlConnection.getResponseCode();

                            // Only status 200 counts as success; any other code disconnects and
                            // reports HTTPFAILED_2.
                            if (responseCode == HttpURLConnection.HTTP_OK)
                            {
                                StringBuilder responseBuilder = new StringBuilder();

                                // Lines are decoded with the default charset and rejoined with
                                // '\n'; try-with-resources closes the reader.
                                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                                    String line = null;
                                    while ((line = reader.readLine()) != null)
                                    {
                                        responseBuilder.append(line).append('\n');
                                    }
                                }
                                final String content = responseBuilder.toString();
                                adContent = content;

                                if (adContent == null) {
                                    return;
                                }

                                // WebView and listener work must happen on the main thread, so it
                                // is posted there.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadedListener != null) {
                                            loadedListener.onAdLoaded();
                                        }

                                        try {
                                            // Loading with a base URL gives the markup an http
                                            // origin, so its relative URLs resolve against that
                                            // host.
                                            webView.loadDataWithBaseURL("http://ad.bannerads.example", content, "text/html", "utf-8", null);
                                        } catch (Exception e) {
                                            notifyAdFailed(TorbebexBannerAdView.this,
                                                    AdDownloadError.AD_DOWNLOAD_ERROR_HTTPFAILED,
                                                    "AD_DOWNLOAD_ERROR_HTTPFAILED_1");
                                        }
                                    }
                                });


                            } else {
                                urlConnection.disconnect();
                                mainHandler.post(new Runnable()  {
                                    @Override
                                    public void run() {
                                        notifyAdFailed(TorbebexBannerAdView.this,
                                                AdDownloadError.AD_DOWNLOAD_ERROR_HTTPFAILED,
                                                "AD_DOWNLOAD_ERROR_HTTPFAILED_2");
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            // Any exception here, such as a malformed URL, a timeout or an I/O
                            // error, is reported as HTTPFAILED_3 with the exception text.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyAdFailed(TorbebexBannerAdView.this,
                                            AdDownloadError.AD_DOWNLOAD_ERROR_HTTPFAILED,
                                            "AD_DOWNLOAD_ERROR_HTTPFAILED_3 : " + e.toString());
                                }
                            });
                        }
                    }
                }
        );

        thread.start();
    }

    /**
     * Method to get the package name of an installed browser
     * @return Package Name
     */
    public String getPackagename() {
        // Scans installed packages in list order and returns the first whose name contains
        // "browser" or equals one fixed package name; it returns "" when none match.
        String pname = "";

        PackageManager pm = context.getPackageManager();

        List<PackageInfo> infos = pm.getInstalledPackages(0);
        for (int i = 0; i < infos.size(); i++) {
            pname = infos.get(i).packageName;

            if (pname.contains("browser") || pname.equals("com.android.chrome")) {
                return pname;
            }
        }

        return "";
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Never reset in onDetachedFromWindow, so after the first attach loadAd no longer calls
        // setupView itself.
        attachedToWindow = true;
        if (refreshTask == null || webView == null) {
            setupView();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only pauses the updater and keeps it, so a later visibility change can resume it.
        if (refreshTask != null) {
            refreshTask.setRunning(false);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only resumes; when the window becomes invisible, the updater is not paused here.
        if (visibility == VISIBLE) {
            if (refreshTask != null) {
                refreshTask.setRunning(true);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE and INVISIBLE both pause the updater. In destroyAd, stopRefresh has already nulled
        // refreshTask, so only the visibility changes.
        visible = (visibility == VISIBLE);

        if (refreshTask != null) {
            refreshTask.setRunning(visible);
        }
    }

    // region Connect type

    /**
     * Method to get connection type
     * @param context Context
     * @return Connection Type
     */
    private static String getConnectType(Context context) {
        // "3G" is also the fallback for no active network, non-wifi non-mobile types, unlisted
        // mobile subtypes and exceptions. For example, an LTE subtype gives "LTE", while an
        // unlisted subtype stays "3G".
        String result = "3G";

        try
        {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = conMan.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = "WIFI";

                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();

                    switch (subType)
                    {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            result = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result = "LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            result = "2G";
                            break;

                    }

                }
            }
        }
        catch (Exception exception)
        {
            // Ignore exception
        }

        return result;
    }

    /**
     * Get current locale
     * @param context Context
     * @return locale
     */
    private static String getLocale(Context context) {
        // Falls back to "en" when the configuration cannot be read.
        String locale = Locale.ENGLISH.toString();

        try {
            locale = context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            // Ignore exception
        }

        return locale;
    }
    // endregion

    private static Map<String, Object> getDeviceInfo(Context context) {
        // Collects the advertising ID, the tracking-limit flag and the app's package, version code
        // and version name. Every key is always filled, with empty or false defaults on failure.
        Map<String, Object> result = new HashMap<String, Object>();

        try {
            // A blocking call that throws when it cannot obtain the ID; the catch then stores an
            // empty ID with tracking limited set to false.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            result.put("androidId", adInfo.getId());
            result.put("limitTracking", adInfo.isLimitAdTrackingEnabled());

            Log.i("androidId", adInfo.getId());

        }
        catch (Exception e) {
            result.put("androidId", "");
            result.put("limitTracking", false);

            try
            {
                // getMessage() may return null, and Log rejects a null message by throwing, so the
                // inner catch logs a fixed text instead.
                Log.e("adidError", e.getMessage());
            }
            catch (Exception ex)
            {
                Log.e("adidError", "Exception Message Null");
            }

        }

        // Set app info
        try {
            String packageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);

            int versionCode = info.versionCode;
            String versionName = info.versionName;

            // The version code is stored as text, so 12 becomes "12".
            result.put("versionCode", versionCode + "");
            result.put("versionName", versionName);
            result.put("packageName", packageName);

        } catch (Exception e) {
            // Empty strings keep the request from carrying the literal "null" for these fields.
            result.put("versionCode", "");
            result.put("versionName", "");
            result.put("packageName", "");
        }

        return result;
    }

    /**
     * Stores the flag and applies it immediately if the WebView exists; otherwise createWebView
     * applies it later. Either branch clears the existing cache.
     */
    public void setUseCache(boolean useCache)
    {
        use_cache = useCache;
        if (webView != null)
        {

            if(use_cache)
            {
                // 캐시 설정
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.clearCache(true);
                webView.setDrawingCacheEnabled(true);

            }else
            {
                // 캐시 설정
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.clearCache(true);
                webView.setDrawingCacheEnabled(false);
            }
        }
    }

}
