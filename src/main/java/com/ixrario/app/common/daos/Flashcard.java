/*
 * Holds one flashcard with front, back and pneumonic text plus the ids of its topic and subject,
 * and Gson reads it from JSON by its SerializedName names. The related Topic and FlashcardSubject
 * are loaded lazily through the DaoSession set by __setDaoSession, using legalTopic and
 * legalSubject as keys, and stay cached until those ids change. Gson skips the transient fields,
 * so a deserialized card has no session until it is attached.
 */
package com.ixrario.app.common.daos;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.DaoException;

public class Flashcard {

    @SerializedName("id")
    private Long id;
    @SerializedName("front")
    private String front;
    @SerializedName("back")
    private String back;
    @SerializedName("pneumonic")
    private String pneumonic;


    private transient FlashcardDao myDao;

    @SerializedName("legalTopic")
    private Long legalTopic;
    @SerializedName("legalSubject")
    private Long legalSubject;

    @SerializedName("topic")
    private Topic topic;
    /**
     * Records which legalTopic value the cached topic was loaded for; null means nothing has been
     * resolved yet.
     */
    private transient Long topic__resolvedKey;

    @SerializedName("subject")
    private FlashcardSubject subject;
    private transient Long subject__resolvedKey;

    public Flashcard(Long id, String front, String back, String pneumonic, Long legalTopic, Long legalSubject) {
        this.id = id;
        this.front = front;
        this.back = back;
        this.pneumonic = pneumonic;
        this.legalTopic = legalTopic;
        this.legalSubject = legalSubject;
    }

    public Flashcard() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFront() {
        return front;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public String getPneumonic() {
        return pneumonic;
    }

    public void setPneumonic(String pneumonic) {
        this.pneumonic = pneumonic;
    }

    public Long getLegalTopic() {
        return legalTopic;
    }

    public void setLegalTopic(Long legalTopic) {
        this.legalTopic = legalTopic;
    }

    public Long getLegalSubject() {
        return legalSubject;
    }

    public void setLegalSubject(Long legalSubject) {
        this.legalSubject = legalSubject;
    }

    public Topic getTopic() {
        Long __key = this.legalTopic;
        // Reloads only when nothing has been resolved or legalTopic has changed; for example,
        // after setLegalTopic(7) a cache built for 5 is fetched again. Because the resolved key
        // starts null, even a topic filled by Gson is replaced on the first call, and that call
        // throws unless a session is set.
        if (topic__resolvedKey == null || !topic__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TopicDao targetDao = daoSession.getTopicDao();
            Topic topicNew = targetDao.load(__key);
            // The load runs outside the lock; only the two assignments are guarded, so topic and
            // its resolved key change together.
            synchronized (this) {
                topic = topicNew;
            	topic__resolvedKey = __key;
            }
        }
        return topic;
    }

    public FlashcardSubject getSubject() {
        Long __key = this.legalSubject;
        // Uses the same caching rule as getTopic, keyed by legalSubject and loaded from
        // FlashcardSubjectDao.
        if (subject__resolvedKey == null || !subject__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FlashcardSubjectDao targetDao = daoSession.getFlashcardSubjectDao();
            FlashcardSubject subjectNew = targetDao.load(__key);
            synchronized (this) {
                subject = subjectNew;
            	subject__resolvedKey = __key;
            }
        }
        return subject;
    }

    private transient DaoSession daoSession;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the card: myDao is cleared, and the next relation lookup that has
        // to load throws DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFlashcardDao() : null;
    }
}
