package com.ixrario.app.exams.helpers;

import android.text.TextUtils;

import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.ExamDao;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.daos.Subject;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.error.QuestionsNotLoadedException;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.helpers.LegalSubjectHelper;
import com.ixrario.app.common.helpers.RemoteConfigHelper;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.network.IxraRioApiHelper;
import com.ixrario.app.common.network.errors.ExamAlreadySyncedError;
import com.ixrario.app.common.network.errors.FresherExamOnServerError;
import com.ixrario.app.common.receivers.NetworkSyncManager;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.errors.EmptyExamException;
import com.ixrario.app.exams.model.CustomExamFilter;
import com.ixrario.app.exams.model.CustomizedExamInfo;
import com.ixrario.app.exams.model.ExamAccuracy;
import com.ixrario.app.exams.model.GenerateExamData;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.requests.GetUserExamsRequest;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Lazily created singleton over the local exam table: loads and syncs the user's exams, builds
 * new ones from the local questions, deletes them and gives their statistics. A new or changed
 * exam has SyncNeeded set until the server has it.
 */
public class UserExamsHelper extends BaseDataHelper<Exam, String> {

    /**
     * Used when the remote config has no usable practice_exam_question_limit.
     */
    private static final int DEFAULT_QUESTION_LIMIT = 100;

    private static UserExamsHelper instance;

    private UserExamsHelper() {
        super(DbHelper.getInstance(Application.getInstance()).examDao);
    }

