/*
 * Six constants naming media listings, among them favorites and search.
 */
package fr.drarinex.wiflix.model;

public enum Category {
    TOPS, MOVIES, SERIES, LAST_ADDED, FAVORITES, SEARCH;
}
