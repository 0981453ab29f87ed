/*
 * Holds one track entry: a fixed name, id and image, the editable tag fields title, artist, album
 * and genre, and two flags, load and play. equals and hashCode both use all nine fields, including
 * the editable ones. Changing a tag or a flag on an object already used as a hash key therefore
 * changes its hash.
 */
package app.galvevex.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class ListData {
    @NonNull
    public final String name;
    @NonNull
    public final String id;
    @NonNull
    public final String img;
    /**
     * title, artist, album and genre can be reassigned after construction, unlike name, id and
     * img.
     */
    @NonNull
    public String title;
    @NonNull
    public String artist;
    @NonNull
    public String album;
    @NonNull
    public String genre;
    public boolean load;
    public boolean play;

    public ListData(@NonNull String name, @NonNull String id, @NonNull String img, @NonNull String title, @NonNull String artist, @NonNull String album, @NonNull String genre, boolean load, boolean play) {
        this.name = name;
        this.id = id;
        this.img = img;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.load = load;
        this.play = play;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists all nine fields in declaration order, in the form ListData(name=..., ...,
        // play=...).
        StringBuilder sb = new StringBuilder();
        sb.append("ListData(name=");
        sb.append(this.name);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(", img=");
        sb.append(this.img);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", artist=");
        sb.append(this.artist);
        sb.append(", album=");
        sb.append(this.album);
        sb.append(", genre=");
        sb.append(this.genre);
        sb.append(", load=");
        sb.append(this.load);
        sb.append(", play=");
        sb.append(this.play);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false before any field is checked.
        if (obj instanceof ListData) {
            ListData listData = (ListData) obj;
            // Every field must match, so two entries with the same id but different play flags are
            // unequal.
            if (Objects.equals(this.name, listData.name) && Objects.equals(this.id, listData.id) && Objects.equals(this.img, listData.img) && Objects.equals(this.title, listData.title) && Objects.equals(this.artist, listData.artist) && Objects.equals(this.album, listData.album) && Objects.equals(this.genre, listData.genre) && this.load == listData.load && this.play == listData.play) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step adds one field's hash, counting a null field as 0, then multiplies by 31, in
        // field order; int overflow wraps. Example: with every string hash 0, load true and play
        // false, the result is (0+1)*31 = 31, plus 0, which gives 31.
        int result = (this.name != null ? this.name.hashCode() : 0) * 31;
        result = (result + (this.id != null ? this.id.hashCode() : 0)) * 31;
        result = (result + (this.img != null ? this.img.hashCode() : 0)) * 31;
        result = (result + (this.title != null ? this.title.hashCode() : 0)) * 31;
        result = (result + (this.artist != null ? this.artist.hashCode() : 0)) * 31;
        result = (result + (this.album != null ? this.album.hashCode() : 0)) * 31;
        result = (result + (this.genre != null ? this.genre.hashCode() : 0)) * 31;
        result = (result + (this.load ? 1 : 0)) * 31;
        return result + (this.play ? 1 : 0);
    }
}
