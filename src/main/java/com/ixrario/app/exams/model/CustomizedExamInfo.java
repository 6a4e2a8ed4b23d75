/*
 * Immutable pair of an exam id and a flag saying whether the exam was truncated.
 */
package com.ixrario.app.exams.model;

public class CustomizedExamInfo {

    public CustomizedExamInfo(final String examId,
                              final Boolean truncated) {
        this.examId = examId;
        isTruncated = truncated;
    }

    private final String examId;
    private final Boolean isTruncated;

    public String getExamId() {
        return examId;
    }

    /**
     * A null flag reads as false.
     */
    public Boolean getTruncated() {
        return isTruncated != null ? isTruncated : false;
    }
}
