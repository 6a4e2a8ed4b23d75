/*
 * Holds one subtitle track as returned by the video service: id, language code, language
 * description and content.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

public class SproutSubtitleDto {
    public SproutSubtitleDto() {
    }

    @SerializedName("id")
    public String id;

    @SerializedName("language")
    public String language;

    /**
     * Maps the snake_case JSON key onto a camelCase field.
     */
    @SerializedName("language_description")
    public String languageDescription;

    @SerializedName("content")
    public String content;

}
