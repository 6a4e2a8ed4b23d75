/*
 * Describes one video from the video service: its id, security token and asset links.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

public class SproutVideoDto {
    public SproutVideoDto() {
    }

    @SerializedName("id")
    public String id;

    @SerializedName("security_token")
    public String securityToken;

    @SerializedName("assets")
    public AssetsDto assets;

}
