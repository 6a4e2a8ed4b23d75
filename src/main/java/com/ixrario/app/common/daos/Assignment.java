/*
 * Assignment holds one assignment record whose fields carry Gson names, plus a lazily loaded
 * answer list backed by greenDAO. Static comparators sort lists of assignments by name, start
 * date, end date or score ratio. Derived values are worked out on demand: the status comes from
 * the completed and locked flags and from comparing the dates to the current time, and the
 * question count is counted once from the comma-separated questions string and then cached.
 * getAnswersList needs a session from __setDaoSession before its first call whenever answersList
 * is still null.
 */
package com.ixrario.app.common.daos;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Assignment {
    /**
     * Sorts assignment names in Ascending (A-Z) order
     */
    public static Comparator<Assignment> AscendingNameComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            // Uppercasing both names makes the order ignore case, so "apple" and "Banana" compare
            // as "APPLE" and "BANANA" and apple comes first, even though 'B' sorts before 'a' in
            // raw String order. A null name throws NullPointerException.
            String questionName1 = assignment1.getName().toUpperCase();
            String questionName2 = assignment2.getName().toUpperCase();

            return questionName1.compareTo(questionName2);
        }
    };
    /**
     * Sorts assignment names in Descending (Z-A) order
     */
    public static Comparator<Assignment> DescendingNameComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            String assignmentName1 = assignment1.getName().toUpperCase();
            String assignmentName2 = assignment2.getName().toUpperCase();

            // Swapping the operands of compareTo reverses the ascending order, which gives Z-A.
            return assignmentName2.compareTo(assignmentName1);
        }
    };
    /**
     * Puts the latest start date first by calling compareTo on the second assignment's date. A
     * null startDate on either side throws.
     */
    public static Comparator<Assignment> StartDateNewestOldestComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            Date startDate = assignment1.startDate;
            return assignment2.startDate.compareTo(startDate);
        }
    };
    /**
     * Natural Date order, so the earliest start date comes first.
     */
    public static Comparator<Assignment> StartDateOldestNewestComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            Date startDate = assignment1.startDate;
            return startDate.compareTo(assignment2.startDate);
        }
    };
    /**
     * Puts the latest end date first by reversing the operands, as the start-date version does.
     */
    public static Comparator<Assignment> EndDateNewestOldestComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            Date endDate = assignment1.endDate;
            return assignment2.endDate.compareTo(endDate);

        }
    };
    /**
     * Natural Date order, so the earliest end date comes first.
     */
    public static Comparator<Assignment> EndDateOldestNewestComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            Date endDate = assignment1.endDate;
            return endDate.compareTo(assignment2.endDate);
        }
    };
    /**
     * Sorts by score ratio, highest first, because the second assignment's ratio is the receiver
     * of compareTo. getQuestionsTotal may count and cache the total on first use, so sorting fills
     * that cache.
     */
    public static Comparator<Assignment> PerformanceHighestLowestComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            // The ratio is correct over total, with a null correctTotal counted as 0, so 7 of 10
            // gives 0.7. A zero total gives Infinity or NaN, which Double.compareTo ranks above
            // every finite value, so it comes first.
            return Double.valueOf((double) (assignment2.correctTotal == null ? 0 : assignment2.correctTotal) / assignment2.getQuestionsTotal())
                    .compareTo(Double.valueOf((double) (assignment1.correctTotal == null ? 0 : assignment1.correctTotal) / assignment1.getQuestionsTotal()));
        }
    };
    public static Comparator<Assignment> PerformanceLowestHighestComparator = new Comparator<Assignment>() {
        @Override
        public int compare(Assignment assignment1, Assignment assignment2) {
            // Boxing to Double lets Double.compareTo order the ratios, and it ranks NaN and
            // Infinity above all finite values. A zero-question assignment therefore sorts last
            // here; 0/0 gives NaN and 3/0 gives Infinity.
            Double performance1 = (double) (assignment1.correctTotal == null ? 0 : assignment1.correctTotal) / assignment1.getQuestionsTotal();
            Double performance2 = (double) (assignment2.correctTotal == null ? 0 : assignment2.correctTotal) / assignment2.getQuestionsTotal();

            return performance1.compareTo(performance2);
        }
    };
    @SerializedName("assignmentId")
    private Long assignmentId;
    @SerializedName("assignmentAnswers")
    private String assignmentAnswers;
    @SerializedName("studentId")
    private Long studentId;
    @SerializedName("lastQuestion")
    private Long lastQuestion;
    @SerializedName("timeTaken")
    private Long timeTaken;
    @SerializedName("completed")
    private Boolean completed;
    @SerializedName("correctTotal")
    private Integer correctTotal;
    @SerializedName("name")
    private String name;
    @SerializedName("deanId")
    private Long deanId;
    @SerializedName("dateCreated")
    private Date dateCreated;
    @SerializedName("type")
    private Integer type;
    @SerializedName("mode")
    private Integer mode;
    @SerializedName("startDate")
    private Date startDate;
    @SerializedName("endDate")
    private Date endDate;
    @SerializedName("timeLimit")
    private Long timeLimit;
    @SerializedName("questions")
    private String questions;
    @SerializedName("syncNeeded")
    private Boolean syncNeeded;
    @SerializedName("isLocked")
    private Boolean isLocked;
    /**
     * Stays null until getAnswersList loads it, unless it was filled from JSON.
     */
    @SerializedName("answersList")
    private List<Answer> answersList;
    /**
     * Marked transient, so Gson skips these fields. Only __setDaoSession sets them.
     */
    private transient AssignmentDao myDao;
    private transient DaoSession daoSession;
    /**
     * Cached question count. Null means it has not been counted yet, and neither constructor sets
     * it.
     */
    @SerializedName("questionsTotal")
    private Integer questionsTotal;

    /**
     * Leaves answersList, questionsTotal and both DAO references null, so they are filled later on
     * demand or by __setDaoSession.
     */
    public Assignment(Long assignmentId, String assignmentAnswers, Long studentId,
                      Long lastQuestion, Long timeTaken, Boolean completed,
                      Integer correctTotal, String name, Long deanId, Date dateCreated,
                      Integer type, Integer mode, Date startDate, Date endDate,
                      Long timeLimit, String questions, Boolean syncNeeded,
                      Boolean isLocked) {
        this.assignmentId = assignmentId;
        this.assignmentAnswers = assignmentAnswers;
        this.studentId = studentId;
        this.lastQuestion = lastQuestion;
        this.timeTaken = timeTaken;
        this.completed = completed;
        this.correctTotal = correctTotal;
        this.name = name;
        this.deanId = deanId;
        this.dateCreated = dateCreated;
        this.type = type;
        this.mode = mode;
        this.startDate = startDate;
        this.endDate = endDate;
        this.timeLimit = timeLimit;
        this.questions = questions;
        this.syncNeeded = syncNeeded;
        this.isLocked = isLocked;
    }

    public Assignment() {
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getAssignmentAnswers() {
        return assignmentAnswers;
    }

    public void setAssignmentAnswers(String assignmentAnswers) {
        this.assignmentAnswers = assignmentAnswers;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public Long getLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(Long lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    public Long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(Long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Integer getCorrectTotal() {
        return correctTotal;
    }

    public void setCorrectTotal(Integer correctTotal) {
        this.correctTotal = correctTotal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDeanId() {
        return deanId;
    }

    public void setDeanId(Long deanId) {
        this.deanId = deanId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public Boolean getSyncNeeded() {
        return syncNeeded;
    }

    public void setSyncNeeded(Boolean syncNeeded) {
        this.syncNeeded = syncNeeded;
    }

    /**
     * Returns the status of an assignment. Can be either Upcoming, Available, Completed, Expired, or Locked.
     */
    public Status getAssignmentStatus() {
        // getCompleted returns a Boolean, so a null completed throws on unboxing. Completion is
        // checked first, so a finished assignment reports Completed or Locked even after its end
        // date has passed.
        if (getCompleted()) {
            if (getIsLocked()) {
                return Status.Locked;
            } else {
                return Status.Completed;
            }
        } else if (isExpired()) {
            return Status.Expired;
        } else if (getStartDate().after(new Date())) {
            return Status.Upcoming;
        } else {
            return Status.Available;
        }
    }

    public String getModeName() {
        // Only mode 1 is named as an exam, and any other value gives "Practice Questions". A null
        // mode throws on unboxing.
        if (mode == 1) {
            return "Practice Exam";
        } else {
            return "Practice Questions";
        }
    }

    public Boolean getIsLocked() {
        // A null flag counts as unlocked.
        return (isLocked != null) ? isLocked : false;
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public Boolean isExpired() {
        // An assignment is expired only once its end date is strictly before the current time. A
        // null endDate throws.
        return getEndDate().before(new Date());
    }

    public Integer getQuestionsTotal() {
        if (questionsTotal == null) {
            // Counts the comma-separated entries, so "4,9,12" gives 3. split drops trailing empty
            // strings, so "4,9," gives 2, and an empty string gives 1. Because the count is
            // cached, a later setQuestions does not change it.
            questionsTotal = getQuestions().split(",").length;
        }

        return questionsTotal;
    }

    /**
     * Returns the assignment answers split into single characters, or null if there are none.
     */
    public String[] getAnswersArray() {
        String assignmentAnswers = getAssignmentAnswers();

        if (assignmentAnswers != null) {
            // The lookahead matches every empty position except the start of the string, so "ABC"
            // splits into "A", "B", "C" with no leading empty element. An empty string yields a
            // single empty element.
            return assignmentAnswers.split("(?!^)");
        } else {
            return null;
        }
    }

    /**
     * Increments the time taken by passed in increment
     *
     * @param increment the time to add
     */
    public void incrementTimeTaken(Long increment) {
        Long timeTaken = getTimeTaken();

        // With 30 already taken and an increment of 15 the new total is 45. A null increment added
        // to a non-null total throws on unboxing, and when no time is stored yet the increment is
        // stored as given.
        if (timeTaken != null) {
            setTimeTaken(timeTaken + increment);
        } else {
            setTimeTaken(increment);
        }
    }

    /**
     * Returns the time limit of the assignment.
     *
     * @return time limit of the assignment or null if no time limit
     */
    public Long getCastedTimeLimit() {
        // Both null and zero mean "no limit" and return null. Any other value, including a
        // negative one, is returned unchanged.
        if (timeLimit == null || timeLimit.compareTo(0L) == 0) {
            return null;
        } else {
            return timeLimit;
        }
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<Answer> getAnswersList() {
        if (answersList == null) {
            // Copies the field into a local, so the detached check and the DAO lookup use the same
            // session.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnswerDao targetDao = daoSession.getAnswerDao();
            // Loads the answers whose assignment matches this assignmentId.
            List<Answer> answersListNew = targetDao._queryAssignment_AnswersList(assignmentId);
            // The query runs outside the lock, so two threads can both query. The second check
            // keeps only the first stored list, and every caller then returns that same list.
            synchronized (this) {
                if (answersList == null) {
                    answersList = answersListNew;
                }
            }
        }
        return answersList;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches this entity's own DAO from the same session. Passing null detaches the entity and
        // clears both fields.
        myDao = daoSession != null ? daoSession.getAssignmentDao() : null;
    }

    /**
     * Locked is returned only for completed assignments, and Upcoming only for unfinished ones
     * that have not expired.
     */
    public enum Status {
        Upcoming,
        Available,
        Completed,
        Expired,
        Locked
    }


}
