package fr.drarinex.wiflix;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import fr.drarinex.wiflix.api.WiflixApi;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.persistence.AppDatabase;
import fr.drarinex.wiflix.persistence.dao.MediaDao;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    private static App _instance;
    private static AppDatabase _database;

    public WiflixApi wiflixApi;
    public RecyclerView recyclerView;
    // page 1 of films and series is loaded at start
    public int mediaMoviesPage = 1;
    public int mediaSeriesPage = 1;

    // films and series grow page after page in these lists, which the tabs' adapters hold
    private final List<Media> _movies = new ArrayList<>();
    private final List<Media> _series = new ArrayList<>();

    private final MutableLiveData<Boolean> _loadingPageIndicator = new MutableLiveData<>(false);
    private final MutableLiveData<List<Media>> _mediaTops = new MutableLiveData<>();
    private final MutableLiveData<List<Media>> _mediaMovies = new MutableLiveData<>();
    private final MutableLiveData<List<Media>> _mediaSeries = new MutableLiveData<>();
    private final MutableLiveData<List<Media>> _mediaLastAdded = new MutableLiveData<>();
    private final MutableLiveData<List<Media>> _mediaSearch = new MutableLiveData<>();

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        // the DAO is called from the UI thread
        _database = Room.databaseBuilder(this, AppDatabase.class, "everstream")
                .allowMainThreadQueries()
                .build();
    }

    public static AppDatabase getDatabase() {
        return _database;
    }

    public static Context getAppContext() {
        return _instance.getApplicationContext();
    }

    public MutableLiveData<Boolean> getLoadingPageIndicator() {
        return _loadingPageIndicator;
    }

    public LiveData<List<Media>> getMediaTops() {
        return _mediaTops;
    }

    public void setMediaTops(List<Media> medias) {
        _mediaTops.setValue(medias);
    }

    public LiveData<List<Media>> getMediaMovies() {
        return _mediaMovies;
    }

    public void setMediaMovies(List<Media> medias) {
        _movies.addAll(medias);
        _mediaMovies.setValue(_movies);
    }

    public LiveData<List<Media>> getMediaSeries() {
        return _mediaSeries;
    }

    public void setMediaSeries(List<Media> medias) {
        _series.addAll(medias);
        _mediaSeries.setValue(_series);
    }

    public LiveData<List<Media>> getMediaLastAdded() {
        return _mediaLastAdded;
    }

    public void setMediaLastAdded(List<Media> medias) {
        _mediaLastAdded.setValue(medias);
    }

    public LiveData<List<Media>> getMediaSearch() {
        return _mediaSearch;
    }

    public void setMediaSearch(List<Media> medias) {
        _mediaSearch.setValue(medias);
    }

    public LiveData<List<Media>> getMediaFavorites() {
        return getDatabase().mediaDao().getFavorites();
    }

    /**
     * Stores the media as a favourite, or removes it when it is one already.
     */
    public void toggleMediaFavorite(Media media) {
        MediaDao dao = getDatabase().mediaDao();
        Media stored = dao.findById(media.id);
        if (stored != null) {
            dao.delete(stored);
        } else {
            media.isFavorite = true;
            dao.insert(media);
        }
    }

    /**
     * Moves the stored posters from the old mirror's host to the new one.
     */
    public void updateWiflixServer(String oldName, String newName) {
        MediaDao dao = getDatabase().mediaDao();
        for (Media media : dao.getAll()) {
            if (media.poster != null && media.poster.contains(oldName)) {
                dao.updateMedia(media.id, media.poster.replace(oldName, newName));
            }
        }
    }
}
