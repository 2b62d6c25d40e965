/*
 * Shows Player items in a list using the platform's one-line text row layout, where ArrayAdapter
 * fills each row from the item's toString; the context and list are also kept in fields.
 */
package fr.drarinex.wiflix.ui.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import fr.drarinex.wiflix.model.Player;

import java.util.List;

public class EpisodeListAdapter extends ArrayAdapter<Player> {
    private Context _context;
    private List<Player> _players;

    public EpisodeListAdapter(Context context, List<Player> players) {
        super(context, android.R.layout.simple_list_item_1, players);

        this._players = players;
        this._context = context;
    }

}
