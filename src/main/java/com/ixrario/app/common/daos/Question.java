/*
 * Holds one exam question both as a row of the QUESTION table and as a Gson-serializable object.
 * It carries four answer texts, a correct-answer string, explanations and a comma-joined list of
 * question type names. Rows are built by QuestionDao from a cursor through the 15-argument
 * constructor, or from a QuestionDto, which turns numeric type codes into names. Topic, subject
 * and answers are loaded lazily through the DaoSession that the DAO binds with __setDaoSession, so
 * those getters throw DaoException on an instance that was never attached. isAnswerCorrect checks
 * a given answer against the stored correct-answer string.
 */
package com.ixrario.app.common.daos;

import android.text.TextUtils;

import com.ixrario.app.common.Constants;
import com.ixrario.app.common.dtos.QuestionDto;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Question {

    /**
     * Question entity stored in the "QUESTION" table.
     */

    @SerializedName("questionNumber")
    private Long questionNumber;

    /**
     * Nullable year; the DAO reads it with getInt and binds it with bindLong.
     */
    @SerializedName("examYear")
    private Integer examYear;

    /**
     * Key of the related Topic; getTopic compares it with the key it last resolved, so changing it
     * makes the next getTopic call reload.
     */
    @SerializedName("legalTopic")
    private Long legalTopic;

    /**
     * Key of the related Subject, used by getSubject the same way legalTopic is used by getTopic.
     */
    @SerializedName("legalSubject")
    private Long legalSubject;

    @SerializedName("question1")
    private String question1;

    @SerializedName("answerA")
    private String answerA;

    @SerializedName("answerB")
    private String answerB;

    @SerializedName("answerC")
    private String answerC;

    @SerializedName("answerD")
    private String answerD;

    /**
     * isAnswerCorrect accepts any answer that appears inside this string, not only an exact match.
     */
    @SerializedName("correctAnswer")
    private String correctAnswer;

    @SerializedName("explanatoryAnswer")
    private String explanatoryAnswer;

    @SerializedName("extendedExplanation")
    private String extendedExplanation;

    /**
     * Comma-joined type names built by the DTO constructor, or null when no code mapped to a name;
     * the table indexes this column.
     */
    @SerializedName("questionTypes")
    private String questionTypes;

    /**
     * Primitive, so it is never null; the DAO stores it as 1 or 0 in a NOT NULL column.
     */
    @SerializedName("isArchived")
    private boolean isArchived;

    @SerializedName("isSimulated")
    private boolean isSimulated;

    /**
     * Cached result of getTopic. Gson serializes it when set, but a row read from the database
     * leaves it null until getTopic runs.
     */
    @SerializedName("topic")
    private Topic topic;

    /**
     * The legalTopic value that topic was loaded for; null means not resolved yet. It is
     * transient, so Gson skips it.
     */
    private transient Long topic__resolvedKey;

    @SerializedName("subject")
    private Subject subject;

    private transient Long subject__resolvedKey;

    /**
     * Null until getAnswers loads it; after that this class never reloads or clears it.
     */
    @SerializedName("answers")
    private List<Answer> answers;

    /**
     * Bound by the DAO on attach; all three lazy getters need it and throw without it.
     */
    private transient DaoSession daoSession;

    /**
     * Question DAO of the bound session; it is set and cleared together with daoSession.
     */
    private transient QuestionDao myDao;

    /**
     * Argument order matches the column order that QuestionDao.readEntity passes in, so it must
     * stay in step with the Properties ordinals.
     */
    public Question(Long questionNumber, Integer examYear, Long legalTopic,
            Long legalSubject, String question1, String answerA, String answerB,
            String answerC, String answerD, String correctAnswer,
            String explanatoryAnswer, String extendedExplanation,
            String questionTypes, boolean isArchived, boolean isSimulated) {
        this.questionNumber = questionNumber;
        this.examYear = examYear;
        this.legalTopic = legalTopic;
        this.legalSubject = legalSubject;
        this.question1 = question1;
        this.answerA = answerA;
        this.answerB = answerB;
        this.answerC = answerC;
        this.answerD = answerD;
        this.correctAnswer = correctAnswer;
        this.explanatoryAnswer = explanatoryAnswer;
        this.extendedExplanation = extendedExplanation;
        this.questionTypes = questionTypes;
        this.isArchived = isArchived;
        this.isSimulated = isSimulated;
    }

    /**
     * Leaves every field at its default (null references, false flags); Gson can use it when
     * deserializing.
     */
    public Question() {
    }

    public Long getQuestionNumber() {
        return this.questionNumber;
    }

    public void setQuestionNumber(Long questionNumber) {
        this.questionNumber = questionNumber;
    }

    public Integer getExamYear() {
        return this.examYear;
    }

    public void setExamYear(Integer examYear) {
        this.examYear = examYear;
    }

    public Long getLegalTopic() {
        return this.legalTopic;
    }

    public void setLegalTopic(Long legalTopic) {
        this.legalTopic = legalTopic;
    }

    public Long getLegalSubject() {
        return this.legalSubject;
    }

    public void setLegalSubject(Long legalSubject) {
        this.legalSubject = legalSubject;
    }

    public String getQuestion1() {
        return this.question1;
    }

    public void setQuestion1(String question1) {
        this.question1 = question1;
    }

    public String getAnswerA() {
        return this.answerA;
    }

    public void setAnswerA(String answerA) {
        this.answerA = answerA;
    }

    public String getAnswerB() {
        return this.answerB;
    }

    public void setAnswerB(String answerB) {
        this.answerB = answerB;
    }

    public String getAnswerC() {
        return this.answerC;
    }

    public void setAnswerC(String answerC) {
        this.answerC = answerC;
    }

    public String getAnswerD() {
        return this.answerD;
    }

    public void setAnswerD(String answerD) {
        this.answerD = answerD;
    }

    public String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getExplanatoryAnswer() {
        return this.explanatoryAnswer;
    }

    public void setExplanatoryAnswer(String explanatoryAnswer) {
        this.explanatoryAnswer = explanatoryAnswer;
    }

    public String getExtendedExplanation() {
        return this.extendedExplanation;
    }

    public void setExtendedExplanation(String extendedExplanation) {
        this.extendedExplanation = extendedExplanation;
    }

    public String getQuestionTypes() {
        return this.questionTypes;
    }

    public void setQuestionTypes(String questionTypes) {
        this.questionTypes = questionTypes;
    }

    public boolean getIsArchived() {
        return this.isArchived;
    }

    public void setIsArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    public boolean getIsSimulated() {
        return this.isSimulated;
    }

    public void setIsSimulated(boolean isSimulated) {
        this.isSimulated = isSimulated;
    }

    /** To-one relationship, resolved on first access. */
    public Topic getTopic() {
        // Reads the key once so that the check, the load and the stored resolved key all use the
        // same value.
        Long __key = this.legalTopic;
        // Reloads when never resolved or when legalTopic changed. Example: resolved for 5, then
        // legalTopic is set to 8, so the next call loads 8. If legalTopic is null, the resolved
        // key also stays null, so the lookup repeats on every call.
        if (topic__resolvedKey == null || !topic__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            TopicDao targetDao = daoSession.getTopicDao();
            // The load runs outside the lock; only the paired assignment is synchronized, so topic
            // and its resolved key change together.
            Topic topicNew = targetDao.load(__key);
            synchronized (this) {
                topic = topicNew;
                topic__resolvedKey = __key;
            }
        }
        return topic;
    }

    /** To-one relationship, resolved on first access. */
    public Subject getSubject() {
        // Same rule as getTopic, using legalSubject and subject__resolvedKey.
        Long __key = this.legalSubject;
        if (subject__resolvedKey == null
                || !subject__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            SubjectDao targetDao = daoSession.getSubjectDao();
            Subject subjectNew = targetDao.load(__key);
            synchronized (this) {
                subject = subjectNew;
                subject__resolvedKey = __key;
            }
        }
        return subject;
    }

    /**
     * Resolved relationship, loaded on first access.
     */
    public List<Answer> getAnswers() {
        // The list is cached after the first successful load, so later calls skip the query.
        if (answers == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnswerDao targetDao = daoSession.getAnswerDao();
            List<Answer> answersNew = targetDao._queryQuestion_Answers(questionNumber);
            synchronized (this) {
                // A second check inside the lock: if two threads load at once, the first stored
                // list wins and the other is dropped, so every caller gets the same instance.
                if (answers == null) {
                    answers = answersNew;
                }
            }
        }
        return answers;
    }

    /**
     * Binds this entity to the given session; called by the DAO when the entity is attached.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity; myDao follows the session, and the lazy getters will
        // throw until it is bound again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getQuestionDao() : null;
    }

    /**
     * Returns false for a null question, a null or empty answer, or an empty stored correct
     * answer; otherwise it does a substring test. Example: correctAnswer "AB" with answer "B"
     * gives true, and with "C" gives false.
     */
    public static boolean isAnswerCorrect(Question q, String answer){
        if(q == null || TextUtils.isEmpty(answer) || TextUtils.isEmpty(q.correctAnswer))
            return false;
        return q.correctAnswer.contains(answer);
    }
    
    /**
     * Copies the DTO's plain fields; dto must be non-null. Topic, subject, answers and the session
     * stay unset until the entity is attached.
     */
    public Question(QuestionDto dto){
        this.questionNumber = dto.questionNumber;
        this.examYear = dto.examYear;
        this.legalTopic = dto.legalTopic;
        this.legalSubject = dto.legalSubject;
        this.question1 = dto.question1;
        this.answerA = dto.answerA;
        this.answerB = dto.answerB;
        this.answerC = dto.answerC;
        this.answerD = dto.answerD;
        this.correctAnswer = dto.correctAnswer;
        this.explanatoryAnswer = dto.explanatoryAnswer;
        this.extendedExplanation = dto.extendedExplanation;
        this.isArchived = dto.isArchived;
        this.isSimulated = dto.isSimulated;

        // Converts each numeric type code into its name through Constants.questionTypeToString,
        // keeping list order.
        ArrayList<String> qTypes = new ArrayList<>();
        if(dto.questionTypes != null && !dto.questionTypes.isEmpty()){
            for (Long qType: dto.questionTypes) {
                String questionType = Constants.questionTypeToString(qType);
                // Codes without a name are dropped rather than stored as null.
                if(questionType != null)
                    qTypes.add(questionType);
            }
        }

        // Example: two codes mapping to "X" and "Y" give "X,Y". With no codes, or none mapped, the
        // result is null rather than an empty string, so the DAO leaves the column NULL.
        this.questionTypes = qTypes.size() > 0 ? TextUtils.join(",", qTypes) : null;
    }

}
