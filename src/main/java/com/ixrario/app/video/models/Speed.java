package com.ixrario.app.video.models;

/**
 * Pairs a title with a float speed value in public fields.
 */
public class Speed {
    public String title;
    public float speed;

    public Speed(String title, float speed) {
        this.title = title;
        this.speed = speed;
    }
}
