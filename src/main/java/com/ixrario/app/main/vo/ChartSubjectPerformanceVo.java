/*
 * Carries a list of subjects and a map of QuestionsAccuracy values keyed by Long, both stored as
 * the references the caller passes in.
 */
package com.ixrario.app.main.vo;

import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.performance.models.QuestionsAccuracy;

import java.util.List;
import java.util.Map;

public class ChartSubjectPerformanceVo {
    public List<Subject> subjects;
    public Map<Long, QuestionsAccuracy> subjectAccuracy;

    public ChartSubjectPerformanceVo(List<Subject> subjects, Map<Long, QuestionsAccuracy> subjectAccuracy) {
        this.subjects = subjects;
        this.subjectAccuracy = subjectAccuracy;
    }
}
