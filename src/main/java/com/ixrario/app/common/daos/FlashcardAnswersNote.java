/*
 * Holds one flashcard's note, flag and session links as a plain bean. FlashcardAnswersNoteDao
 * stores it in SQLite, and Gson maps it to and from JSON through the SerializedName keys. Every
 * field is a boxed type, so each can be null, which the DAO stores as SQL NULL.
 */
package com.ixrario.app.common.daos;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FlashcardAnswersNote  {

    /**
     * flashCardNum doubles as the primary key in FlashcardAnswersNoteDao, so at most one note row
     * exists per card number.
     */
    @SerializedName("flashCardNum")
    private Long flashCardNum;
    @SerializedName("notes")
    private String notes;
    @SerializedName("answerDate")
    private Date answerDate;
    @SerializedName("flag")
    private Boolean flag;
    @SerializedName("barSessionID")
    private Long barSessionID;
    @SerializedName("studySessionId")
    private Long studySessionId;
    @SerializedName("flashcardSessionId")
    private Long flashcardSessionId;
    @SerializedName("syncNeeded")
    private Boolean syncNeeded;

    /**
     * Parameter order matches the column order FlashcardAnswersNoteDao.readEntity reads in,
     * flashCardNum first and syncNeeded last.
     */
    public FlashcardAnswersNote(Long flashCardNum, String notes, Date answerDate, Boolean flag,
                                Long barSessionID, Long studySessionId, Long flashcardSessionId, Boolean syncNeeded) {
        this.flashCardNum = flashCardNum;
        this.notes = notes;
        this.answerDate = answerDate;
        this.flag = flag;
        this.barSessionID = barSessionID;
        this.studySessionId = studySessionId;
        this.flashcardSessionId = flashcardSessionId;
        this.syncNeeded = syncNeeded;
    }
    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public FlashcardAnswersNote() {
    }

    public Long getFlashCardNum() {
        return flashCardNum;
    }

    /**
     * Setting this before an insert fixes the row's key; if it is left null, the DAO fills it with
     * the rowid SQLite assigns.
     */
    public void setFlashCardNum(Long flashCardNum) {
        this.flashCardNum = flashCardNum;
    }

    public String getNotes() {
        return notes;
    }
    
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getAnswerDate() {
        return answerDate;
    }

    public void setAnswerDate(Date answerDate) {
        this.answerDate = answerDate;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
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

    public Long getFlashcardSessionId() {
        return flashcardSessionId;
    }

    public void setFlashcardSessionId(Long flashcardSessionId) {
        this.flashcardSessionId = flashcardSessionId;
    }

    public Boolean getSyncNeeded() {
        return syncNeeded;
    }

    public void setSyncNeeded(Boolean syncNeeded) {
        this.syncNeeded = syncNeeded;
    }
}
