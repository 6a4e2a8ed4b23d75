/*
 * Wraps the list of subtitle tracks found under the "subtitles" key.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SproutSubtitleListDto {
    public SproutSubtitleListDto() {
    }

    @SerializedName("subtitles")
    public List<SproutSubtitleDto> subtitles;

}
