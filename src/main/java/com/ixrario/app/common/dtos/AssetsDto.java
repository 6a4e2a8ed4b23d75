/*
 * Declares a JSON holder whose only field is the video links object.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

public class AssetsDto {
    public AssetsDto() {
    }

    @SerializedName("videos")
    public VideoLinksDto videos;

}
