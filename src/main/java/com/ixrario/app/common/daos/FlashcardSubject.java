package com.ixrario.app.common.daos;

import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Flashcard subject; subject is its name. Its id is a legal subject id, so its topics are
 * those of that subject.
 */
public class FlashcardSubject {

    private Long id;
    private String subject;

    private transient DaoSession daoSession;

    public FlashcardSubject(Long id, String subject) {
        this.id = id;
        this.subject = subject;
    }

    public FlashcardSubject() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** Returns a new list of the topics of this subject in sort order. */
    public List<Topic> getSortedTopics() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        List<Topic> sorted = daoSession.getTopicDao()._querySubject_Topics(id);
        sorted.sort(Comparator.comparing(Topic::getSortOrder,
                Comparator.nullsLast(Comparator.naturalOrder())));
        return sorted;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
