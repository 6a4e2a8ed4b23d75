/*
 * Holds one video lecture row, with its title, video key, subject id and download state, and
 * resolves the linked SproutVideo through the DAO session. __setDaoSession must be called before
 * getSproutVideo or update, since both throw DaoException while no session is attached. The
 * resolved video is cached against the key it was loaded for and is loaded again once sproutId
 * changes.
 */
package com.ixrario.app.common.daos;

import com.ixrario.app.common.models.DownloadStatus;

import org.greenrobot.greendao.DaoException;

import rx.functions.Action1;

/**
 * Video lecture of a video subject, played from its Sprout video. Download state is kept
 * locally.
 */
public class VideoLecture {

    private Long id;
    private String title;
    /**
     * Key of the linked SproutVideo; getSproutVideo loads the video by it.
     */
    private String sproutId;
    private Long videoSubject;
    /**
     * Null until a status is set; getDownloadStatus reports NOT_STARTED for null.
     */
    private String downloadStatus;
    private Long downloadTaskId;

    /** Download progress listener set by the UI; not stored. */
    public transient Action1<Integer> progress;

    /**
     * Cached result of getSproutVideo, valid while the resolved key equals sproutId.
     */
    private transient SproutVideo sproutVideo;
    /**
     * The sproutId the cached video was loaded for; null means nothing has been resolved yet.
     */
    private transient String sproutVideo__resolvedKey;

    /**
     * Both fields are transient, so Java serialization skips them and a deserialized lecture needs
     * __setDaoSession again.
     */
    private transient DaoSession daoSession;
    private transient VideoLectureDao myDao;

    public VideoLecture(Long id, String title, String sproutId, Long videoSubject,
            String downloadStatus, Long downloadTaskId) {
        this.id = id;
        this.title = title;
        this.sproutId = sproutId;
        this.videoSubject = videoSubject;
        this.downloadStatus = downloadStatus;
        this.downloadTaskId = downloadTaskId;
    }

    public VideoLecture() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSproutId() {
        return sproutId;
    }

    public void setSproutId(String sproutId) {
        this.sproutId = sproutId;
    }

    public Long getVideoSubject() {
        return videoSubject;
    }

    public void setVideoSubject(Long videoSubject) {
        this.videoSubject = videoSubject;
    }

    /** A DownloadStatus name; NOT_STARTED when none was stored. */
    public String getDownloadStatus() {
        // The field itself stays null; only the returned value is filled in, so with nothing
        // stored the result is "NOT_STARTED".
        return downloadStatus != null ? downloadStatus : DownloadStatus.NOT_STARTED.name();
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Long getDownloadTaskId() {
        return downloadTaskId;
    }

    public void setDownloadTaskId(Long downloadTaskId) {
        this.downloadTaskId = downloadTaskId;
    }

    /** To-one relationship, resolved on first access. */
    public SproutVideo getSproutVideo() {
        String __key = this.sproutId;
        // When sproutId is null, the resolved key is also left null, so each call loads again.
        if (sproutVideo__resolvedKey == null || !sproutVideo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The video is loaded outside the lock; only the paired update of video and key is
            // synchronized, so the two stay consistent.
            SproutVideo sproutVideoNew = daoSession.getSproutVideoDao().load(__key);
            synchronized (this) {
                sproutVideo = sproutVideoNew;
                sproutVideo__resolvedKey = __key;
            }
        }
        return sproutVideo;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this lecture's columns back through the DAO that __setDaoSession stored.
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO, which detaches the entity.
        myDao = daoSession != null ? daoSession.getVideoLectureDao() : null;
    }

}
