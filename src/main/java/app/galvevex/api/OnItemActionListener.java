package app.galvevex.api;

/**
 * Told by the track list when a row is tapped or its download control is pressed.
 */
public interface OnItemActionListener {
    void onItemClick(int index);

    void onItemDownload(int index);
}
