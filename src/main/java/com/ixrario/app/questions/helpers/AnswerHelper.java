/*
 * Keeps the local greenDAO table of answers in step with the server and derives performance
 * figures from that table. New answers are written locally first and then sent through network
 * requests or a bulk sync call. Server replies are written back over the rows, which are keyed by
 * the client-side local id. Reads select answers by exam (server id, else local id), by
 * assignment, or by answer-date range. Several methods build raw SQL over ANSWER joined with
 * ASSIGNMENT, EXAM, TOPIC, SUBJECT and QUESTION to produce per-topic, per-subject, per-time-bucket
 * and over-time accuracy, and whole-table replacement and batch updates are queued on the
 * inherited dispatch queue.
 */
package com.ixrario.app.questions.helpers;

import android.database.Cursor;

import com.ixrario.app.assignments.helpers.AssignmentHelper;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.AnswerDao;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.DaoSession;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DateFormatHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.models.UserInfo;
import com.ixrario.app.common.network.IxraRioApiHelper;
import com.ixrario.app.common.utils.GreenDaoInstanceHelper;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.helpers.UserExamsHelper;
import com.ixrario.app.main.dto.QuestionPerformanceDto;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.requests.GetAnswersRequest;
import com.ixrario.app.performance.models.QuestionsAccuracy;
import com.ixrario.app.questions.dto.AnswerStatisticDto;
import com.ixrario.app.questions.dto.PerformanceForQuestion;
import com.ixrario.app.questions.dto.TimingForQuestion;
import com.ixrario.app.questions.models.PerformanceOverTime;
import com.ixrario.app.questions.requests.GetPerformanceForQuestion;
import com.ixrario.app.questions.requests.GetStudentResponsesForQuestionRequest;
import com.ixrario.app.questions.requests.GetTimingForQuestion;
import com.ixrario.app.questions.requests.PostAnswerRequest;
import com.ixrario.app.questions.requests.UpdateAnswerRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import rx.Observable;
import rx.Single;
import rx.subjects.BehaviorSubject;

/**
 * The key type is String because rows are keyed by the client-side local id, as the
 * getDataById(answer.getLocalId()) calls below show.
 */
public class AnswerHelper extends BaseDataHelper<Answer, String> {

    /**
     * Shared instance, built lazily by getInstance; the private constructor leaves getInstance as
     * the only way to obtain one.
     */
    private static AnswerHelper instance;

    /**
     * Returns the shared helper, creating it on the first call and returning the same object
     * afterwards.
     */
    public static AnswerHelper getInstance() {
        if (instance == null) {
            instance = new AnswerHelper();
        }
        return instance;
    }

    /**
     * Indexes answers by question number for quick lookup. Answers with a null question number are
     * skipped. When two answers share a number, the one later in the list wins, so [first answer
     * to 5, second answer to 5] maps 5 to the second. A null or empty list yields a new empty map
     * rather than null, so callers can use the result directly.
     */
    public static Map<Long, Answer> answerListToMapByQuestionId(List<Answer> answers) {
        if (answers != null && !answers.isEmpty()) {
            Map<Long, Answer> map = new HashMap<>();
            for (Answer answer : answers) {
                if (answer.getQuestionNumber() != null) {
                    map.put(answer.getQuestionNumber(), answer);
                }
            }
            return map;
        } else {
            return new HashMap<>();
        }
    }

    private AnswerHelper() {
        // Binds the inherited dao to the application-wide answer table from DbHelper; every query
        // in this helper runs against that table.
        super(DbHelper.getInstance(Application.getInstance()).answerDao);
    }

