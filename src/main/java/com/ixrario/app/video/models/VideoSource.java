/*
 * Pairs one video URL with its list of subtitles in a nested static class; the outer class has no
 * fields of its own.
 */
package com.ixrario.app.video.models;

import java.util.List;

/**
 * Holder of the playable video types.
 */
public class VideoSource {

    public static class SingleVideo {
        public String url;
        public List<Subtitle> subtitles;

        /**
         * Keeps both arguments as passed.
         */
        public SingleVideo(String url, List<Subtitle> subtitles) {
            this.url = url;
            this.subtitles = subtitles;
        }
    }
}
