/*
 * Holds the LiveData list that one tab observes, fetched from the App according to the category.
 * setCategory must run before getMedia, because a switch on a null category throws
 * NullPointerException. Each category's LiveData is fetched once and cached in its own field,
 * except favorites, which are fetched again on every call.
 */
package fr.drarinex.wiflix.ui.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import fr.drarinex.wiflix.App;
import fr.drarinex.wiflix.model.Category;
import fr.drarinex.wiflix.model.Media;

import java.util.List;

public class MediaViewModel extends AndroidViewModel {

    private LiveData<List<Media>> _favs;
    private LiveData<List<Media>> _last;
    private LiveData<List<Media>> _movies;
    private LiveData<List<Media>> _series;
    private LiveData<List<Media>> _search;
    private LiveData<List<Media>> _tops;

    private Category _category;


    public MediaViewModel (Application context){
        super(context);
    }

    public void setCategory(Category cat){
        this._category = cat;
    }

    public LiveData<List<Media>> getMedia() {
        switch(_category){
            case TOPS:
                if (_tops==null)
                    _tops = ((App) getApplication()).getMediaTops();
                return _tops;
            case MOVIES:
                if (_movies==null)
                    _movies = ((App) getApplication()).getMediaMovies();
                return _movies;
            case SERIES:
                if (_series==null)
                    _series = ((App) getApplication()).getMediaSeries();
                return _series;
            case LAST_ADDED:
                if (_last==null)
                    _last = ((App) getApplication()).getMediaLastAdded();
                return _last;
            case SEARCH:
                if (_search==null)
                    _search = ((App) getApplication()).getMediaSearch();
                return _search;
            // Any category not matched above lands here, favorites included. The field is
            // reassigned on every call, so repeated getMedia calls may return different LiveData
            // objects.
            default: //case FAVORITES:
                _favs = ((App) getApplication()).getMediaFavorites();
                return _favs;
        }
    }
}
