/*
 * Pairs a link with its title; toString returns the title alone.
 */
package fr.drarinex.wiflix.model;

import androidx.annotation.NonNull;

public class Player {
    public String title;
    public String link;

    @NonNull
    @Override
    public String toString() {
        return title;
    }
}
