package com.ixrario.app.common.daos;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Legal subject; subject is its name.
 */
public class Subject {

    private Long id;
    private String subject;

    private List<Topic> topics;

    private transient DaoSession daoSession;

    public Subject(Long id, String subject) {
        this.id = id;
        this.subject = subject;
    }

    public Subject() {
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

    /** To-many relationship, resolved on first access. */
    public List<Topic> getTopics() {
        if (topics == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Topic> topicsNew = daoSession.getTopicDao()._querySubject_Topics(id);
            synchronized (this) {
                if (topics == null) {
                    topics = topicsNew;
                }
            }
        }
        return topics;
    }

    /**
     * Returns a new list of this subject's topics in sort order. Regular and baby-bar sessions get
     * the same topics.
     */
    public List<Topic> getSortedTopics(boolean isBabyBarSession) {
        List<Topic> sorted = new ArrayList<>(getTopics());
        sorted.sort(Comparator.comparing(Topic::getSortOrder,
                Comparator.nullsLast(Comparator.naturalOrder())));
        return sorted;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
