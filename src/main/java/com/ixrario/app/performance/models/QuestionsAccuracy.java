/*
 * Holds the count of correct answers, the count of all answers and the accuracy as a percentage;
 * it can be built empty, from all three values, or from the two counts with the accuracy derived.
 */
package com.ixrario.app.performance.models;

public class QuestionsAccuracy
{
    public Long correctAnswers;
    public Long allAnswers;
    public Double accuracy;


    public QuestionsAccuracy()
    {
        this.correctAnswers = this.allAnswers = 0L;
        this.accuracy = 0.0;
    }

    public QuestionsAccuracy( Long correctAnswers, Long allAnswers, Double accuracy )
    {
        this.correctAnswers = correctAnswers;
        this.allAnswers = allAnswers;
        this.accuracy = accuracy;
    }

    /**
     * Accuracy is correct times 100 over all, e.g. 3 of 4 gives 75.0; zero answers gives 0.0
     * instead of dividing by zero.
     */
    public QuestionsAccuracy( Long correctAnswers, Long allAnswers )
    {
        this.correctAnswers = correctAnswers;
        this.allAnswers = allAnswers;
        this.accuracy = allAnswers == 0 ? 0.0 : correctAnswers * 100.0d / allAnswers;
    }
}
