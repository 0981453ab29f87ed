/*
 * Copies fourteen view ids from the app's generated R.id class into public int constants in this
 * package, so code here can name those views without importing R itself.
 */
package app.galvevex.api;

import com.valmelor.musicsori.R;

/**
 * The view ids that the activity and its helpers look up.
 */
public final class ResourceIds {
    public static final int rv = R.id.rv;
    public static final int searchview = R.id.searchview;
    public static final int btn_search = R.id.btn_search;
    public static final int gressbar = R.id.gressbar;
    public static final int background_dim = R.id.background_dim;
    public static final int music_name = R.id.music_name;
    public static final int txt_start = R.id.txt_start;
    public static final int txt_end = R.id.txt_end;
    public static final int seekbar = R.id.seekbar;
    public static final int btn_pause = R.id.btn_pause;
    public static final int btn_down2 = R.id.btn_down2;
    /**
     * title, btn_cancel and btn_ok are the download dialog's name field and its two buttons, which
     * DownloadTest finds in the latest dialog.
     */
    public static final int title = R.id.title;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_ok = R.id.btn_ok;
}
