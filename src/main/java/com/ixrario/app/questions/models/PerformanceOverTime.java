/*
 * Holds one date label together with a float performance value; both are public and set once by
 * the constructor.
 */
package com.ixrario.app.questions.models;

public class PerformanceOverTime {
    public String dateLabel = null;
    public float performance = 0;

    public PerformanceOverTime(String dateLabel, float performance) {
        this.dateLabel = dateLabel;
        this.performance = performance;
    }
}
