/*
 * Holds a subject row with id, name and order. Its lectures are loaded on the first call to
 * getVideoLectures, through the session its DAO sets on attach, and are then kept in memory
 * without being reloaded.
 */
package com.ixrario.app.common.daos;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Subject grouping video lectures.
 */
public class VideoSubject {

    private Long id;
    private String name;
    private Integer order;

    private List<VideoLecture> videoLectures;

    /**
     * Stays null until the DAO attaches the entity; until then getVideoLectures throws
     * DaoException.
     */
    private transient DaoSession daoSession;

    public VideoSubject(Long id, String name, Integer order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    public VideoSubject() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /** To-many relationship, resolved on first access. */
    public List<VideoLecture> getVideoLectures() {
        if (videoLectures == null) {
            // The session is read once into a local so that the null check and the query use the
            // same value.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query. Only the first
            // result to reach the lock is stored, and both callers return that stored list.
            List<VideoLecture> videoLecturesNew = daoSession.getVideoLectureDao()._queryVideoSubject_VideoLectures(id);
            synchronized (this) {
                if (videoLectures == null) {
                    videoLectures = videoLecturesNew;
                }
            }
        }
        return videoLectures;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
