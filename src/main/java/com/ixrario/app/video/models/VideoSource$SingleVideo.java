package com.ixrario.app.video.models;

import java.util.List;

/**
 * One video URL with the list of subtitles offered for it.
 */
public class VideoSource$SingleVideo {
        public String url;
        public List<Subtitle> subtitles;

        public VideoSource$SingleVideo(String url, List<Subtitle> subtitles) {
            this.url = url;
            this.subtitles = subtitles;
        }
    }
