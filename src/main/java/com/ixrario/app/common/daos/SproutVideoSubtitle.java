/*
 * Plain holder for one subtitle track: its own id, the id of the video it belongs to, a language
 * code and label, and the subtitle text itself, all strings with no logic.
 */
package com.ixrario.app.common.daos;

/**
 * Subtitle of a Sprout video (sproutVideoId) in one language.
 */
public class SproutVideoSubtitle {

    private String id;
    /**
     * Matched by equality in SproutVideoSubtitleDao._querySproutVideo_Subtitles, so it must equal
     * the owning SproutVideo's id exactly for the subtitle to be found.
     */
    private String sproutVideoId;
    private String language;
    private String languageDescription;
    /**
     * Stored whole in the CONTENT text column.
     */
    private String content;

    public SproutVideoSubtitle(String id, String sproutVideoId, String language,
            String languageDescription, String content) {
        this.id = id;
        this.sproutVideoId = sproutVideoId;
        this.language = language;
        this.languageDescription = languageDescription;
        this.content = content;
    }

    public SproutVideoSubtitle() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSproutVideoId() {
        return sproutVideoId;
    }

    public void setSproutVideoId(String sproutVideoId) {
        this.sproutVideoId = sproutVideoId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguageDescription() {
        return languageDescription;
    }

    public void setLanguageDescription(String languageDescription) {
        this.languageDescription = languageDescription;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
