/*
 * Holds one video link per resolution plus a source link.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

public class VideoLinksDto {

    /**
     * The JSON keys begin with digits and so cannot be Java field names, which is why each field
     * needs its own SerializedName.
     */
    @SerializedName("240p")
    public String resolution240p;

    @SerializedName("360p")
    public String resolution360p;

    @SerializedName("480p")
    public String resolution480p;

    @SerializedName("720p")
    public String resolution720p;

    @SerializedName("1080p")
    public String resolution1080p;

    @SerializedName("source")
    public String source;

    public VideoLinksDto() {
    }
}