    public static UserExamsHelper getInstance() {
        if (instance == null) {
            instance = new UserExamsHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "UserExamsHelper";
    }

    /**
     * Replaces the table with the server's exams unless local changes wait to be sent. loadingData
     * always receives a value: the local rows when skipped, an empty array on error.
     */
    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            if (NetworkSyncManager.getInstance().syncQueued() || !isDataSynced()) {
                FLog.d(getTag(), "exams not synced yet, keep local data");
                loadingData.onNext(dao.loadAll().toArray(new Exam[0]));
                return;
            }
            isLoading = true;
            Utils.addRequest(new GetUserExamsRequest(exams -> getDispatchQueue().postRunnable(() -> {
                storeServerExams(exams);
                isLoading = false;
                loadingData.onNext(exams);
            }), error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                loadingData.onNext(new Exam[0]);
            }));
        });
    }

    /**
     * Like getDataFromServer, but emits the list once and completes; falls back to the local rows
     * when changes wait to be sent or the request fails, so it never signals an error.
     */
    public Observable<List<Exam>> getSyncedDataObservable() {
        return Observable.create(subscriber -> {
            if (NetworkSyncManager.getInstance().syncQueued() || !isDataSynced()) {
                FLog.d(getTag(), "data not synced yet, get local data");
                subscriber.onNext(getDataFromDataBase());
                subscriber.onCompleted();
                return;
            }
            Utils.addRequest(new GetUserExamsRequest(exams -> getDispatchQueue().postRunnable(() -> {
                storeServerExams(exams);
                subscriber.onNext(new ArrayList<>(Arrays.asList(exams)));
                subscriber.onCompleted();
            }), error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                subscriber.onNext(getDataFromDataBase());
                subscriber.onCompleted();
            }));
        });
    }

    /**
     * Server rows count as synced. Nothing is stored after logout or when a local change appeared
     * while the request ran.
     */
    private void storeServerExams(Exam[] exams) {
        if (!IxrarioAccount.isLogged(Application.getInstance(), false) || !isDataSynced()) {
            FLog.d(getTag(), "server exams not stored");
            return;
        }
        for (Exam exam : exams) {
            exam.setSyncNeeded(Boolean.FALSE);
        }
        dao.deleteAll();
        dao.insertOrReplaceInTx(exams);
    }

    /**
     * True when no exam waits for a sync and no deletion waits to be sent. An empty table counts
     * as synced.
     */
    private boolean isDataSynced() {
        return dao.queryBuilder().where(ExamDao.Properties.SyncNeeded.eq(Boolean.TRUE)).buildCount().count() == 0
                && DeletedExamsHelper.getInstance().getDataFromDataBase().isEmpty();
    }

    /**
     * Sends the local exam with its answers, then stores the server id, the answers returned and
     * the exam. When the server already has this exam or a newer copy, the local one is no longer
     * sent and the next load takes the server's. Other failures set SyncNeeded again. Emits on the
     * main thread: BaseExamActivity shows its dialogs and the report from the result.
     */
    public Single<Exam> syncExam(String localId) {
        return getDataByIdRx(localId).flatMap(exam -> {
            if (exam == null) {
                return Single.error(new NullPointerException("exam is not found locally"));
            }
            return AnswerHelper.getInstance().fetchExamAnswersRx(exam)
                    .flatMap(answers -> IxraRioApiHelper.syncExam(exam, answers))
                    .flatMap(syncDto -> {
                        if (syncDto.test != null && syncDto.test.getId() != null) {
                            exam.setId(syncDto.test.getId());
                        }
                        exam.setSyncNeeded(Boolean.FALSE);
                        return AnswerHelper.getInstance().insertOrUpdateAnswersLocal(syncDto.answers)
                                .flatMap(answers -> persistData(exam));
                    })
                    .onErrorResumeNext(error -> {
                        if (error instanceof ExamAlreadySyncedError || error instanceof FresherExamOnServerError) {
                            FLog.w(getTag(), "server keeps its copy of exam " + localId);
                            exam.setSyncNeeded(Boolean.FALSE);
                            return persistData(exam);
                        }
                        FLog.e(getTag(), "Error while syncExam");
                        exam.setSyncNeeded(Boolean.TRUE);
                        dao.update(exam);
                        return Single.error(error);
                    });
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the exams the server has never had. Emits "" once, after all of them, failures
     * included.
     */
    public Observable<String> postLocalExams() {
        return syncExams(dao.queryBuilder().where(ExamDao.Properties.Id.isNull(),
                ExamDao.Properties.SyncNeeded.eq(Boolean.TRUE)).list());
    }

    /**
     * Sends the changed exams the server already has. Emits "" once, after all of them, failures
     * included.
     */
    public Observable<String> updateLocalChangedExams() {
        return syncExams(dao.queryBuilder().where(ExamDao.Properties.Id.isNotNull(),
                ExamDao.Properties.SyncNeeded.eq(Boolean.TRUE)).list());
    }

    private Observable<String> syncExams(List<Exam> exams) {
        // A BehaviorSubject still hands the "" to a caller that subscribes after the syncs ended.
        BehaviorSubject<String> behaviorSubject = BehaviorSubject.create();
        Observable.from(exams)
                .concatMap(exam -> syncExam(exam.getLocalId()).toObservable()
                        .onErrorResumeNext(error -> Observable.empty()))
                .subscribe(exam -> FLog.d(getTag(), "exam synced"),
                        error -> behaviorSubject.onNext(""),
                        () -> behaviorSubject.onNext(""));
        return behaviorSubject.asObservable();
    }

    /**
     * Removes the exam and its answers; one the server has is recorded and its deletion sent.
     * Emits the remaining exams on the main thread.
     */
    public Observable<List<Exam>> deleteExam(Exam exam) {
        return Observable.fromCallable(() -> {
            if (exam.getId() != null) {
                DeletedExamsHelper.getInstance().addDeletedExam(exam);
                DeletedExamsHelper.getInstance().syncDeletedExams();
            }
            AnswerHelper.getInstance().removeExamAnswers(exam);
            dao.delete(exam);
            return getDataFromDataBase();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds an exam of filter.numberOfQuestion questions (at most the remote-config limit) from
     * the chosen topics, spread evenly over their subjects and then over each subject's topics; a
     * topic short of questions is made up from the others. Fails with EmptyExamException when no
     * question fits. Truncated tells that fewer questions than asked were found.
     */
    public Observable<CustomizedExamInfo> generateCustomExam(CustomExamFilter filter) {
        return currentUserOnIo().map(info -> {
            int requested = Math.min(filter.numberOfQuestion, getQuestionLimit());
            GenerateExamData data = spreadQuestions(info, filter.topics, requested);
            QuestionHelper questionHelper = QuestionHelper.getInstance();
            List<Long> questions = new ArrayList<>();
            for (Map.Entry<Long, Integer> topicCount : data.questionsCountToTopic.entrySet()) {
                questions.addAll(questionHelper.getQuestionNumbersForTopic(topicCount.getKey(), topicCount.getValue(),
                        filter.excludeOpe, filter.excludeAid));
            }
            for (Map.Entry<Long, Integer> topicCount : data.questionsCountToTopic.entrySet()) {
                int missing = requested - questions.size();
                if (missing <= 0) {
                    break;
                }
                for (Long number : questionHelper.getQuestionNumbersForTopic(topicCount.getKey(),
                        topicCount.getValue() + missing, filter.excludeOpe, filter.excludeAid)) {
                    if (questions.size() < requested && !questions.contains(number)) {
                        questions.add(number);
                    }
                }
            }
            if (questions.isEmpty()) {
                throw new EmptyExamException();
            }
            Collections.shuffle(questions);
            Exam exam = createExam(info, questions, filter.displayTimer, filter.examName, null, null);
            return new CustomizedExamInfo(exam.getLocalId(), questions.size() < filter.numberOfQuestion);
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> generateNcbeExam(long id, String name, Integer year, boolean showTimer) {
        return generateTypeExam(id, name, year, showTimer);
    }

    public Observable<String> generateRetakerExam(long id, String name, Integer year, boolean showTimer) {
        return generateTypeExam(id, name, year, showTimer);
    }

    /**
     * Builds an exam of every question of the question type, in question-number order; the exam
     * has no name of its own, its title comes from the type. Fails with
     * QuestionsNotLoadedException when none is stored. Emits the local id on the main thread.
     */
    private Observable<String> generateTypeExam(long typeId, String name, Integer year, boolean showTimer) {
        return currentUserOnIo().map(info -> {
            List<Long> questions = new ArrayList<>();
            for (Question question : QuestionHelper.getInstance().getQuestionsByType(typeId)) {
                questions.add(question.getQuestionNumber());
            }
            if (questions.isEmpty()) {
                throw new QuestionsNotLoadedException();
            }
            Collections.sort(questions);
            FLog.d(getTag(), "exam " + name + " with " + questions.size() + " questions");
            return createExam(info, questions, showTimer, null, year, typeId).getLocalId();
        }).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<UserInfo> currentUserOnIo() {
        return UserHelper.getInstance().getCurrentUserRx(true).toObservable()
                .observeOn(Schedulers.io())
                .map(info -> (UserInfo) info);
    }

    /**
     * Stores a new exam, not yet sent, starting at its first question.
     */
    private Exam createExam(UserInfo info, List<Long> questions, Boolean showTimer, String examName,
                            Integer examYear, Long questionTypeId) {
        Exam exam = GreenDaoInstanceHelper.getExamInstance(info, 0L, questions.size(), new Date(),
                TextUtils.join("*", questions), 1, false, showTimer, 0, examYear, examName, questionTypeId);
        exam.setModifiedDate(exam.getDateTaken());
        exam.setSyncNeeded(Boolean.TRUE);
        dao.insert(exam);
        return exam;
    }

    private int getQuestionLimit() {
        try {
            int limit = Integer.parseInt(RemoteConfigHelper.getInstance().getString("practice_exam_question_limit").trim());
            return limit > 0 ? limit : DEFAULT_QUESTION_LIMIT;
        } catch (NumberFormatException e) {
            return DEFAULT_QUESTION_LIMIT;
        }
    }

    /**
     * Groups the chosen topics by subject and spreads count over the subjects, then over each
     * subject's topics.
     */
    private GenerateExamData spreadQuestions(UserInfo info, Set<Topic> topics, int count) {
        Set<Long> topicIds = new HashSet<>();
        for (Topic topic : topics) {
            topicIds.add(topic.getId());
        }
        Map<Long, List<Long>> topicsToSubjects = new LinkedHashMap<>();
        for (Subject subject : LegalSubjectHelper.getInstance().getDataFromDataBase()) {
            List<Long> subjectTopics = new ArrayList<>();
            for (Topic topic : subject.getTopics()) {
                if (topicIds.contains(topic.getId())) {
                    subjectTopics.add(topic.getId());
                }
            }
            if (!subjectTopics.isEmpty()) {
                topicsToSubjects.put(subject.getId(), subjectTopics);
            }
        }
        Map<Long, Integer> countToSubject = spread(count, topicsToSubjects.keySet());
        Map<Long, Integer> countToTopic = new LinkedHashMap<>();
        for (Map.Entry<Long, List<Long>> subjectTopics : topicsToSubjects.entrySet()) {
            countToTopic.putAll(spread(countToSubject.get(subjectTopics.getKey()), subjectTopics.getValue()));
        }
        return new GenerateExamData(info, topicsToSubjects, countToSubject, countToTopic);
    }

    /**
     * Splits count over the keys as evenly as possible, the first keys taking the rest: 10 over
     * three keys gives 4, 3, 3.
     */
    private static Map<Long, Integer> spread(int count, Collection<Long> keys) {
        Map<Long, Integer> result = new LinkedHashMap<>();
        int index = 0;
        for (Long key : keys) {
            result.put(key, count / keys.size() + (index++ < count % keys.size() ? 1 : 0));
        }
        return result;
    }

    /**
     * The exam's question numbers in exam order, or null when the exam is not stored.
     */
    public List<Long> getExamQuestionNumbers(String examId) {
        Exam exam = getDataById(examId);
        if (exam == null) {
            return null;
        }
        List<Long> questions = new ArrayList<>();
        if (exam.getQuestions() != null) {
            for (String part : exam.getQuestions().split("\\*")) {
                if (!part.equals("")) {
                    questions.add(Long.parseLong(part));
                }
            }
        }
        return questions;
    }

    /**
     * Same statistics as AssignmentHelper.getAssignmentAccuracyObservable, over the exam's
     * answers. The exam must be stored locally.
     */
    public Observable<ExamAccuracy> getExamAccuracyObservable(String examId) {
        return Observable.create(subscriber -> {
            List<Long> questions = getExamQuestionNumbers(examId);
            Exam exam = getDataById(examId);
            QuestionHelper qh = QuestionHelper.getInstance();
            AnswerHelper ah = AnswerHelper.getInstance();
            ExamAccuracy accuracy = new ExamAccuracy();
            accuracy.examId = examId;
            accuracy.totalQuestions = questions.size();
            accuracy.timeTakenInMs = exam.getTimeTakenInMs() == null ? 0 : exam.getTimeTakenInMs();
            for (Long questionNumber : questions) {
                Question q = qh.getQuestionByNumber(questionNumber);
                if (q != null) {
                    Long localParentSubjectId = q.getLegalSubject();
                    Long localParentTopicId = q.getLegalTopic();
                    accuracy.subjectTotal.increment(localParentSubjectId);
                    accuracy.topicTotal.increment(localParentTopicId);
                    Answer answer = ah.getAnswerOnExamQuestion(exam, questionNumber);
                    if (answer != null) {
                        int position = questions.indexOf(questionNumber) + 1;
                        if (!"x".equals(answer.getAnswer1())) {
                            accuracy.answeredQuestions += 1;
                            if (answer.getCorrect() != null && answer.getCorrect() > 0) {
                                accuracy.correctAnswered += 1;
                                accuracy.subjectCorrect.increment(localParentSubjectId);
                                accuracy.topicCorrect.increment(localParentTopicId);
                                accuracy.questionsCorrectAnswered.add(position);
                            } else {
                                accuracy.questionsIncorrectAnswered.add(position);
                            }
                        } else {
                            accuracy.questionsUnanswered.add(position);
                        }
                    }
                }
            }
            subscriber.onNext(accuracy);
            subscriber.onCompleted();
        });
    }

    /**
     * Counts the answers whose exam is stored and completed.
     */
    public int getCountAnswers(List<Answer> listAnswers) {
        int count = 0;
        for (Answer answer : listAnswers) {
            if (dao.queryBuilder().where(ExamDao.Properties.Completed.eq(Boolean.TRUE),
                    ExamDao.Properties.Id.eq(answer.getTestID())).buildCount().count() > 0) {
                count++;
            }
        }
        return count;
    }

    public void onLogout() {
        dao.deleteAll();
    }
}
