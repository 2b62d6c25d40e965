/*
 * Checks how Mapper turns scraped JSON into model objects: episode link lists are filtered by
 * language into MediaLinkCategory rows, and list items become Media with their type and id taken
 * from the href.
 */
package fr.drarinex.wiflix.model;

import static org.junit.Assert.assertEquals;

import fr.drarinex.wiflix.AppRunner;
import fr.drarinex.wiflix.Config;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MapperTest {
    @Test
    public void episodeRowsKeepTheirLanguageSeasonAndUsableLinks() {
        Config.WIFLIX_BASE_URL = "m1.example";
        Media lost = new Media();
        lost.id = "31";
        lost.type = "serie";
        lost.title = "Lost Saison 2 - VF";
        String links = "[{\"title\":\"ep3vf\",\"links\":[\"https://m1.example/vd.php?u=https://uqload.org/e\",\"https://m1.example/vd.php?u=\"]},"
                + "{\"title\":\"ep3vs\",\"links\":[\"https://doodstream.com/e/1\"]},"
                + "{\"title\":\"ep4vf\",\"links\":[\"https://m1.example/vd.php?u=\"]}]";

        List<MediaLinkCategory> vf = Mapper.getLinkCategoriesFromJson(links, "vf", lost);
        // ep4vf has only an empty u= link, so it gives no row; ep3vf keeps only its non-empty
        // link.
        assertEquals(1, vf.size());
        assertEquals("Episode 3", vf.get(0).title);
        // S2 comes from "Saison 2" in the title, EP3 from ep3vf, and VF from the language.
        assertEquals("serie-31-S2EP3-VF", vf.get(0).shortTitle);
        assertEquals(Arrays.asList("https://uqload.org/e"), vf.get(0).players);

        List<MediaLinkCategory> vost = Mapper.getLinkCategoriesFromJson(links, "vostfr", lost);
        assertEquals(1, vost.size());
        assertEquals("serie-31-S2EP3-VOST", vost.get(0).shortTitle);
    }

    @Test
    public void listItemsTakeTheirTypeAndIdFromTheLink() {
        List<Media> medias = Mapper.getMediasFromJson("[{\"href\":\"https://m1.example/film-en-streaming/21-dune.html\",\"title\":\"Dune\"},"
                + "{\"href\":\"https://m1.example/serie-en-streaming/31-lost.html\"}]");
        assertEquals(2, medias.size());
        assertEquals("movie", medias.get(0).type);
        assertEquals("21", medias.get(0).id);
        assertEquals("Dune", medias.get(0).title);
        assertEquals("serie", medias.get(1).type);
        assertEquals("31", medias.get(1).id);
        // Truncated JSON yields an empty list rather than an exception.
        assertEquals(0, Mapper.getMediasFromJson("[{\"href\":").size());
    }
}
