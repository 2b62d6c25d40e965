package fr.drarinex.wiflix.model;

import android.net.Uri;

import fr.drarinex.wiflix.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mapper {

    private static String TAG = "WIFLIXWRAPPER.MAPPER";


    public static List<Media> getMediasFromJson(String jsonString) {
        List<Media> items = new ArrayList<Media>();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i=0; i<jsonArray.length(); i ++) {
                Media item = new Media();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                if (jsonObject.has("href")) {
                    item.href = jsonObject.getString("href");
                    // A "film" match at index 0 does not count, so only an href with "film" after
                    // its first character is a movie; anything else is a serie.
                    item.type = item.href.indexOf("film") > 0 ? "movie" : "serie";
                    // The id is the last path segment up to its first '-', e.g.
                    // ".../1234-some-title.html" gives "1234".
                    item.id = Uri.parse(item.href).getLastPathSegment().split("-")[0];
                }

                if (jsonObject.has("title")) {
                    item.title = jsonObject.getString("title");
                }

                if (jsonObject.has("poster")) {
                    item.poster = jsonObject.getString("poster");
                }

                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    public static List<Player> getPlayersFromJson(String jsonString) {
        List<Player> items = new ArrayList<Player>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i=0; i<jsonArray.length(); i ++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // A missing title or links key throws here and ends the whole parse, keeping only
                // the players already added.
                String title = jsonObject.getString("title");
                JSONArray jsonLinks = jsonObject.getJSONArray("links");
                for (int j = 0; j < jsonLinks.length(); j++ ) {
                    Player player = new Player();
                    player.title = title;
                    // Each link becomes its own Player, and all of them share the entry's title.
                    player.link = jsonLinks.getString(j).replace("https://" + Config.WIFLIX_BASE_URL + "/vd.php?u=", "");

                    items.add(player);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    public static String cleanPlayerTitle(String title, String type) {

        if (type.equals("movie")) {
            return title;
        }

        if (type.equals("serie")) {
            // Every occurrence of each marker is removed, e.g. "ep3vf" becomes "Episode 3".
            return "Episode " + title.replace("ep", "").replace("vf", "").replace("vs", "");
        }

        return title;
    }

    public static List<MediaLinkCategory> getLinkCategoriesFromJson(String jsonString, String playerLanguage, Media media) {
        List<MediaLinkCategory> items = new ArrayList<MediaLinkCategory>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i ++) {

                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String title = jsonObject.getString("title");

                // An entry is kept only when its title suffix matches the requested language; a
                // playerLanguage other than "vf" or "vostfr" matches nothing and yields an empty
                // list.
                Boolean isVf = playerLanguage.equals("vf") && (title.endsWith("vf") || title.endsWith("VF"));
                Boolean isVostfr =  playerLanguage.equals("vostfr") && (title.endsWith("vs") || title.endsWith("VOST"));

                Boolean isSerie = media.type.equals("serie");

                if (isVostfr || isVf) {

                    MediaLinkCategory mediaLinkCategory = new MediaLinkCategory();
                    mediaLinkCategory.title = cleanPlayerTitle(jsonObject.getString("title"), media.type);
                    mediaLinkCategory.players = new ArrayList<>();

                    mediaLinkCategory.language = isVf ? "VF" : "VOST";
                    // The season is the text after the first "Saison " up to the next space, e.g.
                    // "Show Saison 2 VF" gives "2"; it is "0" when the title has no "Saison ".
                    String season = media.title.split("Saison ").length >= 2 ? media.title.split("Saison ")[1].split(" ")[0] : "0";
                    // For a serie with id 42, season 2 and title "Episode 3" in VF this gives
                    // "serie-42-S2EP3-VF"; a movie gives "movie-42-VF".
                    mediaLinkCategory.shortTitle = media.type + "-" + media.id + "-" + (isSerie ? "S" + season + mediaLinkCategory.title.replace("Episode ", "EP") + "-" : "") + mediaLinkCategory.language;

                    JSONArray jsonLinks = jsonObject.getJSONArray("links");

                    for (int j = 0; j < jsonLinks.length(); j++ ) {
                        String link = jsonLinks.getString(j).replace("https://" + Config.WIFLIX_BASE_URL + "/vd.php?u=", "");

                        // A link that was only the prefix is empty after stripping and is dropped.
                        if (link.length() > 0) {
                            mediaLinkCategory.players.add(link);
                        }
                    }

                    // Categories left with no players are not returned.
                    if (!mediaLinkCategory.players.isEmpty()) {
                        items.add(mediaLinkCategory);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }
}
