/*
 * Holds one exam attempt as an entity whose fields are read and written as JSON through Gson's
 * SerializedName keys, and which can be tied to a DaoSession so it can reach its ExamDao. Static
 * comparators order lists of exams by display name, by modifiedDate or by the fraction of
 * questions answered correctly. The name comparators use examName when it is set and otherwise
 * look up a type name by questionTypeId, first through NCBEHelper and then through RetakerHelper.
 * An exam whose name cannot be resolved sorts last under both name comparators, and a null
 * modifiedDate sorts last under both date comparators.
 */
package com.ixrario.app.common.daos;

import com.ixrario.app.exams.helpers.NCBEHelper;
import com.ixrario.app.exams.helpers.RetakerHelper;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Date;

public class Exam {

    @SerializedName("id")
    private Long id;

    /**
     * The JSON key is "syncId" rather than "localId", so JSON must carry that key for this field
     * to be filled.
     */
    @SerializedName("syncId")
    private String localId;

    @SerializedName("timeTakenInMs")
    private Long timeTakenInMs;

    @SerializedName("student")
    private Long student;

    @SerializedName("timeTaken")
    private String timeTaken;

    @SerializedName("questionTotal")
    private Integer questionTotal;

    @SerializedName("dateTaken")
    private Date dateTaken;

    /**
     * Unlike the other fields this one is public, and the date comparators read it directly
     * instead of calling getModifiedDate.
     */
    @SerializedName("modifiedDate")
    public Date modifiedDate;

    @SerializedName("questions")
    private String questions;

    @SerializedName("lastQ")
    private Integer lastQ;

    @SerializedName("completed")
    private Boolean completed;

    @SerializedName("showtimer")
    private Boolean showtimer;

    @SerializedName("correctTotal")
    private Integer correctTotal;

    @SerializedName("examYear")
    private Integer examYear;

    @SerializedName("examName")
    private String examName;

    @SerializedName("syncNeeded")
    private Boolean syncNeeded;

    @SerializedName("questionTypeId")
    private Long questionTypeId;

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

    public Long getTimeTakenInMs() {
        return timeTakenInMs;
    }

    public void setTimeTakenInMs(Long timeTakenInMs) {
        this.timeTakenInMs = timeTakenInMs;
    }

    public Long getStudent() {
        return student;
    }

