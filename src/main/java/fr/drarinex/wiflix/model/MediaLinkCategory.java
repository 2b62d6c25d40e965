/*
 * Groups one movie or episode's player links for a single language, as built by Mapper.
 */
package fr.drarinex.wiflix.model;

import java.util.List;

public class MediaLinkCategory {
    public String title;
    public String shortTitle;
    public String language;
    public List<String> players;
}
