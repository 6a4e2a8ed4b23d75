/*
 * Bundles the user info and the subject and topic lookup maps needed to generate an exam. The
 * constructor stores the caller's maps by reference, so later changes to them show through these
 * fields.
 */
package com.ixrario.app.exams.model;

import com.ixrario.app.common.models.UserInfo;

import java.util.List;
import java.util.Map;

public class GenerateExamData {

    public final UserInfo info;
    public final Map<Long, List<Long>> topicsToSubjects;
    public final Map<Long, Integer> questionsCountToSubject;
    public final Map<Long, Integer> questionsCountToTopic;

    public GenerateExamData(final UserInfo info,
                            final Map<Long, List<Long>> topicsToSubjects,
                            final Map<Long, Integer> questionsCountToSubject,
                            final Map<Long, Integer> questionsCountToTopic) {

        this.info = info;
        this.topicsToSubjects = topicsToSubjects;
        this.questionsCountToSubject = questionsCountToSubject;
        this.questionsCountToTopic = questionsCountToTopic;
    }
}
