/*
 * Holds one student answer to a question, carried both as JSON through the Gson SerializedName
 * keys and as a row of the ANSWER table through AnswerDao. AnswerDao reads and writes every field
 * except question, and its attachEntity calls __setDaoSession so that delete and update can reach
 * the DAO. An Answer built by a constructor has no DAO until it is inserted or loaded through
 * AnswerDao, so calling delete or update before then throws DaoException.
 */
package com.ixrario.app.common.daos;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

/**
 * entity to represent student's answer for a question, in a test or assignment
 */
public class Answer {

    @SerializedName("id")
    private Long id;

    /**
     * Serialized under the key "syncId" and used by AnswerDao as the table's text primary key, so
     * it must be set before the entity is inserted; id is only an ordinary indexed column.
     */
    @SerializedName("syncId")
    private String localId;


    //  target test for this answer
    @SerializedName("testID")
    private Long testID;

    /**
     * Text counterpart of testID, kept in its own indexed column alongside the numeric test id.
     */
    @SerializedName("localTestId")
    private String localTestId;

    @SerializedName("student")
    private Long student;
    @SerializedName("questionNumber")
    private Long questionNumber;
    @SerializedName("answer1")
    private String answer1;
    @SerializedName("answerTime")
    private Long answerTime;
    @SerializedName("legalTopic")
    private Long legalTopic;
    /**
     * Kept as a number, not a flag: isCorrectAnswer treats only the value 1 as correct.
     */
    @SerializedName("correct")
    private Long correct;
    @SerializedName("legalSubject")
    private Long legalSubject;
    /**
     * Persisted as epoch milliseconds through Date.getTime and rebuilt with new Date(long) on
     * load.
     */
    @SerializedName("answerDate")
    private Date answerDate;

    //  specifies that this answer was flagged by user
    @SerializedName("flagged")
    private Boolean flagged;

    //  specifies this answer belongs to baby bar question or regular one
    @SerializedName("isBabyBar")
    private Boolean isBabyBar;

    @SerializedName("assignmentID")
    private Long assignmentID;

    /**
     * AnswerDao has no column for this field, so it only travels in JSON; entities loaded from the
     * database have question left null.
     */
    @SerializedName("question")
    private Question question;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AnswerDao myDao;

    /**
     * Parameter order differs from field order, with testID and localTestId after answerDate; this
     * is the order AnswerDao.readEntity passes cursor values in, so the two must change together.
     */
    public Answer(Long id, String localId, Long student, Long questionNumber,
            String answer1, Long answerTime, Long legalTopic, Long correct,
            Long legalSubject, Date answerDate, Long testID, String localTestId,
            Boolean flagged, Boolean isBabyBar, Long assignmentID) {
        this.id = id;
        this.localId = localId;
        this.student = student;
        this.questionNumber = questionNumber;
        this.answer1 = answer1;
        this.answerTime = answerTime;
        this.legalTopic = legalTopic;
        this.correct = correct;
        this.legalSubject = legalSubject;
        this.answerDate = answerDate;
        this.testID = testID;
        this.localTestId = localTestId;
        this.flagged = flagged;
        this.isBabyBar = isBabyBar;
        this.assignmentID = assignmentID;
    }

    /**
     * Leaves every field null and the entity detached from any DAO.
     */
    public Answer() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalId() {
        return this.localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Long getStudent() {
        return this.student;
    }

    public void setStudent(Long student) {
        this.student = student;
    }

    public Long getQuestionNumber() {
        return this.questionNumber;
    }

    public void setQuestionNumber(Long questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getAnswer1() {
        return this.answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public Long getAnswerTime() {
        return this.answerTime;
    }

    public void setAnswerTime(Long answerTime) {
        this.answerTime = answerTime;
    }

    public Long getLegalTopic() {
        return this.legalTopic;
    }

    public void setLegalTopic(Long legalTopic) {
        this.legalTopic = legalTopic;
    }

    public Long getCorrect() {
        return this.correct;
    }

    public void setCorrect(Long correct) {
        this.correct = correct;
    }

    public Long getLegalSubject() {
        return this.legalSubject;
    }

    public void setLegalSubject(Long legalSubject) {
        this.legalSubject = legalSubject;
    }

    public Date getAnswerDate() {
        return this.answerDate;
    }

    public void setAnswerDate(Date answerDate) {
        this.answerDate = answerDate;
    }

    public Long getTestID() {
        return this.testID;
    }

    public void setTestID(Long testID) {
        this.testID = testID;
    }

    public String getLocalTestId() {
        return this.localTestId;
    }

    public void setLocalTestId(String localTestId) {
        this.localTestId = localTestId;
    }

    public Boolean getFlagged() {
        return this.flagged;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public Boolean getIsBabyBar() {
        return this.isBabyBar;
    }

    public void setIsBabyBar(Boolean isBabyBar) {
        this.isBabyBar = isBabyBar;
    }

    public Long getAssignmentID() {
        return this.assignmentID;
    }

    public void setAssignmentID(Long assignmentID) {
        this.assignmentID = assignmentID;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        // myDao is set only through __setDaoSession, so a detached entity fails here instead of
        // with a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public boolean isCorrectAnswer() {

        // correct is a Long, so the null check must come first or unboxing for the comparison
        // throws; 1L gives true, while 0L, 2L and null all give false.
        return this.correct != null && this.correct == 1;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity again, after which delete and update throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getAnswerDao() : null;
    }


}
