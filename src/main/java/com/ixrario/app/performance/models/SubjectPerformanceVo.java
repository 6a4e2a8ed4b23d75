/*
 * Bundles data for the subject performance view: subjects, a question performance record, accuracy
 * maps for subjects and topics, and user info, set by the constructor.
 */
package com.ixrario.app.performance.models;

import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.main.dto.QuestionPerformanceDto;

import java.util.List;
import java.util.Map;

public class SubjectPerformanceVo
{
    public List<Subject> subjects;
    public QuestionPerformanceDto performanceDto;
    public Map<Long, QuestionsAccuracy> subjectAccuracy;
    public Map<Long, QuestionsAccuracy> topicAccuracy;
    /**
     * The constructor does not set either benchmark map, so both start null until other code
     * assigns them; readers must handle null.
     */
    public Map<Long, QuestionsAccuracy> subjectAccuracyBenchmarks;
    public Map<Long, QuestionsAccuracy> topicAccuracyBenchmarks;
    public UserInfo userInfo;

    public SubjectPerformanceVo( List<Subject> subjects,
                                 QuestionPerformanceDto performanceDto,
                                 Map<Long, QuestionsAccuracy> subjectAccuracy,
                                 Map<Long, QuestionsAccuracy> topicAccuracy,
                                 UserInfo userInfo )
    {
        this.subjects = subjects;
        this.performanceDto = performanceDto;
        this.subjectAccuracy = subjectAccuracy;
        this.topicAccuracy = topicAccuracy;
        this.userInfo = userInfo;
    }
}
