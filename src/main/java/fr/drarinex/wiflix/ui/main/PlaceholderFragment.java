/*
 * Shows one category of media as a two-column grid inside a tab. newInstance stores the category's
 * ordinal in the arguments. onCreate restores it and gets a MediaViewModel keyed by the category
 * name. onViewCreated observes that model's list and creates or refreshes a MediaListAdapter. For
 * movies and series, a scroll listener asks the App's API for the next page as the user nears the
 * end. An ad provider is created with the view and follows the fragment's resume and pause.
 */
package fr.drarinex.wiflix.ui.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.drarinex.wiflix.App;
import fr.drarinex.wiflix.Config;
import fr.drarinex.wiflix.databinding.FragmentTabBinding;
import fr.drarinex.wiflix.model.Category;
import fr.drarinex.wiflix.model.Mapper;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.ui.main.ads.CustomProvider;
import fr.drarinex.wiflix.utils.PrefUtils;

import java.util.List;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that can outlive the view
     * must check it for null.
     */
    private FragmentTabBinding binding;
    private MediaViewModel mediaViewModel;
    private static String TAG = "WIFLIXWRAPPER.PH";

    /**
     * While true, scrolling requests no further pages for movies or series.
     */
    boolean _endOfListReached = false;
    private Category category;
    private CustomProvider _customAdProvider;

    private RecyclerView.OnScrollListener _scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            GridLayoutManager layoutManager = ((GridLayoutManager)binding.uiRecyclerView.getLayoutManager());
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

            App app = ((App) getActivity().getApplication());

            if (category == Category.MOVIES) {
                // A page is requested when the API is idle and the count of off-screen items
                // (total minus visible) is at most the first visible position plus 20. With 40
                // items, 6 visible and the first visible at 14, 34 <= 34, so a page loads. The
                // isBusy check keeps a second request from starting while one is in flight.
                if (!_endOfListReached && !app.wiflixApi.isBusy() && (totalItemCount - visibleItemCount) <= (pastVisiblesItems + 20)) {

                    app.getLoadingPageIndicator().setValue(true);

                    Log.d(TAG, "onScrolled: load next page: " + app.mediaMoviesPage);
                    // The page counter lives on the App, so it outlasts this fragment. It is
                    // incremented before the request, so the page fetched is the one after the
                    // counter's previous value.
                    app.mediaMoviesPage++;

                    app.wiflixApi.searchMedias("/film-en-streaming/page/"+app.mediaMoviesPage+"/", jsonMedias -> {
                        app.setMediaMovies(Mapper.getMediasFromJson(jsonMedias));
                        // The adapter reads the list held by App, so it is told to refresh after
                        // the new results are stored, if the tab's view still stands.
                        if (binding != null) {
                            binding.uiRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        app.getLoadingPageIndicator().setValue(false);
                    });
                }
            }
            if (category == Category.SERIES) {
                // Same paging as for movies, with the series path and the App's series counter and
                // list.
                if (!_endOfListReached && !app.wiflixApi.isBusy() && (totalItemCount - visibleItemCount) <= (pastVisiblesItems + 20)) {

                    app.getLoadingPageIndicator().setValue(true);

                    Log.d(TAG, "onScrolled: load next page: " + app.mediaSeriesPage);
                    app.mediaSeriesPage++;

                    app.wiflixApi.searchMedias("/serie-en-streaming/page/"+app.mediaSeriesPage+"/", jsonMedias -> {
                        app.setMediaSeries(Mapper.getMediasFromJson(jsonMedias));
                        if (binding != null) {
                            binding.uiRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        app.getLoadingPageIndicator().setValue(false);
                    });
                }
            }
        }
    };

    public static Fragment newInstance(Category category) {
        // Favorites are offered only when the licence is not free; otherwise a
        // NotAvailableFragment is returned, so callers get a Fragment that is not always a
        // PlaceholderFragment.
        if (category == Category.FAVORITES && PrefUtils.getLicence() == Config.LICENCE_FREE) {
            return NotAvailableFragment.newInstance();
        }

        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        // Only the ordinal is stored, so reordering the Category constants changes which category
        // a restored fragment shows.
        bundle.putInt(ARG_SECTION_NUMBER, category.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category is rebuilt from the ordinal stored by newInstance.
        this.category = Category.values()[this.getArguments().getInt(ARG_SECTION_NUMBER)];
        // Using the category name as the key keeps a separate MediaViewModel per category in this
        // fragment's store.
        mediaViewModel = new ViewModelProvider(this).get(category.toString(), MediaViewModel.class);
        if (getArguments() != null) {
            mediaViewModel.setCategory(this.category);
        } else {
            mediaViewModel.setCategory(Category.TOPS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // _customAdProvider is created in onCreateView, which runs before onResume, so it is set
        // by the time these lifecycle calls reach it.
        _customAdProvider.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        _customAdProvider.onPause();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentTabBinding.inflate(inflater, container, false);
        // Only the last-added tab hands its RecyclerView to the App, replacing any reference
        // stored earlier.
        if (this.category == Category.LAST_ADDED){
            App app = ((App) getActivity().getApplication());
            app.recyclerView = binding.uiRecyclerView;
        }

        //define ads
        _customAdProvider = new CustomProvider(binding.uiWebAdview);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two columns, matching the column count given to MediaListAdapter, so the tile widths
        // fill the row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        binding.uiRecyclerView.setLayoutManager(layoutManager);
        binding.uiRecyclerView.addOnScrollListener(_scrollListener);
        final TextView textView = binding.sectionLabel;
        // Observing with the view's lifecycle owner stops updates once the view is destroyed and
        // binding becomes null.
        mediaViewModel.getMedia().observe(getViewLifecycleOwner(), new Observer<List<Media>>() {
            @Override
            public void onChanged(List<Media> medias) {
                if (medias == null) {
                    // A null list shows a count of 0 and leaves any existing adapter untouched.
                    textView.setText("0");
                } else {
                    textView.setText(medias.size() + "");

                    // The first non-null list creates the adapter; later lists replace its data
                    // through setData, so scroll position and holders are kept.
                    if (binding.uiRecyclerView.getAdapter() == null) {
                        Log.d(TAG, "set recyclerview Adapter");
                        binding.uiRecyclerView.setAdapter(new MediaListAdapter(getContext(), 2, medias));
                    } else {
                        Log.d(TAG, "datasetchanged");
                        ((MediaListAdapter) binding.uiRecyclerView.getAdapter()).setData(medias);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the fragment stops holding the destroyed view; the page-load
        // callbacks check for this null before notifying the adapter.
        binding = null;
    }
}
