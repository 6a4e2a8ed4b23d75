/*
 * Pairs a generic list of items with the last-changed date, kept as a string.
 */
package com.ixrario.app.common.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DigestDataDto<T> {
    @SerializedName("data")
    public List<T> data;

    @SerializedName("lastChangedDate")
    public String lastChangedDate;

}
