/*
 * Room database holding the Media and History tables at schema version 1, with MediaDao as its
 * only data access object.
 */
package fr.drarinex.wiflix.persistence;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import fr.drarinex.wiflix.model.History;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.persistence.dao.MediaDao;

@Database(entities =  {Media.class, History.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract MediaDao mediaDao();
}
