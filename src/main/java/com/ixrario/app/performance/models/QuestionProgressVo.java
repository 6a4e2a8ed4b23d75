/*
 * Bundles what the question progress view needs: the subject list, accuracy maps for subjects and
 * for topics keyed by Long, and the user's info, all set once by the constructor.
 */
package com.ixrario.app.performance.models;

import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.models.UserInfo;

import java.util.List;
import java.util.Map;

public class QuestionProgressVo
{
    public List<Subject> subjects;
    /**
     * The constructor stores the caller's maps and list as given, without copying.
     */
    public Map<Long, QuestionsAccuracy> subjectAccuracy;
    public Map<Long, QuestionsAccuracy> topicAccuracy;
    public UserInfo userInfo;

    public QuestionProgressVo( List<Subject> subjects,
                               Map<Long, QuestionsAccuracy> subjectAccuracy,
                               Map<Long, QuestionsAccuracy> topicAccuracy,
                               UserInfo userInfo )
    {
        this.subjects = subjects;
        this.subjectAccuracy = subjectAccuracy;
        this.topicAccuracy = topicAccuracy;
        this.userInfo = userInfo;
    }
}
