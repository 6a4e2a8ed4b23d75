/*
 * Holds the options chosen for a custom exam on top of the topic filter base class. It starts with
 * an empty HashSet of topics and a new PublishSubject.
 */
package com.ixrario.app.exams.model;

import com.ixrario.app.base.models.BaseTopicFilter;
import com.ixrario.app.common.daos.Topic;

import java.util.HashSet;

import rx.subjects.PublishSubject;

public class CustomExamFilter extends BaseTopicFilter {

    public String examName;
    public Boolean displayTimer = false;
    public Boolean displayInstructions = false;
    public Boolean excludeOpe = false;
    public Boolean excludeAid = false;
    public Integer numberOfQuestion = 0;

    public CustomExamFilter() {
        super(new HashSet<>(), PublishSubject.create());
    }

    @Override
    public String toString() {
        // Joins topic titles in the iteration order of topics, each followed by a space, so topics
        // "A" and "B" give "A B ".
        StringBuffer sb = new StringBuffer();

        for (Topic topic : topics) {
            sb.append(topic.getTitle()).append(" ");
        }
        return sb.toString();
    }
}
