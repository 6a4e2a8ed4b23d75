package com.ixrario.app.video.models;

/**
 * Holds a title and a subtitle URL in public, mutable fields.
 */
public class Subtitle {
    public String title;
    public String subtitleUrl;

    public Subtitle(String title, String subtitleUrl) {
        this.title = title;
        this.subtitleUrl = subtitleUrl;
    }

}
