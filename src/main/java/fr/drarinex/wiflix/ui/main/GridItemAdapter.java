/*
 * Feeds Media items to an AdapterView as poster tiles. The constructor computes one tile size for
 * two columns. getView inflates grid_item, asks Picasso to load the poster at that size, and shows
 * the image once loading succeeds. Every tile shares this adapter as its click listener, which
 * starts MediaActivity.
 */
package fr.drarinex.wiflix.ui.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.drarinex.wiflix.MediaActivity;
import fr.drarinex.wiflix.R;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.utils.PixelUtils;

import java.util.List;

public class GridItemAdapter extends BaseAdapter implements View.OnClickListener {

    Context _context;
    List<Media> _data;
    LayoutInflater _inflater;
    private String TAG = "WIFLIXWRAPPER";

    int _nbColumns;
    int _itemWidth;
    int _itemHeight;
    int _margin;

    public GridItemAdapter(Context context, List<Media> data) {

        this._context = context;
        this._data = data;
        this._inflater = LayoutInflater.from(this._context);
        _nbColumns=2;
        // Width is the screen width split over the columns, and height follows a width/height
        // ratio of 0.717; a 1080 px screen gives 540 px wide and (int)(540/0.717) = 753 px tall.
        _itemWidth = PixelUtils.getScreenWidth(_context)/_nbColumns;
        _itemHeight = (int)(_itemWidth / 0.717);
        _margin = PixelUtils.getPixelsFromDp(_context, 2);
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Media m = _data.get(position);
        // A new view is inflated on every call and convertView is not reused; with a null parent,
        // the layout's root layout params are not applied.
        View view = _inflater.inflate(R.layout.grid_item, null);
        Log.d(TAG, "draw item "+position);

        final ImageView poster= view.findViewById(R.id.cover_image);
        // Items with a null poster skip loading, and the tile is returned without an image
        // request.
        if (m.poster!=null){
            Log.d(TAG, "draw poster "+m.poster);
            Picasso picasso = Picasso.get();
            picasso.load(m.poster)
                    .resize(_itemWidth, _itemHeight).into(poster, new Callback() {
                @Override
                public void onSuccess() {
                    // The cover becomes visible only after Picasso has placed the bitmap; onError
                    // leaves the view as inflated.
                    poster.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError(Exception e) {

                }
            });
        }

        // Clicks from every tile reach the same onClick, which does not look at which view was
        // tapped.
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(_context, MediaActivity.class);
        _context.startActivity(intent);
    }
}
