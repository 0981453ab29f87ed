package app.ad.banner;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission checks for the banner, and the WebView user agent that banners share.
 */
public final class PermissionUtil {
    public static String userAgent;

    public static boolean hasPermission(String permission, Context context) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
