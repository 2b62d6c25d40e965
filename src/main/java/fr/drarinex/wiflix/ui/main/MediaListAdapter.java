/*
 * Binds Media items to a RecyclerView grid of poster tiles. Each tile's size comes from the screen
 * width and column count given at construction. Binding sets the title, reads the favorite flag
 * from the app database, and has Picasso load the poster with its host swapped for
 * Config.WIFLIX_BASE_URL, passed through DrawGradient to fade its lower half. setData swaps the
 * whole list. A tap rewrites the media's href host the same way and starts MediaActivity with that
 * Media.
 */
package fr.drarinex.wiflix.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import fr.drarinex.wiflix.App;
import fr.drarinex.wiflix.Config;
import fr.drarinex.wiflix.MediaActivity;
import fr.drarinex.wiflix.R;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.utils.PixelUtils;

import java.net.URI;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

    List<Media> _data;
    Context _context;
    LayoutInflater _inflater;
    private String TAG = "WIFLIXWRAPPER";

    int _nbColumns;
    int _itemWidth;
    int _itemHeight;
    int _margin;

    /**
     * With 2 columns on a 1080 px screen, tiles are 540 x 753 px; a column count of 0 makes the
     * integer division throw ArithmeticException.
     */
    MediaListAdapter(Context context, int nbColumns, List<Media> data) {
        this._context = context;
        _nbColumns=nbColumns;
        this._data = data;
        _itemWidth = PixelUtils.getScreenWidth(context)/_nbColumns;
        _itemHeight = (int)(_itemWidth / 0.717);
        _margin = PixelUtils.getPixelsFromDp(_context, 2);
    }


    /**
     * Only the reference is replaced; getItemCount and binding then read the new list, and
     * notifyDataSetChanged rebinds every visible tile.
     */
    public void setData(List<Media> data){
        this._data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The cast requires a GridLayoutManager. Setting both sizes forces each tile to exactly
        // one column width and the poster ratio, whatever the layout file says.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.height = _itemHeight;
        lp.width = _itemWidth;
        holder.itemView.setLayoutParams(lp);

        //load title
        Media m = _data.get(position);
        holder.title.setText(m.title);

        //Load favorite badge
        m.isFavorite = App.getDatabase().mediaDao().isFavorite(m.id);
        // The flag is read from the database on every bind and stored on the Media. INVISIBLE
        // rather than GONE keeps the badge's space, so tiles line up whether or not it shows.
        holder.favorite.setVisibility(m.isFavorite?View.VISIBLE:View.INVISIBLE);

        //load image
        holder.coverImage.setVisibility(View.GONE);
        // Holders are recycled, so the cover is hidden first. Otherwise a tile could keep showing
        // the previous item's poster while the new one loads, or keep it if this item has none.
        // Empty posters and those ending in empty_photo.jpg are skipped.
        if (m.poster!=null && !m.poster.equals("") && !m.poster.endsWith("empty_photo.jpg")){
            Picasso picasso = Picasso.get();

            // A URI parse failure leaves domain empty, and getHost may itself return null; both
            // fall through to the original poster. String.replace swaps every occurrence of the
            // host text, not only the host part.
            String domain = "";
            try {
                domain = new URI(m.poster).getHost();
            }catch (Exception ex){}

            // The poster's host is swapped for Config.WIFLIX_BASE_URL so images are fetched from
            // the configured site. An address with no host to read (data:, unparsable) is kept as is.
            String posterUrl = domain == null || domain.isEmpty() ? m.poster : m.poster.replace(domain, Config.WIFLIX_BASE_URL);
            // The bitmap is resized to the tile size before DrawGradient runs. The cover is shown
            // only on success, so a failed load leaves the tile with just its title.
            picasso.load(posterUrl)
                    .resize(_itemWidth, _itemHeight)
                    .transform(DrawGradient.INSTANCE)
                    .into(holder.coverImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.coverImage.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onError(Exception e) {
                        }
                    });
        }

    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    /**
     * Looks up the tile's views once per holder and registers itself as the tile's click listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView position;
        TextView year;
        ImageView coverImage;
        ImageView favorite;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.ui_title);
            this.year = itemView.findViewById(R.id.ui_year);

            this.coverImage = itemView.findViewById(R.id.cover_image);
            this.favorite = itemView.findViewById(R.id.ui_fav);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION when the item was removed or a layout pass is
            // pending, so the click is dropped instead of indexing the list with -1.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Media m = _data.get(pos);

            String domain="";
            try {
                 domain = new URI(m.href).getHost();
            }catch (Exception e){

            }
            // Rewrites href in place on the shared Media object, so the list item itself keeps the
            // changed value. A link with no host to read is kept as is.
            if (domain != null && !domain.isEmpty()) {
                m.href = m.href.replace(domain, Config.WIFLIX_BASE_URL);
            }

            // MediaActivity receives the tapped Media under the "media" key, carrying the href as
            // rewritten above.
            Intent intent = new Intent(_context, MediaActivity.class);
            intent.putExtra("media", m);
            _context.startActivity(intent);
        }
    }

    /**
     * Picasso transformation shared through one instance, since it holds no state.
     */
    private static class DrawGradient implements Transformation{

        static Transformation INSTANCE = new DrawGradient();

        @Override
        public Bitmap transform(Bitmap src) {
            int w = src.getWidth();
            int h = src.getHeight();
            // The source is drawn onto a new ARGB_8888 bitmap, which has an alpha channel to fade.
            // The source is then recycled, as Picasso requires when a transformation returns a new
            // bitmap.
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(src, 0, 0, null);
            src.recycle();

            // fade the lower half of the image to transparent
            Paint paint = new Paint();
            // The gradient runs from opaque at the vertical midpoint to fully transparent at the
            // bottom. DST_IN scales the image's existing pixels by that alpha. For h = 753, the
            // fade starts at y = 376.5 and the last row is clear.
            LinearGradient shader = new LinearGradient(0, h -h/2f, 0, h, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, h -h/2f, w, h, paint);

            return out;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key. Transformed posters stay apart from
            // untransformed copies of the same image, and the key is constant because the output
            // depends only on the source.
            return "gradient()";
        }
    }

}
