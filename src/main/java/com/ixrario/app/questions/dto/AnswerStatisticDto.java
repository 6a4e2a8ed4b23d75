/*
 * Gson-mapped statistics for one answer type: its id and name, how many answers were given and
 * their share of the total.
 */
package com.ixrario.app.questions.dto;

import com.google.gson.annotations.SerializedName;

public class AnswerStatisticDto {

    @SerializedName("answerTypeId")
    public Integer answerTypeId;

    @SerializedName("answerTypeName")
    public String answerTypeName;

    @SerializedName("numAnswered")
    public Long numAnswered;

    @SerializedName("percentOfTotal")
    public Float percentOfTotal;

}
