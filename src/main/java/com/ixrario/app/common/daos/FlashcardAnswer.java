/*
 * Records one answer given to a flashcard, with the user, several session ids, the answer date and
 * a syncNeeded flag, carrying both a numeric id and a string localId. Gson maps the fields by
 * their SerializedName names and skips the transient session fields. The only database operation
 * here is update, which needs __setDaoSession to have attached a non-null session first.
 */
package com.ixrario.app.common.daos;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class FlashcardAnswer {

    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FlashcardAnswerDao myDao;

    @SerializedName("id")
    private Long id;
    @SerializedName("localId")
    private String localId;
    /**
     * SerializedName overrides the field name, so these strings must match the JSON keys exactly,
     * including mixed casing such as userID and barSessionID beside studySessionId.
     */
    @SerializedName("userID")
    private Long userID;
    @SerializedName("flashCardNum")
    private Long flashCardNum;
    @SerializedName("answers")
    private Long answers;
    @SerializedName("answerDate")
    private Date answerDate;
    @SerializedName("barSessionID")
    private Long barSessionID;
    @SerializedName("studySessionId")
    private Long studySessionId;
    @SerializedName("flashcardSessionId")
    private Long flashcardSessionId;
    @SerializedName("syncNeeded")
    private Boolean syncNeeded;

    /**
     * In this class only Gson deserialization can set this field, since no constructor or setter
     * takes it; flashCardNum is a separate numeric field.
     */
    @SerializedName("flashcard")
    private Flashcard flashcard;


    /**
     * Takes every scalar field in declaration order; daoSession and myDao stay null until
     * __setDaoSession runs.
     */
    public FlashcardAnswer(Long id, String localId, Long userID, Long flashCardNum, Long answers, Date answerDate, Long barSessionID, Long studySessionId, Long flashcardSessionId, Boolean syncNeeded) {
        this.id = id;
        this.localId = localId;
        this.userID = userID;
        this.flashCardNum = flashCardNum;
        this.answers = answers;
        this.answerDate = answerDate;
        this.barSessionID = barSessionID;
        this.studySessionId = studySessionId;
        this.flashcardSessionId = flashcardSessionId;
        this.syncNeeded = syncNeeded;
    }

    /**
     * No-argument constructor, usable by Gson and by code that fills the fields through setters.
     */
    public FlashcardAnswer() {
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getFlashCardNum() {
        return flashCardNum;
    }

    public void setFlashCardNum(Long flashCardNum) {
        this.flashCardNum = flashCardNum;
    }

    public Long getAnswers() {
        return answers;
    }

    public void setAnswers(Long answers) {
        this.answers = answers;
    }

    public Date getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(Date answerDate) {
        this.answerDate = answerDate;
    }

    public Long getBarSessionID() {
        return barSessionID;
    }

    public void setBarSessionID(Long barSessionID) {
        this.barSessionID = barSessionID;
    }

    public Long getStudySessionId() {
        return studySessionId;
    }

    public void setStudySessionId(Long studySessionId) {
        this.studySessionId = studySessionId;
    }

    public Boolean getSyncNeeded() {
        return syncNeeded;
    }

    public void setSyncNeeded(Boolean syncNeeded) {
        this.syncNeeded = syncNeeded;
    }

    public Long getFlashcardSessionId() {
        return flashcardSessionId;
    }

    public void setFlashcardSessionId(Long flashcardSessionId) {
        this.flashcardSessionId = flashcardSessionId;
    }

    public void update() {
        // Writes all current fields back through FlashcardAnswerDao; this throws DaoException if
        // the answer was never attached or was detached with a null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both fields are set together, so myDao is non-null exactly when a non-null session was
        // given.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFlashcardAnswerDao() : null;
    }
}
