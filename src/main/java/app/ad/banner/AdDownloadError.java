package app.ad.banner;

/**
 * Why a banner ad could not be shown.
 */
public enum AdDownloadError {
    AD_DOWNLOAD_ERROR_PERMISSION_DENIED,
    AD_DOWNLOAD_ERROR_INVALIDAD,
    AD_DOWNLOAD_ERROR_HTTPFAILED
}
