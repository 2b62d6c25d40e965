/*
 * Maps each pager position to a PlaceholderFragment for one category and to a localized tab title,
 * through two arrays that share the same order.
 */
package fr.drarinex.wiflix.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fr.drarinex.wiflix.R;
import fr.drarinex.wiflix.model.Category;

/**
 * The tabs of the main screen: tops, films, series and favourites.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The position is the index into this array: 0 gives TOPS and 3 gives FAVORITES. getCount
     * follows this array's length.
     */
    private static final Category[] TAB_CATEGORIES = {Category.TOPS, Category.MOVIES, Category.SERIES, Category.FAVORITES};
    /**
     * Must stay index-aligned with TAB_CATEGORIES and be at least as long, or getPageTitle fails
     * with an out-of-bounds index for the last tabs.
     */
    private static final int[] TAB_TITLES = {R.string.tab_text_tops, R.string.tab_text_movies, R.string.tab_text_series, R.string.tab_text_favorites};

    private final Context _context;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        _context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return PlaceholderFragment.newInstance(TAB_CATEGORIES[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_CATEGORIES.length;
    }
}
