package com.ixrario.app.common.models;

/**
 * The four answer choices of a question.
 */
public enum AnswerVariant {
    A("A", "A"),
    B("B", "B"),
    C("C", "C"),
    D("D", "D");

    /**
     * Letter shown beside the answer text.
     */
    public final String label;
    /**
     * Answer value as stored and sent, matching Question.correctAnswer and the statistics'
     * answerTypeName.
     */
    public final String variant;

    AnswerVariant(String label, String variant) {
        this.label = label;
        this.variant = variant;
    }
}
