/*
 * Holds one page of videos plus the "next_page" value from the listing response.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SproutVideoListDto {
    public SproutVideoListDto() {
    }

    @SerializedName("videos")
    public List<SproutVideoDto> videos;

    /**
     * Kept as the raw string from the response; it stays null if the key is absent.
     */
    @SerializedName("next_page")
    public String nextPage;

}
