/*
 * Sorts past questions into three lists by outcome (correct, incorrect, unanswered), each with its
 * Gson key and each starting empty rather than null.
 */
package com.ixrario.app.performance.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PastQuestions
{
    @SerializedName( "questionsCorrectAnswered" )   public List<PastQuestion>      questionsCorrectAnswered =      new ArrayList<>();
    @SerializedName( "questionsIncorrectAnswered" ) public List<PastQuestion>      questionsIncorrectAnswered =    new ArrayList<>();
    @SerializedName( "questionsUnanswered" )        public List<PastQuestion>      questionsUnanswered =           new ArrayList<>();

    /**
     * Adds the three list sizes without checking for overlap, e.g. 3 correct, 2 incorrect and 1
     * unanswered gives 6.
     */
    public int getReportCount()
    {
        return questionsCorrectAnswered.size() + questionsIncorrectAnswered.size() + questionsUnanswered.size();
    }
}
