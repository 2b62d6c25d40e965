/*
 * Room queries over the media and history tables: media rows carry a favorite flag and a poster,
 * and history rows are looked up by slug. LiveData methods re-emit when their table changes, while
 * the plain ones run synchronously and, under Room's defaults, must not be called on the main
 * thread.
 */
package fr.drarinex.wiflix.persistence.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import fr.drarinex.wiflix.Config;
import fr.drarinex.wiflix.model.History;
import fr.drarinex.wiflix.model.Media;

import java.util.List;

@Dao
public interface MediaDao {
    @Query("SELECT * FROM media")
    LiveData<List<Media>> getAllMedias();

    @Query("SELECT * FROM media")
    List<Media> getAll();

    @Query("SELECT * FROM media WHERE id = :id LIMIT 1")
    Media findById(String id);

    /**
     * Uses Room's default conflict strategy, so inserting a row whose primary key already exists
     * throws instead of replacing it.
     */
    @Insert
    void insert(Media users);

    @Delete
    void delete(Media user);


    /**
     * Returns the number of rows changed, which is 0 when no media has this id.
     */
    @Query("UPDATE media SET poster = :poster WHERE id = :id")
    int updateMedia(String id, String poster);

    // keeps each poster's path, from the first '/' after "https://"
    @Query("UPDATE media SET poster = 'https://" + Config.WIFLIX_BASE_URL_FALLBACK + "' || SUBSTR(poster, INSTR(SUBSTR(poster, 9), '/') + 8) WHERE true")
    int fixMedia();

    @Query("SELECT * FROM media WHERE media.isFavorite = 1 ORDER BY title ASC")
    LiveData<List<Media>> getFavorites();

    @Query("SELECT COUNT(*) FROM media WHERE media.isFavorite = 1")
    int getFavoriteCount();

    @Query("SELECT isFavorite FROM media WHERE id = :id")
    boolean isFavorite(String id);

    /**
     * Returns null when the episode (its slug) has no history row.
     */
    @Query("SELECT * FROM history WHERE slug = :id")
    History getHistory(String id);

    @Query("SELECT * FROM history WHERE slug = :id")
    LiveData<History> getLiveHistory(String id);

    /**
     * An existing row with the same key is replaced, so saving history again for an episode
     * overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(History history);

    @Query("SELECT * FROM history")
    List<History> getAllHistory();

}
