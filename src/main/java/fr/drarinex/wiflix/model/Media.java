package fr.drarinex.wiflix.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A film or a series of the site; stored when it is a favourite. It travels in intents as "media".
 */
@Entity(tableName = "media")
public class Media implements Parcelable {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String href;
    public String title;
    public String poster;
    public String type;
    public boolean isFavorite;

    public Media() {
    }

    protected Media(Parcel in) {
        id = in.readString();
        href = in.readString();
        title = in.readString();
        poster = in.readString();
        type = in.readString();
        isFavorite = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(href);
        dest.writeString(title);
        dest.writeString(poster);
        dest.writeString(type);
        dest.writeInt(isFavorite ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    /** The lists of MainActivity show the title. */
    @NonNull
    @Override
    public String toString() {
        return title;
    }
}
