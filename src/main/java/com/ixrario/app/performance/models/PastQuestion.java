/*
 * Holds one question from a past attempt as a question number and answer id, with Gson key names,
 * and orders questions by ascending question number so lists of them can be sorted.
 */
package com.ixrario.app.performance.models;

import com.google.gson.annotations.SerializedName;

public class PastQuestion implements Comparable<PastQuestion>
{
    @SerializedName( "questionNumber" ) public Long questionNumber;
    @SerializedName( "answerId" ) public String     answerId;

    public PastQuestion( Long questionNumber, String answerId )
    {
        this.questionNumber = questionNumber;
        this.answerId = answerId;
    }

    /**
     * Unboxes both numbers, so a null question number on either side throws NullPointerException.
     */
    @Override
    public int compareTo( PastQuestion otherPq )
    {
        return this.questionNumber.compareTo( otherPq.questionNumber );
    }
}
