/*
 * Three past-question categories, each carrying a lowercase readable label such as "correct
 * answers".
 */
package com.ixrario.app.common.models;

public enum PastQuestionType {
    CORRECT("correct answers"),
    INCORRECT("incorrect answers"),
    UNANSWERED("unanswered questions");

    public final String label;

    PastQuestionType(String label) {
        this.label = label;
    }
}
