package fr.drarinex.wiflix.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How far an episode (its slug) was watched, in milliseconds.
 */
@Entity(tableName = "history")
public class History {
    @PrimaryKey
    @NonNull
    public String slug = "";
    public String mediaId;
    public int position;
    public int duration;
}
