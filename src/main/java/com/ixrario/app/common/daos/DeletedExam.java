/*
 * Holds one DELETED_EXAM row as a mutable object with one nullable wrapper field per column.
 * DeletedExamDao fills instances from cursor rows through the full constructor or the setters,
 * reads the getters when binding insert and update statements, and writes the generated key into
 * localId after an insert. A null field maps to SQL NULL in both directions.
 */
package com.ixrario.app.common.daos;

public class DeletedExam {

    /**
     * Stored in the indexed ID column; it is not the table key, so the schema does not make it
     * unique and the DAO does not fill it on insert.
     */
    private Long id;

    /**
     * Primary key; left null before insert so SQLite assigns it, and
     * DeletedExamDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long localId;

    private Long timeTakenInMs;

    private Long student;

    private String timeTaken;

    private Integer questionTotal;

    /**
     * Persisted as epoch milliseconds from getTime(), and read back as a new Date rather than the
     * stored instance.
     */
    private java.util.Date dateTaken;

    private String questions;
    private Integer lastQ;
    private String answers;

    /**
     * Booleans are saved as 1 or 0 and read back as true for any nonzero value.
     */
    private Boolean completed;
    private Boolean showtimer;
    private Integer correctTotal;
    private Integer examYear;

    private Boolean syncNeeded;

    /**
     * Parameter order matches column ordinals 0 to 14, which DeletedExamDao.readEntity passes by
     * position, so reordering parameters of the same type would silently swap values.
     */
    public DeletedExam(Long id, Long localId, Long timeTakenInMs, Long student, String timeTaken,
            Integer questionTotal, java.util.Date dateTaken, String questions, Integer lastQ, String answers,
            Boolean completed, Boolean showtimer, Integer correctTotal, Integer examYear, Boolean syncNeeded) {
        this.id = id;
        this.localId = localId;
        this.timeTakenInMs = timeTakenInMs;
        this.student = student;
        this.timeTaken = timeTaken;
        this.questionTotal = questionTotal;
        this.dateTaken = dateTaken;
        this.questions = questions;
        this.lastQ = lastQ;
        this.answers = answers;
        this.completed = completed;
        this.showtimer = showtimer;
        this.correctTotal = correctTotal;
        this.examYear = examYear;
        this.syncNeeded = syncNeeded;
    }

    /**
     * Leaves every field null; such an instance has no key until inserted.
     */
    public DeletedExam() {
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocalId() {
        return this.localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getTimeTakenInMs() {
        return this.timeTakenInMs;
    }

    public void setTimeTakenInMs(Long timeTakenInMs) {
        this.timeTakenInMs = timeTakenInMs;
    }

    public Long getStudent() {
        return this.student;
    }

    public void setStudent(Long student) {
        this.student = student;
    }

    public String getTimeTaken() {
        return this.timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public Integer getQuestionTotal() {
        return this.questionTotal;
    }

    public void setQuestionTotal(Integer questionTotal) {
        this.questionTotal = questionTotal;
    }

    public java.util.Date getDateTaken() {
        return this.dateTaken;
    }

    public void setDateTaken(java.util.Date dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getQuestions() {
        return this.questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public Integer getLastQ() {
        return this.lastQ;
    }

    public void setLastQ(Integer lastQ) {
        this.lastQ = lastQ;
    }

    public String getAnswers() {
        return this.answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public Boolean getCompleted() {
        return this.completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getShowtimer() {
        return this.showtimer;
    }

    public void setShowtimer(Boolean showtimer) {
        this.showtimer = showtimer;
    }

    public Integer getCorrectTotal() {
        return this.correctTotal;
    }

    public void setCorrectTotal(Integer correctTotal) {
        this.correctTotal = correctTotal;
    }

    public Integer getExamYear() {
        return this.examYear;
    }

    public void setExamYear(Integer examYear) {
        this.examYear = examYear;
    }

    public Boolean getSyncNeeded() {
        return this.syncNeeded;
    }

    /**
     * Passing null stores SQL NULL, which reads back as null, not false.
     */
    public void setSyncNeeded(Boolean syncNeeded) {
        this.syncNeeded = syncNeeded;
    }


}