    @Override
    public String getTag() {
        // Tag used for the log lines of this helper.
        return "AnswerHelper";
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            // The check runs inside the queued task, so it sees the table as it is when the task
            // runs, not when the method was called.
            if (isDataSynced()) {
                isLoading = true;
                Utils.addRequest(new GetAnswersRequest(answers -> {
                    // If the user has logged out by the time the reply arrives, the answers are
                    // still passed to loadingData but are not written to the table, and the case
                    // is reported as an exception.
                    if (IxrarioAccount.isLogged(Application.getInstance(), false)) {
                        getDispatchQueue().postRunnable(() -> {
                            FLog.d(getTag(), "response answers success ");
                            // The whole table is cleared before the server copy is inserted, so
                            // rows the server no longer returns also disappear locally.
                            dao.deleteAll();
                            dao.insertOrReplaceInTx(answers);
                            isLoading = false;
                            loadingData.onNext(answers);
                        });
                    } else {
                        FLog.logException(new Exception("syncing answers while logout"));
                        isLoading = false;
                        loadingData.onNext(answers);
                    }
                }, error -> {
                    FLog.e(getTag(), "occurred error : " + error.getMessage());
                    isLoading = false;
                    // The error path emits an empty array, so subscribers waiting on loadingData
                    // still get a value.
                    loadingData.onNext(new Answer[0]);
                }));
            }
        });
    }

    /**
     * True when no row lacks a server Id; those rows are the kind postLocalAnswers selects for
     * sending. The count is done in SQL instead of loading the rows.
     */
    private boolean isDataSynced() {
        return dao.queryBuilder()
                .where(AnswerDao.Properties.Id.isNull())
                .buildCount()
                .count() == 0L;
    }

    /**
     * Sends free-practice answers that have no server Id (no local test id and no assignment)
     * through syncAnswers; exam and assignment answers are left out here. The returned subject
     * emits an empty string once the work ends, whether it succeeded, failed or had nothing to
     * send, and it never completes. Being a BehaviorSubject, it also hands that value to
     * subscribers that arrive after the emission.
     */
    public Observable<String> postLocalAnswers() {
        BehaviorSubject<String> behaviorSubject = BehaviorSubject.create();
        List<Answer> answers = dao.queryBuilder()
                .where(AnswerDao.Properties.Id.isNull(),
                        AnswerDao.Properties.LocalTestId.isNull(),
                        AnswerDao.Properties.AssignmentID.isNull())
                .build().list();
        List<Answer> data = new ArrayList<>(answers);
        if (data.size() > 0) {
            // The sync error is only logged and turned into the same empty-string signal, so
            // callers cannot tell success from failure.
            syncAnswers(data).subscribe(o -> {
                behaviorSubject.onNext("");
            }, error -> {
                FLog.e(getTag(), "error occurred while syncing answers" + error.toString());
                behaviorSubject.onNext("");
            });
        } else {
            behaviorSubject.onNext("");
        }
        return behaviorSubject.asObservable();
    }

    /**
     * Loads all answers of an exam as a Single. An exam with a server id is matched on TestID,
     * otherwise on LocalTestId, so rows stored only under the local id are not returned once the
     * exam has a server id. A null exam yields an empty list without touching the database.
     */
    public Single<List<Answer>> fetchExamAnswersRx(Exam exam) {
        if (exam == null) {
            return Single.just(new ArrayList<>());
        }

        QueryBuilder<Answer> queryBuilder = dao.queryBuilder();
        if (exam.getId() != null) {
            queryBuilder.where(AnswerDao.Properties.TestID.eq(exam.getId()));
        } else {
            queryBuilder.where(AnswerDao.Properties.LocalTestId.eq(exam.getLocalId()));
        }
        // The rx query runs when the Single is subscribed, not when this method returns.
        return queryBuilder.rx().list().toSingle();
    }

    /**
     * Blocking twin of fetchExamAnswersRx with the same id choice; the query runs on the calling
     * thread.
     */
    public List<Answer> fetchExamAnswers(Exam exam) {
        if (exam == null) {
            return new ArrayList<>();
        }

        QueryBuilder<Answer> queryBuilder = dao.queryBuilder();
        if (exam.getId() != null) {
            queryBuilder.where(AnswerDao.Properties.TestID.eq(exam.getId()));
        } else {
            queryBuilder.where(AnswerDao.Properties.LocalTestId.eq(exam.getLocalId()));
        }
        return queryBuilder.list();
    }

    /**
     * Answers belonging to one assignment, as a Single; a null id gives an empty list without a
     * query.
     */
    public Single<List<Answer>> fetchAssignmentAnswersRx(Long assignmentId) {
        if (assignmentId == null) {
            return Single.just(new ArrayList<>());
        }

        QueryBuilder<Answer> queryBuilder = dao.queryBuilder();
        queryBuilder.where(AnswerDao.Properties.AssignmentID.eq(assignmentId));
        return queryBuilder.rx().list().toSingle();
    }

    /**
     * Blocking version of fetchAssignmentAnswersRx, run on the calling thread.
     */
    public List<Answer> fetchAssignmentAnswers(Long assignmentId) {
        if (assignmentId == null) {
            return new ArrayList<>();
        }

        QueryBuilder<Answer> queryBuilder = dao.queryBuilder();
        queryBuilder.where(AnswerDao.Properties.AssignmentID.eq(assignmentId));
        return queryBuilder.list();
    }

    /**
     * Deletes an exam's answers, choosing TestID or LocalTestId the same way the fetch methods do.
     * A null exam does nothing.
     */
    public void removeExamAnswers(Exam exam) {
        if (exam != null) {
            WhereCondition conditionExam = exam.getId() != null ?
                    AnswerDao.Properties.TestID.eq(exam.getId()) :
                    AnswerDao.Properties.LocalTestId.eq(exam.getLocalId());

            // The bulk delete leaves already loaded Answer objects in greenDAO's identity scope.
            // Clearing the DaoSession afterwards stops them from being served from the cache after
            // their rows are gone. The clear drops every cached entity of the session, not only
            // answers.
            dao.queryBuilder()
                    .where(conditionExam)
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            AbstractDaoSession session = dao.getSession();
            if (session instanceof DaoSession) {
                ((DaoSession) session).clear();
            }
        }
    }

    /**
     * Same delete-then-clear sequence, keyed by assignment id. A null assignment, or one without
     * an id, is logged as a warning and nothing is deleted.
     */
    public void removeAssignmentAnswers(Assignment assignment) {
        Long assignmentId = assignment != null ? assignment.getAssignmentId() : null;
        if (assignmentId == null) {
            FLog.w(getTag(), "No assignment to delete");
            return;
        }

        dao.queryBuilder()
                .where(AnswerDao.Properties.AssignmentID.eq(assignmentId))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        AbstractDaoSession session = dao.getSession();
        if (session instanceof DaoSession) {
            ((DaoSession) session).clear();
        }
    }

    /**
     * Creates an answer with a fresh random local id, stores it, then posts it to the server. On
     * success the row is overwritten with the server reply; on failure the local row stays as
     * created. In both cases the subscriber receives the local id once, and the observable never
     * completes. If creating the answer fails, the error is only logged and the subscriber
     * receives nothing. Each subscription repeats the whole sequence with a new id.
     */
    public Observable<String> insertAnswer(Long questionId, String answerString, Long answerTimeSec) {
        return Observable.create(subscriber -> {
            GreenDaoInstanceHelper.createAnswerForQuestion(questionId,
                    UUID.randomUUID().toString(), answerString, answerTimeSec)
                    .subscribe(answer -> {
                        // Inserted before the request, so the answer is kept locally even when
                        // posting fails.
                        dao.insert(answer);
                        Utils.addRequest(new PostAnswerRequest(postAnswerResponse -> {
                            dao.update(postAnswerResponse);
                            FLog.d(getTag(), "answer request successful");
                            subscriber.onNext(answer.getLocalId());
                        }, error -> {
                            FLog.e("Can not insert answer to server");
                            subscriber.onNext(answer.getLocalId());
                        }, answer));
                    }, error -> FLog.e(getTag(), error.toString()));
        });
    }

    /**
     * Stores the answer locally without any request; it uses a plain insert, not the
     * insert-or-replace of insertOrUpdateAnswersLocal.
     */
    public void saveAnswer(Answer answer) {
        dao.insert(answer);
    }

    /**
     * Builds an answer with a random local id and sets its assignment id; nothing is stored or
     * sent here.
     */
    public Single<Answer> createAnswer(Long questionId, String answerString, Long answerTimeSec, Long assignmentId) {
        return GreenDaoInstanceHelper
                .createAnswerForQuestion(questionId, UUID.randomUUID().toString(), answerString, answerTimeSec)
                .map(answer -> {
                    answer.setAssignmentID(assignmentId);
                    return answer;
                });
    }

    /**
     * Writes the answers locally first, then sends them in one sync call and stores the server's
     * versions, so the answers stay in the table even if the sync fails. For a null or empty list
     * the first step yields null, and syncAnswers then also returns null without a request.
     */
    public Single<List<Answer>> insertAnswerList(List<Answer> answers) {
        return insertOrUpdateAnswersLocal(answers)
                .flatMap(this::syncAnswers);
    }

    /**
     * Insert-or-replace of all answers in one transaction, emitting the stored list. A null or
     * empty input, and an empty result, both give a Single of null rather than an empty list, so
     * callers must check for null.
     */
    public Single<List<Answer>> insertOrUpdateAnswersLocal(List<Answer> answers) {
        if (answers != null && !answers.isEmpty()) {
            return dao.rx().insertOrReplaceInTx(answers)
                    .map(answerList -> {
                        List<Answer> answers1 = new ArrayList<>();
                        if (answerList != null) {
                            for (Answer answer : answerList) {
                                answers1.add(answer);
                            }
                        }
                        return answers1.size() > 0 ? answers1 : null;
                    })
                    .toSingle();
        } else {
            return Single.just(null);
        }
    }

    /**
     * Sends the answers in one bulk request, then writes the answers from the response over the
     * local rows through insertOrUpdateAnswersLocal. Null or empty input returns a Single of null
     * without a request. Errors are logged and still passed on to the subscriber.
     */
    public Single<List<Answer>> syncAnswers(List<Answer> answers) {
        if (answers == null || answers.size() == 0) {
            return Single.just(null);
        } else {
            return IxraRioApiHelper.syncAnswers(answers)
                    .flatMap(syncAnswersResponse -> this.insertOrUpdateAnswersLocal(syncAnswersResponse.answers))
                    .doOnSuccess(answerResults -> FLog.d(getTag(), "Answers synced"))
                    .doOnError(error -> FLog.e(getTag(), "error occurred while syncing answers " + error.getMessage()));
        }
    }

    /**
     * Sends the stored copy of the answer, looked up by local id, rather than the object passed
     * in; only the argument's local id is read. A missing stored copy is reported as an exception
     * and no request is made. A failed request is only logged, and the local row keeps its earlier
     * contents.
     */
    public void updateAnswer(Answer answer) {
        String answerLocalId = answer.getLocalId();
        Answer oldAnswer = getDataById(answerLocalId);
        if (oldAnswer != null) {
            Utils.addRequest(new UpdateAnswerRequest(response -> {
                // The reply gets the stored local id before saving, because dao.update matches
                // rows on that key.
                response.setLocalId(oldAnswer.getLocalId());
                FLog.d(getTag(), "Answer update localId: " + oldAnswer.getLocalId() + " id: " + response.getId());
                dao.update(response);
            }, error -> FLog.e(getTag(), "answer update error occurred: "
                    + error.getMessage() + " Answer localId: " + oldAnswer.getLocalId()), oldAnswer));
        } else {
            FLog.logException(new NullPointerException("answer is null on update" + answerLocalId));
        }
    }

    /**
     * Reloads the answer by local id and saves only the flag change through the entity's own
     * update. The answer must already exist in the table when this is called.
     */
    public void updateAnswerFlagLocal(Answer answer, boolean markedFlag) {
        Answer updateAnswer = getDataById(answer.getLocalId());
        updateAnswer.setFlagged(markedFlag);
        updateAnswer.update();
    }

    public void updateAnswersLocal(List<Answer> answersForUpdate) {
        // Batch update in one transaction, queued on the dispatch queue, so the method returns
        // before the write happens. The list is read when the task runs, so the caller should
        // leave it unchanged until then.
        getDispatchQueue().postRunnable(() -> dao.updateInTx(answersForUpdate));
    }

    /**
     * Waits for the current user, then requests this question's performance, passing the user's
     * isBabyCurrentSession flag. The single reply is emitted and the stream completes; a failed
     * request reaches the subscriber as onError. Each subscription sends a new request.
     */
    public Observable<PerformanceForQuestion> getQuestionPerformance(Long questionId) {
        return UserHelper.getInstance().getCurrentUserRx(true).toObservable()
                .flatMap(userInfo -> Observable.create(subscriber ->
                        Utils.addRequest(new GetPerformanceForQuestion(response -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, error -> {
                            subscriber.onError(error);
                            FLog.e("error while getting question performance " + error.getMessage());
                        }, questionId, userInfo.isBabyCurrentSession()))));
    }

    /**
     * Same flow as getQuestionPerformance, returning the timing data for the question.
     */
    public Observable<TimingForQuestion> getTimingForQuestion(Long questionId) {
        return UserHelper.getInstance().getCurrentUserRx(true).toObservable()
                .flatMap(userInfo -> Observable.create(subscriber ->
                        Utils.addRequest(new GetTimingForQuestion(response -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, error -> {
                            subscriber.onError(error);
                            FLog.e("error while getting question timing " + error.getMessage());
                        }, questionId, userInfo.isBabyCurrentSession()))));
    }

    /**
     * Same flow again, returning the array of answer statistics from the student-responses request
     * for the question.
     */
    public Observable<AnswerStatisticDto[]> getAnswersStatistic(Long questionId) {
        return UserHelper.getInstance().getCurrentUserRx(true).toObservable()
                .flatMap(userInfo -> Observable.create(subscriber ->
                        Utils.addRequest(new GetStudentResponsesForQuestionRequest(response -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, error -> {
                            FLog.e("error while getting answer statistics " + error.getMessage());
                            subscriber.onError(error);
                        }, questionId, userInfo.isBabyCurrentSession()))));
    }

    /**
     * Returns the newest answer to one question within an assignment, with rows ordered by
     * AnswerDate descending. Several matches are reported as an exception, and the newest is still
     * returned. A null assignment id, or no match, reports a NullPointerException and returns
     * null.
     */
    public Answer getAnswerOnAssignmentQuestion(final Long assignmentId, Long questionNumber) {
        if (assignmentId != null) {
            List<Answer> answers = dao.queryBuilder()
                    .where(AnswerDao.Properties.AssignmentID.eq(assignmentId),
                            AnswerDao.Properties.QuestionNumber.eq(questionNumber))
                    .orderDesc(AnswerDao.Properties.AnswerDate)
                    .build().list();
            if (!answers.isEmpty()) {
                if (answers.size() > 1) {
                    FLog.e(getTag(), "Chosen answer id: " + answers.get(0).getId());
                    FLog.e("answers number: " + answers.size());
                    String message = String.format(Locale.US, "Several answers in assignment: %d for question number %d",
                            assignmentId, questionNumber);
                    FLog.logException(new Exception(message));
                }
                return answers.get(0);
            }
        }
        String message = String.format(Locale.US, "not found such answer in assignment: %d for question number %d",
                assignmentId, questionNumber);
        FLog.logException(new NullPointerException(message));
        return null;
    }

    /**
     * Returns the newest answer to one question within an exam. For example, if an answer was
     * saved under the exam's local id and the exam later got server id 42, the TestID search for
     * 42 returns nothing and the LocalTestId search finds it. Duplicates and misses are reported
     * as in getAnswerOnAssignmentQuestion. A null exam returns null without any report.
     */
    public Answer getAnswerOnExamQuestion(final Exam exam, Long questionNumber) {
        if (exam == null) {
            return null;
        }
        List<Answer> answers;
        // An exam without a server id can only have answers under its local id, so only that
        // search is run.
        if (exam.getId() == null) {
            answers = getAnswerByLocalTestId(exam, questionNumber);
        } else {
            // fall back to the local test id for answers given before the exam was synced
            answers = getAnswerByTestId(exam, questionNumber);
            if (answers.isEmpty()) {
                answers = getAnswerByLocalTestId(exam, questionNumber);
            }
        }
        if (!answers.isEmpty()) {
            if (answers.size() > 1) {
                FLog.e(getTag(), "Chosen answer id: " + answers.get(0).getId());
                FLog.e("answers number: " + answers.size());
                String message = String.format("Several answers in test: %d for question number %d",
                        exam.getId(), questionNumber);
                FLog.logException(new Exception(message));
            }
            return answers.get(0);
        } else {
            String message = String.format("not found such answer in test: %d for question number %d",
                    exam.getId(), questionNumber);
            FLog.logException(new NullPointerException(message));
        }
        return null;
    }

    /**
     * Answers to one question of an exam matched on the exam's local id, newest first.
     */
    private List<Answer> getAnswerByLocalTestId(final Exam exam, Long questionNumber) {
        return dao.queryBuilder()
                .where(AnswerDao.Properties.LocalTestId.eq(exam.getLocalId()),
                        AnswerDao.Properties.QuestionNumber.eq(questionNumber))
                .orderDesc(AnswerDao.Properties.AnswerDate)
                .build().list();
    }

    /**
     * Answers to one question of an exam matched on the exam's server id, newest first.
     */
    private List<Answer> getAnswerByTestId(final Exam exam, Long questionNumber) {
        return dao.queryBuilder()
                .where(AnswerDao.Properties.TestID.eq(exam.getId()),
                        AnswerDao.Properties.QuestionNumber.eq(questionNumber))
                .orderDesc(AnswerDao.Properties.AnswerDate)
                .build().list();
    }

    /**
     * Correct answers in the range, counted through the same three-way split as
     * getAnswersCountByTimeRange.
     */
    private int getCorrectAnswerCountByTimeRange(Date start, Date end) {
        return getAnswersCountByTimeRange(start, end, true);
    }

    /**
     * Counts answers dated between start and end, optionally only the correct ones, in three
     * disjoint groups. Exam answers have a TestID and no assignment, assignment answers have an
     * assignment and no TestID, and free answers have neither. A row with both ids set is in no
     * group and is not counted.
     */
    private int getAnswersCountByTimeRange(Date start, Date end, boolean needToBeCorrect) {
        QueryBuilder queryBuilder = dao.queryBuilder();
        QueryBuilder examQuerybuilder = queryBuilder
                .where(AnswerDao.Properties.AnswerDate.between(start, end),
                        AnswerDao.Properties.TestID.isNotNull(),
                        AnswerDao.Properties.AssignmentID.isNull());

        if (needToBeCorrect) {
            // The Correct = 1 filter is added only for the correct-only count.
            examQuerybuilder.where(AnswerDao.Properties.Correct.eq(1));
        }

        // where() adds conditions to a builder and returns that same builder, so each group takes
        // a fresh one; reusing the exam builder would AND its conditions onto this group.
        queryBuilder = dao.queryBuilder();
        WhereCondition assignmentNotNullCondition = AnswerDao.Properties.AssignmentID.isNotNull();
        QueryBuilder assignmentQueryBuilder = queryBuilder
                .where(AnswerDao.Properties.AnswerDate.between(start, end),
                        AnswerDao.Properties.TestID.isNull(),
                        assignmentNotNullCondition);

        if (needToBeCorrect) {
            assignmentQueryBuilder.where(AnswerDao.Properties.Correct.eq(1));
        }

        queryBuilder = dao.queryBuilder();
        QueryBuilder freeQbuilder = queryBuilder
                .where(AnswerDao.Properties.AnswerDate.between(start, end),
                        AnswerDao.Properties.TestID.isNull(),
                        AnswerDao.Properties.AssignmentID.isNull());
        if (needToBeCorrect) {
            freeQbuilder.where(AnswerDao.Properties.Correct.eq(1));
        }

        // Rows are loaded rather than counted in SQL because the exam and assignment lists are
        // passed to other helpers.
        List<Answer> freeAnswers = freeQbuilder.build().list();
        List<Answer> examAnswers = examQuerybuilder.build().list();
        List<Answer> assignmentAnswers = assignmentQueryBuilder.build().list();

        // Free answers count one each, while UserExamsHelper and AssignmentHelper decide how the
        // exam and assignment lists are counted.
        return freeAnswers.size() + UserExamsHelper.getInstance().getCountAnswers(examAnswers) +
                AssignmentHelper.getInstance().getCountAnswers(assignmentAnswers);
    }

    /**
     * Fills a QuestionPerformanceDto with the total answers and percent correct for the given
     * range, and the same two figures for today. The percent is correct / total * 100 as a float,
     * so 6 correct of 8 gives 75.0, and a zero total gives 0. If either date is null, nothing is
     * filled in, not even the daily figures, and the DTO keeps its defaults.
     */
    public QuestionPerformanceDto getUserAccuracy(Date startDate, Date endDate) {

        QuestionPerformanceDto questionPerformance = new QuestionPerformanceDto();

        if (startDate != null && endDate != null) {
            questionPerformance.setTotalQuestions(getAnswersCountByTimeRange(startDate, endDate, false));

            // calculate total average correct answer need division by 0 checking
            if (questionPerformance.getTotalQuestions() != 0) {
                // The float cast comes before the division; with integer division 6 / 8 would give
                // 0 and the percent would be lost.
                questionPerformance.setAverage(
                        (float) getCorrectAnswerCountByTimeRange(startDate, endDate) /
                                questionPerformance.getTotalQuestions() * 100);
            } else {
                questionPerformance.setAverage(0.0f);
            }

            // set daily values
            Date startToday = DateFormatHelper.getTodayDate();
            // Today's window runs from today's date to tomorrow's as DateFormatHelper returns
            // them, counted with the same split as the range figures.
            Date endToday = DateFormatHelper.getTomorrowDate();

            // calculate daily average correct answer need division by 0 checking
            questionPerformance.setDailyTotalQuestions(getAnswersCountByTimeRange(startToday, endToday, false));
            if (questionPerformance.getDailyTotalQuestions() != 0) {
                questionPerformance.setDailyAverage(
                        (float) getCorrectAnswerCountByTimeRange(startToday, endToday) /
                                questionPerformance.getDailyTotalQuestions() * 100);
            } else {
                questionPerformance.setDailyAverage(0.0f);
            }
        }
        return questionPerformance;
    }

    /**
     * Builds per-topic correct and total answer counts in one raw query, keyed by topic id.
     * Missing bounds fall back to the current user's performance period; if those are still
     * missing, both bounds become the current time, so only answers dated at exactly that
     * millisecond would match. Counted answers must be free practice, belong to a completed exam,
     * or belong to an assignment that is completed or is time-limited with MODE 1. A time-limited
     * assignment counts when its time taken reached the limit, or when some time was taken and its
     * end date has passed.
     */
    public Observable<Map<Long, QuestionsAccuracy>> getTopicAccuracyObservable(
            Date periodStart, Date periodEnd) {

        return Observable.create(subscriber -> {
            Date start = periodStart;
            Date end = periodEnd;

            if (start == null || end == null) {
                UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
                if (currentUser != null) {
                    start = currentUser.getPerformanceStartDate();
                    end = currentUser.getPerformanceEndDate();
                }
            }

            // One timestamp is taken and reused for the assignment end-date check and the fallback
            // bounds.
            Date currentDate = new Date();

            // The correct count is a correlated subquery per topic. The total comes from a LEFT
            // JOIN of the filtered answers onto TOPIC, so every topic appears, and a topic without
            // answers gets 0 because count ignores the null-joined rows. Dates are inlined as
            // epoch milliseconds, the form in which greenDAO stores Date columns.
            String query = "SELECT TOPIC._id AS top, "

                    // get correct answers
                    + "(SELECT count(ANSWER.LOCAL_ID) FROM ANSWER"
                    + " LEFT JOIN ASSIGNMENT ON ANSWER.ASSIGNMENT_ID = ASSIGNMENT.ASSIGNMENT_ID"
                    + " LEFT JOIN EXAM ON ANSWER.TEST_ID = EXAM.ID"
                    + " WHERE (ASSIGNMENT.COMPLETED = 1 OR "
                    + "(ASSIGNMENT.TIME_LIMIT > 0 AND ASSIGNMENT.MODE = 1 AND "
                    + "((ASSIGNMENT.TIME_TAKEN > 0 AND ASSIGNMENT.END_DATE < " + currentDate.getTime() + " ) OR "
                    + "ASSIGNMENT.TIME_TAKEN >= ASSIGNMENT.TIME_LIMIT)) OR EXAM.COMPLETED = 1 OR "
                    + "(ANSWER.TEST_ID IS NULL AND ANSWER.ASSIGNMENT_ID IS NULL)) AND "
                    + "LEGAL_TOPIC = TOPIC._id AND CORRECT = 1 AND ANSWER.ANSWER_DATE"
                    + " BETWEEN " + (start != null ? start.getTime() : currentDate.getTime())
                    + " AND " + (end != null ? end.getTime() : currentDate.getTime()) + ") AS corAnsw, "
                    // get correct answers above

                    // get total answers
                    + "count(ANSWER.LOCAL_ID) AS allAnsw FROM TOPIC LEFT JOIN "
                    + "(SELECT * FROM ANSWER"
                    + " LEFT JOIN ASSIGNMENT ON ANSWER.ASSIGNMENT_ID = ASSIGNMENT.ASSIGNMENT_ID"
                    + " LEFT JOIN EXAM ON ANSWER.TEST_ID = EXAM.ID"
                    + " WHERE (ASSIGNMENT.COMPLETED = 1 OR "
                    + "(ASSIGNMENT.TIME_LIMIT > 0 AND ASSIGNMENT.MODE = 1 AND "
                    + "((ASSIGNMENT.TIME_TAKEN > 0 AND ASSIGNMENT.END_DATE < " + new Date().getTime() + ") OR "
                    + "ASSIGNMENT.TIME_TAKEN >= ASSIGNMENT.TIME_LIMIT)) OR EXAM.COMPLETED = 1 OR "
                    + "(ANSWER.TEST_ID IS NULL AND ANSWER.ASSIGNMENT_ID IS NULL)) AND ANSWER.ANSWER_DATE"
                    + " BETWEEN " + (start != null ? start.getTime() : currentDate.getTime())
                    + " AND " + (end != null ? end.getTime() : currentDate.getTime()) + ") AS ANSWER"
                    + " ON TOPIC._id = ANSWER.LEGAL_TOPIC GROUP BY TOPIC._id";

            // The query runs on the thread that subscribes, since Observable.create does no thread
            // switching.
            Cursor cursor = dao.getDatabase().rawQuery(query, null);
            Map<Long, QuestionsAccuracy> map = new HashMap<>();
            // Column positions are looked up once by their aliases before iterating.
            int columnIndexId = cursor.getColumnIndex("top");
            int columnIndexAll = cursor.getColumnIndex("allAnsw");
            int columnIndexCor = cursor.getColumnIndex("corAnsw");
            while (cursor.moveToNext()) {
                // QuestionsAccuracy takes the correct count first, then the total.
                map.put(cursor.getLong(columnIndexId),
                        new QuestionsAccuracy(
                                cursor.getLong(columnIndexCor),
                                cursor.getLong(columnIndexAll)));
            }
            cursor.close();
            subscriber.onNext(map);
            subscriber.onCompleted();
        });
    }

    /**
     * Splits startDate..endDate into chart buckets and emits, in order, one PerformanceOverTime
     * per bucket with its percent correct. The bucket size depends on the span: hours up to 1 day,
     * days up to 60, months up to 1300, years beyond that. Each bucket runs
     * getAnswersCountByTimeRange and, when there are answers, the correct count too, so long daily
     * ranges mean many queries. Work begins when initIfEmptyObservable emits, and a null date
     * yields an empty list.
     */
    public Observable<List<PerformanceOverTime>> getAccuracyList(Date startDate, Date endDate) {

        return Observable.create(subscriber -> {
            initIfEmptyObservable().subscribe(e -> {
                List<PerformanceOverTime> list = new ArrayList<>();

                if (startDate != null && endDate != null) {
                    // The day count from Utils.getDateDiff selects the bucket size in the branches
                    // below.
                    long daysBetween = Utils.getDateDiff(startDate, endDate, TimeUnit.DAYS);
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();
                    startCalendar.setTime(startDate);
                    // chart ranges are computed in UTC
                    startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    endCalendar.setTime(startDate);

                    // Hourly example: 10:00 to 13:30 gives the buckets 10–11, 11–12, 12–13 and
                    // 13–13:30, each labeled by its start. The last end is clamped to endDate, and
                    // the do-while always produces at least one bucket.
                    if (daysBetween <= 1) {
                        // up to 1 day divide by hours
                        int incrementInHours = 1;
                        do {
                            endCalendar.add(Calendar.HOUR, incrementInHours);
                            if (endCalendar.getTime().after(endDate)) {
                                endCalendar.setTime(endDate);
                            }
                            int countAllQuestion = getAnswersCountByTimeRange(
                                    startCalendar.getTime(), endCalendar.getTime(), false);

                            // Stays 0 for a bucket without answers, avoiding a division by zero.
                            float accuracy = 0.0f;

                            if (countAllQuestion != 0) {
                                accuracy = ((float) getCorrectAnswerCountByTimeRange(
                                        startCalendar.getTime(), endCalendar.getTime()) /
                                        countAllQuestion) * 100;
                            }

                            String dateHour = DateFormatHelper.formatHourChartLabel(startCalendar.getTime());
                            list.add(new PerformanceOverTime(dateHour, accuracy));

                            // Each next bucket begins where the previous one ended, so the buckets
                            // touch without gaps.
                            startCalendar.setTime(endCalendar.getTime());

                        } while (endCalendar.getTime().before(endDate));
                    } else if (daysBetween <= 60) {
                        // up to 60 days divide by days
                        // start from first day and go to enddate by adding 1 day every time.
                        int incrementInDays = 1;
                        // Daily branch: start and end are both set to the UTC day after startDate,
                        // with hour, minute and second zeroed, and the loop moves end one more day
                        // before each count. For example, startDate 3 May 15:00 UTC gives a first
                        // bucket of 4 May to 5 May, labeled by its start.
                        startCalendar.setTime(startDate);
                        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        startCalendar.set(Calendar.MINUTE, 0);
                        startCalendar.set(Calendar.SECOND, 0);
                        startCalendar.add(Calendar.DAY_OF_YEAR, incrementInDays);

                        endCalendar.setTime(startDate);
                        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        endCalendar.set(Calendar.MINUTE, 0);
                        endCalendar.set(Calendar.SECOND, 0);
                        endCalendar.add(Calendar.DAY_OF_YEAR, incrementInDays);

                        do {
                            endCalendar.add(Calendar.DAY_OF_YEAR, incrementInDays);
                            // Also covers the first pass: when the day after startDate already
                            // lies past endDate, no bucket is added. The daily end is not clamped,
                            // so the last bucket may reach past endDate.
                            if (startCalendar.getTime().after(endDate)) {
                                break;
                            }
                            int countAllQuestion = getAnswersCountByTimeRange(
                                    startCalendar.getTime(), endCalendar.getTime(), false);

                            float accuracy = 0.0f;

                            if (countAllQuestion != 0) {
                                accuracy = ((float) getCorrectAnswerCountByTimeRange(
                                        startCalendar.getTime(), endCalendar.getTime()) /
                                        countAllQuestion) * 100;
                            }
                            String dayLabel = DateFormatHelper.formatDayChartLabel(startCalendar.getTime());
                            list.add(new PerformanceOverTime(dayLabel, accuracy));
                            startCalendar.setTime(endCalendar.getTime());

                        } while (startCalendar.getTime().before(endDate));
                    } else if (daysBetween <= 1300) {
                        // up to 1300 days divide by months
                        startCalendar.setTime(startDate);
                        endCalendar.set(Calendar.HOUR, 0);
                        endCalendar.set(Calendar.MINUTE, 0);
                        endCalendar.set(Calendar.SECOND, 0);

                        // Monthly branch: end goes to startDate's day at hour zero, then
                        // DAY_OF_MONTH 0, which lenient Calendar resolves to the last day of the
                        // previous month. For example, in a non-leap year startDate 15 March gives
                        // an end of 28 February, then 28 March after the first add. The first
                        // bucket starts at startDate, each end is clamped to endDate, and labels
                        // use the bucket end.
                        endCalendar.setTime(startDate);
                        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        endCalendar.set(Calendar.MINUTE, 0);
                        endCalendar.set(Calendar.SECOND, 0);
                        endCalendar.set(Calendar.DAY_OF_MONTH, 0);
                        do {
                            endCalendar.add(Calendar.MONTH, 1);
                            if (endCalendar.getTime().after(endDate)) {
                                endCalendar.setTime(endDate);
                            }
                            int countAllQuestion = getAnswersCountByTimeRange(
                                    startCalendar.getTime(), endCalendar.getTime(), false);

                            float accuracy = 0.0f;

                            if (countAllQuestion != 0) {
                                accuracy = ((float) getCorrectAnswerCountByTimeRange(
                                        startCalendar.getTime(), endCalendar.getTime()) /
                                        countAllQuestion) * 100;
                            }

                            String dateMonth = DateFormatHelper.formatMonthChartLabel(endCalendar.getTime());
                            list.add(new PerformanceOverTime(dateMonth, accuracy));
                            startCalendar.setTime(endCalendar.getTime());


                        } while (endCalendar.getTime().before(endDate));
                    } else {
                        // longer ranges divide by years
                        startCalendar.setTime(startDate);
                        // Yearly branch: start and end begin at startDate's day with the time
                        // zeroed, end is then moved by the DAY_OF_YEAR and MONTH settings, and
                        // each pass adds a year, clamps to endDate and labels the bucket by its
                        // end.
                        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        startCalendar.set(Calendar.MINUTE, 0);
                        startCalendar.set(Calendar.SECOND, 0);

                        endCalendar.setTime(startDate);
                        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        endCalendar.set(Calendar.MINUTE, 0);
                        endCalendar.set(Calendar.SECOND, 0);
                        endCalendar.set(Calendar.DAY_OF_YEAR, 0);
                        // To get first month.
                        endCalendar.set(Calendar.MONTH, 0);
                        do {
                            endCalendar.add(Calendar.YEAR, 1);
                            if (endCalendar.getTime().after(endDate)) {
                                endCalendar.setTime(endDate);
                            }
                            int countAllQuestion = getAnswersCountByTimeRange(
                                    startCalendar.getTime(), endCalendar.getTime(), false);

                            float accuracy = 0.0f;

                            if (countAllQuestion != 0) {
                                accuracy = ((float) getCorrectAnswerCountByTimeRange(
                                        startCalendar.getTime(), endCalendar.getTime()) /
                                        countAllQuestion) * 100;
                            }

                            String year = DateFormatHelper.formatYearChartLabel(endCalendar.getTime());
                            list.add(new PerformanceOverTime(year, accuracy));
                            startCalendar.setTime(endCalendar.getTime());

                        } while (endCalendar.getTime().before(endDate));
                    }
                }
                // The finished list is emitted once and the stream completes.
                subscriber.onNext(list);
                subscriber.onCompleted();
            });
        });
    }

    /**
     * Same query and fallbacks as getTopicAccuracyObservable, grouped by SUBJECT through
     * LEGAL_SUBJECT and keyed by subject id, with the id read from the alias subj.
     */
    public Observable<Map<Long, QuestionsAccuracy>> getSubjectAccuracyObservable(Date periodStart, Date periodEnd) {

        return Observable.create(subscriber -> {

            Date start = periodStart;
            Date end = periodEnd;

            // Both bounds fall back together, even when only one was passed as null.
            if (start == null || end == null) {
                UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
                if (currentUser != null) {
                    start = currentUser.getPerformanceStartDate();
                    end = currentUser.getPerformanceEndDate();
                }
            }

            Date currentDate = new Date();

            String query = "SELECT SUBJECT._id AS subj, "

                    // get correct answers
                    + "(SELECT count(ANSWER.LOCAL_ID) FROM ANSWER"
                    + " LEFT JOIN ASSIGNMENT ON ANSWER.ASSIGNMENT_ID = ASSIGNMENT.ASSIGNMENT_ID"
                    + " LEFT JOIN EXAM ON ANSWER.TEST_ID = EXAM.ID"
                    + " WHERE (ASSIGNMENT.COMPLETED = 1 OR "
                    + "(ASSIGNMENT.TIME_LIMIT > 0 AND ASSIGNMENT.MODE = 1 AND "
                    + "((ASSIGNMENT.TIME_TAKEN > 0 AND ASSIGNMENT.END_DATE < " + currentDate.getTime() + " ) OR "
                    + "ASSIGNMENT.TIME_TAKEN >= ASSIGNMENT.TIME_LIMIT)) OR EXAM.COMPLETED = 1 OR "
                    + "(ANSWER.TEST_ID IS NULL AND ANSWER.ASSIGNMENT_ID IS NULL)) AND "
                    + "LEGAL_SUBJECT = SUBJECT._id AND CORRECT = 1 AND ANSWER.ANSWER_DATE"
                    + " BETWEEN " + (start != null ? start.getTime() : currentDate.getTime())
                    + " AND " + (end != null ? end.getTime() : currentDate.getTime()) + ") AS corAnsw, "
                    // get correct answers above

                    // get total answers
                    + "count(ANSWER.LOCAL_ID) AS allAnsw FROM SUBJECT LEFT JOIN "
                    + "(SELECT * FROM ANSWER"
                    + " LEFT JOIN ASSIGNMENT ON ANSWER.ASSIGNMENT_ID = ASSIGNMENT.ASSIGNMENT_ID"
                    + " LEFT JOIN EXAM ON ANSWER.TEST_ID = EXAM.ID"
                    + " WHERE (ASSIGNMENT.COMPLETED = 1 OR "
                    + "(ASSIGNMENT.TIME_LIMIT > 0 AND ASSIGNMENT.MODE = 1 AND "
                    + "((ASSIGNMENT.TIME_TAKEN > 0 AND ASSIGNMENT.END_DATE < " + currentDate.getTime() + ") OR "
                    + "ASSIGNMENT.TIME_TAKEN >= ASSIGNMENT.TIME_LIMIT)) OR EXAM.COMPLETED = 1 OR "
                    + "(ANSWER.TEST_ID IS NULL AND ANSWER.ASSIGNMENT_ID IS NULL)) AND ANSWER.ANSWER_DATE"
                    + " BETWEEN " + (start != null ? start.getTime() : currentDate.getTime())
                    + " AND " + (end != null ? end.getTime() : currentDate.getTime()) + ") AS ANSWER"
                    + " ON SUBJECT._id = ANSWER.LEGAL_SUBJECT GROUP BY SUBJECT._id";

            Cursor cursor = dao.getDatabase().rawQuery(query, null);
            Map<Long, QuestionsAccuracy> map = new HashMap<>();
            int columnIndexId = cursor.getColumnIndex("subj");
            int columnIndexAll = cursor.getColumnIndex("allAnsw");
            int columnIndexCor = cursor.getColumnIndex("corAnsw");
            while (cursor.moveToNext()) {
                map.put(cursor.getLong(columnIndexId),
                        new QuestionsAccuracy(
                                cursor.getLong(columnIndexCor),
                                cursor.getLong(columnIndexAll)));
            }
            cursor.close();
            subscriber.onNext(map);
            subscriber.onCompleted();
        });
    }

    /**
     * Reports coverage per subject over the current user's performance period. answered is the
     * number of distinct question numbers of that subject with an answer in the period, and total
     * is the number of its non-archived questions. A current user with both performance dates set
     * must exist. Only subjects that have at least one question row appear as keys.
     */
    public Observable<Map<Long, QuestionsAccuracy>> getSubjectProgressObservable() {

        return Observable.create(subscriber -> {
            UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
            Date performanceStartDate = currentUser.getPerformanceStartDate();
            Date performanceEndDate = currentUser.getPerformanceEndDate();

            // The LEFT JOIN keeps questions without answers in each group, and count(DISTINCT
            // a.QUESTION_NUMBER) skips their nulls, so repeat answers to one question count once.
            String query = "SELECT q.LEGAL_SUBJECT AS subj, "
                    + "count(DISTINCT a.QUESTION_NUMBER) AS answered, "
                    + "(SELECT count(*) FROM QUESTION WHERE QUESTION.IS_ARCHIVED = 0 AND "
                    + "QUESTION.LEGAL_SUBJECT = q.LEGAL_SUBJECT) AS total FROM QUESTION AS q LEFT JOIN "
                    + "(SELECT * FROM ANSWER WHERE ANSWER.ANSWER_DATE BETWEEN "
                    + performanceStartDate.getTime() + " AND "
                    + performanceEndDate.getTime() + ") AS a"
                    + " ON a.QUESTION_NUMBER = q.QUESTION_NUMBER"
                    + " GROUP BY q.LEGAL_SUBJECT";

            Cursor cursor = dao.getDatabase().rawQuery(query, null);
            Map<Long, QuestionsAccuracy> map = new HashMap<>();
            int columnIndexId = cursor.getColumnIndex("subj");
            int columnIndexAll = cursor.getColumnIndex("total");
            int columnIndexCor = cursor.getColumnIndex("answered");
            while (cursor.moveToNext()) {
                // answered takes the place of the correct count and total the place of all
                // answers, so here the same type means, for example, 12 answered of 40 questions.
                map.put(cursor.getLong(columnIndexId),
                        new QuestionsAccuracy(cursor.getLong(columnIndexCor),
                                cursor.getLong(columnIndexAll)));
            }
            cursor.close();
            subscriber.onNext(map);
            subscriber.onCompleted();
        });
    }

    /**
     * Same coverage query grouped by topic through LEGAL_TOPIC, keyed by topic id.
     */
    public Observable<Map<Long, QuestionsAccuracy>> getTopicProgressObservable() {

        return Observable.create(subscriber -> {
            UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
            Date performanceStartDate = currentUser.getPerformanceStartDate();
            Date performanceEndDate = currentUser.getPerformanceEndDate();

            String query = "SELECT q.LEGAL_TOPIC as top, "
                    + "count(DISTINCT a.QUESTION_NUMBER) AS answered, "
                    + "(SELECT count(*) FROM QUESTION WHERE QUESTION.IS_ARCHIVED = 0 AND "
                    + "QUESTION.LEGAL_TOPIC = q.LEGAL_TOPIC) AS total FROM QUESTION AS q LEFT JOIN "
                    + "(SELECT * FROM ANSWER WHERE ANSWER.ANSWER_DATE BETWEEN "
                    + performanceStartDate.getTime() + " AND "
                    + performanceEndDate.getTime() + ") AS a"
                    + " ON a.QUESTION_NUMBER = q.QUESTION_NUMBER"
                    + " GROUP BY q.LEGAL_TOPIC";

            Cursor cursor = dao.getDatabase().rawQuery(query, null);
            Map<Long, QuestionsAccuracy> map = new HashMap<>();
            int columnIndexId = cursor.getColumnIndex("top");
            int columnIndexAll = cursor.getColumnIndex("total");
            int columnIndexCor = cursor.getColumnIndex("answered");
            while (cursor.moveToNext()) {
                map.put(cursor.getLong(columnIndexId),
                        new QuestionsAccuracy(cursor.getLong(columnIndexCor),
                                cursor.getLong(columnIndexAll)));
            }
            cursor.close();
            subscriber.onNext(map);
            subscriber.onCompleted();
        });
    }

    /**
     * For every TimingPerformanceRange, groups answers in the period into answer-time buckets of
     * that width and reports correct count, total count and percent correct per bucket. Results
     * are keyed first by the width in seconds, then by the bucket label. Answers are filtered by
     * the same completion rules as the topic accuracy query, and missing bounds fall back in the
     * same way.
     */
    public Observable<Map<Long, Map<String, QuestionsAccuracy>>> getTimingAccuracyObservable(
            Date periodStart, Date periodEnd) {
        return Observable.create(subscriber -> {
            Map<Long, Map<String, QuestionsAccuracy>> result = new HashMap<>();

            Date start = periodStart;
            Date end = periodEnd;

            if (start == null || end == null) {
                UserInfo currentUser = UserHelper.getInstance().getCurrentUser();
                if (currentUser != null) {
                    start = currentUser.getPerformanceStartDate();
                    end = currentUser.getPerformanceEndDate();
                }
            }

            // one group of results per range size, keyed by its size in seconds
            for (TimingPerformanceRange eachSeconds : TimingPerformanceRange.values()) {
                // Each width gets its own query built from scratch, so the CASE clauses hold only
                // that width's buckets.
                StringBuilder query = new StringBuilder("SELECT correct.cnt as corCnt, count(*) AS  allCnt, ");
                StringBuilder selectTimeRange = new StringBuilder(" cast(CASE ");
                StringBuilder selectCorTimeRange = new StringBuilder(" cast(CASE ");
                List<String> timeRanges = new ArrayList<>();
                // split the highest range into buckets of this range size
                for (long i = 0; i < TimingPerformanceRange.HIGHEST_RANGE.millisRange; i += eachSeconds.millisRange) {
                    Long rangeFrom = i;
                    Long rangeTo = i + eachSeconds.millisRange - 1;
                    long secondsFrom = i / 1000;
                    long secondsTo = (i + eachSeconds.millisRange) / 1000;

                    selectTimeRange
                            .append(String.format("  WHEN ANSWER_TIME BETWEEN %d AND %d THEN '%d - %d' ",
                                    rangeFrom, rangeTo, secondsFrom, secondsTo));

                    // The correct-only CASE repeats the same bounds with CORRECT = 1, so only
                    // correct answers get a label; the rest become '' and are excluded by not
                    // correctGroup = ''.
                    selectCorTimeRange
                            .append(String.format(" WHEN ANSWER_TIME BETWEEN %d AND %d AND CORRECT = 1 THEN '%d - %d' ",
                                    i, i + eachSeconds.millisRange - 1, secondsFrom, secondsTo
                            ));
                    // bucket label in seconds
                    timeRanges.add(String.format("%d - %d", secondsFrom, secondsTo));
                }
                selectTimeRange.append(" ELSE '' END AS TEXT) AS timeRange, ");
                selectCorTimeRange.append(" ELSE '' END AS TEXT) AS correctGroup, ");
                Date currentDate = new Date();
                // The outer query labels every answer with timeRange and counts per label. The
                // inner subquery counts correct answers per label, and the two are joined on the
                // label. acc is correct.cnt * 100.0 / count(*), where 100.0 forces floating-point
                // division, so 3 of 4 gives 75.0. A bucket without correct answers has no inner
                // row, so its corCnt and acc come back NULL.
                query.append(selectTimeRange)
                        .append(" correct.cnt * 100.0 / count(*) AS acc FROM ANSWER " +
                                "LEFT JOIN ASSIGNMENT ON ANSWER.ASSIGNMENT_ID = ASSIGNMENT.ASSIGNMENT_ID " +
                                "LEFT JOIN EXAM ON ANSWER.TEST_ID = EXAM.ID LEFT JOIN (SELECT ")
                        .append(selectCorTimeRange)
                        .append(" count(*) AS cnt FROM ANSWER LEFT JOIN ASSIGNMENT ON ANSWER.ASSIGNMENT_ID = ASSIGNMENT.ASSIGNMENT_ID " +
                                "LEFT JOIN EXAM ON ANSWER.TEST_ID = EXAM.ID WHERE (" +
                                "ASSIGNMENT.COMPLETED = 1 OR " +
                                "(ASSIGNMENT.TIME_LIMIT > 0 AND ASSIGNMENT.MODE = 1 AND " +
                                "((ASSIGNMENT.TIME_TAKEN > 0 AND ASSIGNMENT.END_DATE < " + currentDate.getTime() + ") OR " +
                                "ASSIGNMENT.TIME_TAKEN >= ASSIGNMENT.TIME_LIMIT)) OR EXAM.COMPLETED = 1 OR " +
                                "(ANSWER.TEST_ID IS NULL AND ANSWER.ASSIGNMENT_ID IS NULL)) AND not correctGroup = '' ")
                        .append(" AND ANSWER.ANSWER_DATE BETWEEN ")
                        .append((start != null ? start.getTime() : currentDate.getTime()))
                        .append(" AND ")
                        .append((end != null ? end.getTime() : currentDate.getTime()))
                        .append(" GROUP BY correctGroup) AS correct ")
                        .append("ON correct.correctGroup = timeRange WHERE (" +
                                "ASSIGNMENT.COMPLETED = 1 OR " +
                                "(ASSIGNMENT.TIME_LIMIT > 0 AND ASSIGNMENT.MODE = 1 AND " +
                                "((ASSIGNMENT.TIME_TAKEN > 0 AND ASSIGNMENT.END_DATE < " + new Date().getTime() + ") OR " +
                                "ASSIGNMENT.TIME_TAKEN >= ASSIGNMENT.TIME_LIMIT)) OR EXAM.COMPLETED = 1 OR " +
                                "(ANSWER.TEST_ID IS NULL AND ANSWER.ASSIGNMENT_ID IS NULL)) AND NOT timeRange = '' ")
                        .append(" AND ANSWER.ANSWER_DATE BETWEEN ")
                        .append((start != null ? start.getTime() : currentDate.getTime()))
                        .append(" AND ")
                        .append((end != null ? end.getTime() : currentDate.getTime()))
                        .append(" GROUP BY timeRange");

                // As in the other raw queries, this runs on the subscribing thread, here once per
                // width.
                Cursor cursor = dao.getDatabase().rawQuery(query.toString(), null);
                int columnIndexCorrect = cursor.getColumnIndex("corCnt");
                int columnIndexAll = cursor.getColumnIndex("allCnt");
                int columnIndexAcc = cursor.getColumnIndex("acc");
                int columnIndexTime = cursor.getColumnIndex("timeRange");
                Map<String, QuestionsAccuracy> map = new HashMap<>();
                // The map is stored in result before it is filled, so the rows and zero entries
                // added below appear through the same reference.
                result.put(eachSeconds.secondsRange, map);
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(columnIndexTime),
                            new QuestionsAccuracy(cursor.getLong(columnIndexCorrect),
                                    cursor.getLong(columnIndexAll),
                                    cursor.getDouble(columnIndexAcc)));
                }
                cursor.close();
                // fill missing zero values on time range map
                if (!map.keySet().containsAll(timeRanges)) {
                    for (String eachTimeRange : timeRanges) {
                        if (!map.containsKey(eachTimeRange)) {
                            map.put(eachTimeRange, new QuestionsAccuracy());
                        }
                    }
                }
            }
            subscriber.onNext(result);
            subscriber.onCompleted();
        });
    }

    /**
     * Counts either all answer rows or distinct question numbers, so three answers to question 5
     * and one to question 9 give 4 or 2. The date filter applies only when both bounds are given;
     * otherwise the whole table is counted. The query runs when the Single is subscribed.
     */
    public Single<Integer> getAnsweredQuestionsCount(final boolean distinctOnQuestionNumber,
                                                     final Date from, final Date to) {
        return Single.fromCallable(() -> {
            final String columnToCount = distinctOnQuestionNumber ?
                    "DISTINCT a." + AnswerDao.Properties.QuestionNumber.columnName : "*";
            String countAnswersQuery = "SELECT count(" + columnToCount + ") as answered from ANSWER as a";
            if (from != null && to != null) {
                countAnswersQuery += " where a." + AnswerDao.Properties.AnswerDate.columnName
                        + " BETWEEN " + from.getTime() + " AND " + to.getTime();
            }
            Cursor cursor = dao.getDatabase().rawQuery(countAnswersQuery, null);
            int indexOfColumn = cursor.getColumnIndex("answered");
            // An aggregate count without GROUP BY returns exactly one row, so the result of
            // moveToFirst is not checked.
            cursor.moveToFirst();
            int answersCount = cursor.getInt(indexOfColumn);
            cursor.close();
            return answersCount;
        });
    }

    public Single<Answer> getLatestAnswer() {
        // Newest answer by AnswerDate; the limit of 1 ensures unique() never meets more than one
        // row.
        return dao.queryBuilder().orderDesc(AnswerDao.Properties.AnswerDate).limit(1).rx().unique().toSingle();
    }

    public void onLogout() {
        // Removes every stored answer, including those not yet sent to the server.
        dao.deleteAll();
    }

    // answer time thresholds in minutes
    public enum TimingTrackingPerformance {
        ONE_MINUTE(1L),
        TWO_MINUTE(2L),
        THREE_MINUTE(3L),
        FOUR_MINUTE(4L),
        FIVE_MINUTE(5L),
        SIX_MINUTE(6L),
        SEVEN_MINUTE(7L);
        /**
         * Threshold in whole minutes, from 1 for ONE_MINUTE to 7 for SEVEN_MINUTE; 7 minutes
         * equals the 420 seconds of HIGHEST_RANGE.
         */
        public final Long minutesValue;

        TimingTrackingPerformance(Long minutesValue) {
            this.minutesValue = minutesValue;
        }
    }

    // dividing milliseconds into fractioning groups
    public enum TimingPerformanceRange {
        /**
         * The declaration order is the order in which getTimingAccuracyObservable builds its
         * groups. HIGHEST_RANGE both sets the upper limit for every width and yields its own
         * single-bucket group.
         */
        SIX(6_000L),
        TEN(10_000L),
        FIFTEEN(15_000L),
        THIRTY(30_000L),
        MINUTE(60_000L),
        HIGHEST_RANGE(420_000L); // upper bound for the bucket ranges

        /**
         * Bucket width in milliseconds, the unit compared against ANSWER_TIME in
         * getTimingAccuracyObservable.
         */
        public final Long millisRange;
        /**
         * Width in whole seconds by integer division, so 6000 ms gives 6. It keys the per-width
         * maps in getTimingAccuracyObservable, so two widths with equal whole seconds would
         * overwrite each other there.
         */
        public final Long secondsRange;

        TimingPerformanceRange(Long millisRange) {
            this.millisRange = millisRange;
            this.secondsRange = millisRange / 1000;
        }
    }
}