    public void setStudent(Long student) {
        this.student = student;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public Integer getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(Integer questionTotal) {
        this.questionTotal = questionTotal;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public Integer getLastQ() {
        return lastQ;
    }

    public void setLastQ(Integer lastQ) {
        this.lastQ = lastQ;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Boolean getShowtimer() {
        return showtimer;
    }

    public void setShowtimer(Boolean showtimer) {
        this.showtimer = showtimer;
    }

    public Integer getCorrectTotal() {
        return correctTotal;
    }

    public void setCorrectTotal(Integer correctTotal) {
        this.correctTotal = correctTotal;
    }

    public Integer getExamYear() {
        return examYear;
    }

    public void setExamYear(Integer examYear) {
        this.examYear = examYear;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public Boolean getSyncNeeded() {
        return syncNeeded;
    }

    public void setSyncNeeded(Boolean syncNeeded) {
        this.syncNeeded = syncNeeded;
    }

    public Long getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(Long questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ExamDao myDao;

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing a null session clears both links rather than leaving a DAO from an earlier
        // session in place.
        myDao = daoSession != null ? daoSession.getExamDao() : null;
    }

    /**
     * Takes all seventeen fields in the same order they are declared, so adding a field means
     * adding a parameter here and updating every caller.
     */
    public Exam(Long id, String localId, Long timeTakenInMs, Long student, String timeTaken, Integer questionTotal,
            Date dateTaken, Date modifiedDate, String questions, Integer lastQ, Boolean completed, Boolean showtimer,
            Integer correctTotal, Integer examYear, String examName, Boolean syncNeeded, Long questionTypeId) {
        this.id = id;
        this.localId = localId;
        this.timeTakenInMs = timeTakenInMs;
        this.student = student;
        this.timeTaken = timeTaken;
        this.questionTotal = questionTotal;
        this.dateTaken = dateTaken;
        this.modifiedDate = modifiedDate;
        this.questions = questions;
        this.lastQ = lastQ;
        this.completed = completed;
        this.showtimer = showtimer;
        this.correctTotal = correctTotal;
        this.examYear = examYear;
        this.examName = examName;
        this.syncNeeded = syncNeeded;
        this.questionTypeId = questionTypeId;
    }

    /**
     * Leaves every field null; Gson can build the object through this constructor and then fill
     * the fields from JSON.
     */
    public Exam() {
    }

    /**
     * Sorts A to Z without regard to case, and puts exams with no resolvable name after all named
     * ones.
     */
    public static Comparator<Exam> AscendingNameComparator
            = new Comparator<Exam>() {

        public int compare(Exam e1, Exam e2) {

            // Two exams that have neither a name nor a type id are treated as equal.
            if (e1.examName == null && e2.examName == null
                    && e1.getQuestionTypeId() == null && e2.getQuestionTypeId() == null)
                return 0;

            // Returning 1 places e1 after e2, so an exam with nothing to name it by goes to the
            // end.
            if (e1.examName == null && e1.getQuestionTypeId() == null)
                return 1;

            if (e2.examName == null && e2.getQuestionTypeId() == null)
                return -1;

            // Fall back to the name of the exam type when the exam has no name of its own
            String ename1 = e1.examName;
            // For example, an exam with a null examName and questionTypeId 7 takes the name of
            // type 7 from whichever helper knows that id.
            if (e1.examName == null && e1.getQuestionTypeId() != null) {
                NCBEExam examType1 = NCBEHelper.getInstance().getDataById(e1.getQuestionTypeId());
                RetakerExam retakerExamType1 = RetakerHelper.getInstance().getDataById(e1.getQuestionTypeId());
                // If neither helper knows the id, ename1 stays null and the null checks further
                // down send this exam to the end.
                if (examType1 != null || retakerExamType1 != null) {
                    // Both helpers are always asked, and when both return a match the NCBEExam
                    // name is used.
                    ename1 = examType1 != null ? examType1.getName() : retakerExamType1.getName();
                }
            }

            String ename2 = e2.examName;
            if (e2.examName == null && e2.getQuestionTypeId() != null) {
                NCBEExam examType2 = NCBEHelper.getInstance().getDataById(e2.getQuestionTypeId());
                RetakerExam retakerExamType2 = RetakerHelper.getInstance().getDataById(e2.getQuestionTypeId());
                if (examType2 != null || retakerExamType2 != null) {
                    ename2 = examType2 != null ? examType2.getName() : retakerExamType2.getName();
                }
            }

            // Reached when a type id was set but no helper could resolve it into a name.
            if (ename1 == null && ename2 == null)
                return 0;

            if (ename1 == null)
                return 1;

            if (ename2 == null)
                return -1;

            // Upper-casing both names before compareTo makes "apple" and "Apple" tie, and places
            // "apple" before "Banana", which plain compareTo would not do.
            return ename1.toUpperCase().compareTo(ename2.toUpperCase());
        }
    };

    /**
     * Only the final name comparison is reversed; exams with no resolvable name still go last, as
     * in the ascending order.
     */
    public static Comparator<Exam> DescendingNameComparator
            = new Comparator<Exam>() {

        public int compare(Exam e1, Exam e2) {

            if (e1.examName == null && e2.examName == null
                    && e1.getQuestionTypeId() == null && e2.getQuestionTypeId() == null)
                return 0;

            // Still returns 1 here, so nameless exams are not moved to the front when the order is
            // reversed.
            if (e1.examName == null && e1.getQuestionTypeId() == null)
                return 1;

            if (e2.examName == null && e2.getQuestionTypeId() == null)
                return -1;

            String ename1 = e1.examName;
            if (e1.examName == null && e1.getQuestionTypeId() != null) {
                NCBEExam examType1 = NCBEHelper.getInstance().getDataById(e1.getQuestionTypeId());
                RetakerExam retakerExamType1 = RetakerHelper.getInstance().getDataById(e1.getQuestionTypeId());
                if (examType1 != null || retakerExamType1 != null) {
                    ename1 = examType1 != null ? examType1.getName() : retakerExamType1.getName();
                }
            }

            String ename2 = e2.examName;
            if (e2.examName == null && e2.getQuestionTypeId() != null) {
                NCBEExam examType2 = NCBEHelper.getInstance().getDataById(e2.getQuestionTypeId());
                RetakerExam retakerExamType2 = RetakerHelper.getInstance().getDataById(e2.getQuestionTypeId());
                if (examType2 != null || retakerExamType2 != null) {
                    ename2 = examType2 != null ? examType2.getName() : retakerExamType2.getName();
                }
            }

            if (ename1 == null && ename2 == null)
                return 0;

            // A type id that did not resolve also sorts last in this descending order.
            if (ename1 == null)
                return 1;

            if (ename2 == null)
                return -1;

            // Swapping the operands reverses the order to Z to A, still without regard to case.
            return ename2.toUpperCase().compareTo(ename1.toUpperCase());
        }
    };

    /**
     * Puts the most recently modified exam first, and exams with a null modifiedDate after all
     * dated ones.
     */
    public static Comparator<Exam> CompetitionDateNewestOldestComparator
            = new Comparator<Exam>() {

        public int compare(Exam e1, Exam e2) {

            Date modifiedDate1 = e1.modifiedDate;
            Date modifiedDate2 = e2.modifiedDate;

            if (modifiedDate1 == null && modifiedDate2 == null)
                return 0;

            if (modifiedDate1 == null)
                return 1;

            if (modifiedDate2 == null)
                return -1;

            // e2 comes first in the call, so a later date on e1 gives a negative result and e1 is
            // placed ahead.
            return modifiedDate2.compareTo(modifiedDate1);
        }
    };

    /**
     * Puts the oldest modified exam first; a null modifiedDate still sorts last, the same as in
     * the newest-first order.
     */
    public static Comparator<Exam> CompetitionDateOldestNewestComparator
            = new Comparator<Exam>() {

        public int compare(Exam e1, Exam e2) {

            Date modifiedDate1 = e1.modifiedDate;
            Date modifiedDate2 = e2.modifiedDate;

            if (modifiedDate1 == null && modifiedDate2 == null)
                return 0;

            if (modifiedDate1 == null)
                return 1;

            if (modifiedDate2 == null)
                return -1;

            // For example, if e1 was modified earlier than e2, this is negative and e1 comes
            // first.
            return modifiedDate1.compareTo(modifiedDate2);
        }
    };

    public static Comparator<Exam> PerformanceLowestHighestComparator
            = new Comparator<Exam>() {

        public int compare(Exam e1, Exam e2) {

            // The cast to double happens before dividing, so 45 correct of 60 gives 0.75 rather
            // than integer division's 0. A null correctTotal counts as zero correct, so it scores
            // 0.0, as does a null questionTotal.
            Double performance1 = e1.getQuestionTotal() == null ? 0.0 : (double) (e1.getCorrectTotal() == null ? 0 : e1.getCorrectTotal()) / e1.getQuestionTotal();
            // A questionTotal of 0 is not checked, so 0 correct gives 0.0 / 0, which is NaN, and
            // any higher count gives Infinity.
            Double performance2 = e2.getQuestionTotal() == null ? 0.0 : (double) (e2.getCorrectTotal() == null ? 0 : e2.getCorrectTotal()) / e2.getQuestionTotal();

            // Double.compareTo ranks NaN above every other value, Infinity included, so an exam
            // with zero questions sorts after even a perfect 1.0 in this order.
            return performance1.compareTo(performance2);
        }
    };

    /**
     * Uses the same ratio as the lowest-first comparator but with the operands swapped, so 0.9
     * comes before 0.5.
     */
    public static Comparator<Exam> PerformanceHighestLowestComparator
            = new Comparator<Exam>() {

        public int compare(Exam e1, Exam e2) {

            Double performance1 = e1.getQuestionTotal() == null ? 0.0 : (double) (e1.getCorrectTotal() == null ? 0 : e1.getCorrectTotal()) / e1.getQuestionTotal();
            Double performance2 = e2.getQuestionTotal() == null ? 0.0 : (double) (e2.getCorrectTotal() == null ? 0 : e2.getCorrectTotal()) / e2.getQuestionTotal();

            // Because of this swap, the NaN and Infinity results from a questionTotal of 0 come at
            // the front of this order, not the end.
            return performance2.compareTo(performance1);
        }
    };


}
