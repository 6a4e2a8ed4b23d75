/*
 * Extends a question filter with a set of subject ids chosen for practice and a publisher that
 * emits true after each change to that set. The settings constructor passes six named flags to the
 * superclass, then selects each subject whose normalized name maps to true. The add and remove
 * methods, for one subject or a list, change the set and then emit. Lookups compare by subject id
 * only. Null or empty input makes a mutator return without emitting, so subscribers only hear
 * about calls that touched the set.
 */
package com.ixrario.app.questions.models;

import com.ixrario.app.base.models.QuestionFilter;
import com.ixrario.app.common.daos.Subject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.subjects.PublishSubject;

public class PracticeQuestionsFilter extends QuestionFilter {
    public Set<Long> subjectsToPractice = new HashSet<>();
    /**
     * Marked transient so serialization skips it; both constructors create a fresh one, so every
     * instance built through them has a non-null publisher.
     */
    public transient PublishSubject<Boolean> subjectChanged;

    public PracticeQuestionsFilter() {
        // Arguments follow the order the settings constructor uses (timer, question, excludeOPE,
        // excludeAID, showInstructions, enableHighlight), so only the last two start enabled.
        super(false, false, false, false, true, true);
        subjectChanged = PublishSubject.create();
    }

    public PracticeQuestionsFilter(Map<String, Boolean> settings, List<Subject> subjects) {
        super(
                settings.get("timer"),
                settings.get("question"),
                settings.get("excludeOPE"),
                settings.get("excludeAID"),
                settings.get("showInstructions"),
                settings.get("enableHighlight")
        );

        for (Subject subject : subjects) {
            // The key is the subject name lowercased with all spaces removed, e.g. "Real Property"
            // becomes "realproperty". The null check keeps a missing entry from being unboxed.
            if (settings.get(subject.getSubject().toLowerCase().replaceAll(" ", "")) != null &&
                    settings.get(subject.getSubject().toLowerCase().replaceAll(" ", ""))
            ) {
                subjectsToPractice.add(subject.getId());
            }
        }
        subjectChanged = PublishSubject.create();
    }

    public void addSubject(Subject subject) {
        if (subject == null) {
            return;
        }

        subjectsToPractice.add((subject.getId()));
        // Emits even when the id was already in the set, so subscribers cannot assume the
        // selection actually changed.
        subjectChanged.onNext(true);
    }

    public void addSubject(List<Subject> subjects) {
        if (subjects == null || subjects.isEmpty()) {
            return;
        }

        for (Subject subject : subjects) {
            subjectsToPractice.add((subject.getId()));
        }
        // Emits once for the whole list rather than once per subject.
        subjectChanged.onNext(true);
    }

    public void removeSubject(Subject subject) {
        if (subject == null) {
            return;
        }

        subjectsToPractice.remove((subject.getId()));
        subjectChanged.onNext(true);

    }

    public void removeSubject(List<Subject> subjects) {
        if (subjects == null || subjects.isEmpty()) {
            return;
        }

        for (Subject subject : subjects) {
            subjectsToPractice.remove((subject.getId()));
        }
        subjectChanged.onNext(true);
    }

    public boolean containsSubject(Subject subject) {
        if (subject == null) {
            return false;
        }

        return subjectsToPractice.contains((subject.getId()));
    }

    public boolean containsAll(List<Subject> subjects) {
        // A null or empty list yields false, not the vacuous true.
        if (subjects == null || subjects.isEmpty()) {
            return false;
        }

        for (Subject subject : subjects) {
            if (!subjectsToPractice.contains((subject.getId()))) {
                return false;
            }
        }

        return true;
    }
}
