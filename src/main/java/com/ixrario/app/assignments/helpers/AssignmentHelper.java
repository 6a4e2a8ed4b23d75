/*
 * Keeps the locally stored assignments in step with the server through one lazily created shared
 * instance built on the assignment DAO. A server list replaces the whole local table. It goes
 * either to the inherited loadingData stream or to an observable that falls back to stored rows
 * while local changes wait to be uploaded or when the request fails. Assignments flagged
 * SyncNeeded are uploaded with their local answers, and the flag is cleared only when the server
 * returns a student assignment. Answer submission handles specific server errors by reloading from
 * the server or by rebuilding the answer string locally and resyncing. The statistics methods
 * derive question lists, accuracy and counts from stored rows.
 */
package com.ixrario.app.assignments.helpers;

import com.ixrario.app.assignments.requests.GetAssignmentAnswersRequest;
import com.ixrario.app.assignments.requests.GetAssignmentRequest;
import com.ixrario.app.assignments.requests.GetStudentAssignmentsRequest;
import com.ixrario.app.assignments.requests.UpdateAssignmentRequest;
import com.ixrario.app.auth.IxrarioAccount;
import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.AssignmentDao;
import com.ixrario.app.common.daos.Question;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.network.IxraRioApiHelper;
import com.ixrario.app.common.network.errors.AssignmentAnswersDesyncError;
import com.ixrario.app.common.network.errors.AssignmentCompletedError;
import com.ixrario.app.common.network.errors.AssignmentsAnswersRewriteError;
import com.ixrario.app.common.receivers.NetworkSyncManager;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.model.ExamAccuracy;
import com.ixrario.app.questions.helpers.AnswerHelper;
import com.ixrario.app.questions.helpers.QuestionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class AssignmentHelper extends BaseDataHelper<Assignment, Long> {

    /**
     * Gives the base class the assignment DAO taken from the DbHelper singleton.
     */
    private AssignmentHelper() {
        super(DbHelper.getInstance(Application.getInstance()).assignmentDao);
    }

    private static AssignmentHelper instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static AssignmentHelper getInstance() {
        if (instance == null) {
            instance = new AssignmentHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "AssignmentHelper";
    }

    @Override
    public void getDataFromServer() {
        // The whole fetch starts on the dispatch queue, and isLoading is raised before the request
        // is queued. The error branch emits an empty array, so listeners on loadingData always get
        // one value per fetch.
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            GetStudentAssignmentsRequest request = new GetStudentAssignmentsRequest(assignments -> {
                if (IxrarioAccount.isLogged(Application.getInstance(), false)) {
                    // The table rewrite is posted back to the dispatch queue rather than run on
                    // the response callback's thread.
                    getDispatchQueue().postRunnable(() -> {
                        FLog.d(getTag(), "response answers success ");
                        // Delete-all before insert means assignments missing from the server
                        // response also disappear locally.
                        dao.deleteAll();
                        dao.insertOrReplaceInTx(assignments);
                        isLoading = false;
                        loadingData.onNext(assignments);
                    });
                } else {
                    FLog.logException(new Exception("syncing answers while logout"));
                    isLoading = false;
                    loadingData.onNext(assignments);
                }
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                loadingData.onNext(new Assignment[0]);
            });
            Utils.addRequest(request);
        });
    }

    public Observable<List<Assignment>> getSyncedDataObservable() {
        return Observable.create(subscriber -> {
            // The server is asked only when no network sync is queued and no stored assignment is
            // flagged SyncNeeded. Otherwise the server list would overwrite local changes that
            // were not yet uploaded, so stored rows are emitted instead.
            if (!NetworkSyncManager.getInstance().syncQueued() && isDataSynced()) {
                GetStudentAssignmentsRequest request = new GetStudentAssignmentsRequest(assignments -> {
                    if (IxrarioAccount.isLogged(Application.getInstance(), false)) {
                        getDispatchQueue().postRunnable(() -> {
                            FLog.d(getTag(), "response exams success ");
                            dao.deleteAll();
                            dao.insertOrReplaceInTx(assignments);
                            subscriber.onNext(new ArrayList<>(Arrays.asList(assignments)));
                            subscriber.onCompleted();
                        });
                    } else {
                        subscriber.onNext(new ArrayList<>(Arrays.asList(assignments)));
                        subscriber.onCompleted();
                        FLog.logException(new Exception("syncing exams while logout"));
                        isLoading = false;
                    }

                }, error -> {
                    FLog.e(getTag(), "occurred error : " + error.getMessage());
                    // On failure, subscribers still get exactly one list, the stored one, followed
                    // by completion.
                    subscriber.onNext(getDataFromDataBase());
                    subscriber.onCompleted();
                });

                Utils.addRequest(request);
            } else {
                FLog.d(getTag(), "data not synced yet, get local data");
                subscriber.onNext(getDataFromDataBase());
                subscriber.onCompleted();
            }
        });
    }


    /**
     * Counts the rows flagged SyncNeeded; an empty table also counts as synced.
     */
    public boolean isDataSynced() {
        return dao.queryBuilder()
                .where(AssignmentDao.Properties.SyncNeeded.eq(Boolean.TRUE))
                .buildCount().count() == 0;
    }

    /**
     * Chain order: load the stored assignment, fail if it is absent, fetch its local answers,
     * upload both, store the answers the server returns, then persist the assignment. Any failure
     * after the lookup sets SyncNeeded back to true and writes it, so the next
     * updateLocalChangedAssignments run retries it.
     */
    public Single<Assignment> syncAssignment(Long assignmentId) {

        Single<Assignment> assignmentSingle = getDataByIdRx(assignmentId);

        return assignmentSingle.flatMap(assignment -> {
            if (assignment == null) {
                return Single.error(new NullPointerException("assignment is not found locally"));
            }
            Single<List<Answer>> answerListSingle = AnswerHelper.getInstance().fetchAssignmentAnswersRx(assignmentId);
            return answerListSingle
                    .flatMap(answerList -> {
                        return IxraRioApiHelper.syncAssignment(assignment, answerList);
                    })
                    .flatMap(assignmentSyncDto -> {
                        // A null studentAssignment leaves the flag unchanged, so the assignment is
                        // persisted still marked as needing sync.
                        if (assignmentSyncDto.studentAssignment != null) {
                            assignment.setSyncNeeded(Boolean.FALSE);
                        }
                        return AnswerHelper.getInstance().insertOrUpdateAnswersLocal(assignmentSyncDto.answers)
                                .flatMap(answers -> persistData(assignment));
                    })
                    .doOnError(throwable -> {
                        FLog.e(getTag(), "Error while syncAssignment");
                        assignment.setSyncNeeded(Boolean.TRUE);
                        dao.update(assignment);
                    });
        });
    }

    /**
     * Starts a sync for every flagged assignment and reports completion through the returned
     * subject.
     */
    public Observable<String> updateLocalChangedAssignments() {
        BehaviorSubject<String> behaviorSubject = BehaviorSubject.create();
        // Observable.never() is only a seed for merging and never completes, so
        // take(assignmentCount) is what ends the stream. For example, three flagged assignments
        // complete after three successful syncs. With none flagged, take(0) completes at once.
        Observable<Assignment> observable = Observable.never();
        List<Assignment> assignmentListSyncNeeded = dao.queryBuilder().where(AssignmentDao.Properties.SyncNeeded.eq(Boolean.TRUE)).build().list();
        int assignmentCount = assignmentListSyncNeeded.size();
        for (Assignment assignment : assignmentListSyncNeeded) {
            observable = observable.mergeWith(syncAssignment(assignment.getAssignmentId()).toObservable());
        }
        // An error in any single sync ends the merged stream through the error handler, which
        // passes the error on to the returned subject instead of emitting "".
        observable.take(assignmentCount).subscribe(assignment -> {
                    FLog.d(getTag(), "exam got");
                }, throwable -> {
                    FLog.e(getTag(), "error occurred while posting local changed assignments " + throwable);
                    behaviorSubject.onError(throwable);
                },
                () -> behaviorSubject.onNext(""));
        // Because a BehaviorSubject keeps its latest value, a caller that subscribes after the
        // syncs have finished still receives the "".
        return behaviorSubject.asObservable();
    }

    /**
     * Replaces the stored copy with the server's by deleting and then inserting. The observable
     * emits once and never completes, and request errors go to onError.
     */
    public Observable<Assignment> reloadAssignmentById(Long assignmentId) {
        Observable<Assignment> observable = Observable.create(subscriber -> {
            GetAssignmentRequest assignmentRequest = new GetAssignmentRequest(assignmentId, assignment -> {
                Assignment assignmentSaved = getDataById(assignmentId);
                if (assignmentSaved != null) {
                    dao.delete(assignmentSaved);
                }
                dao.insert(assignment);
                subscriber.onNext(assignment);
            }, subscriber::onError);
            Utils.addRequest(assignmentRequest);
        });
        return observable;
    }

    /**
     * Drops the stored answers of the assignment, but only if the assignment itself is stored
     * locally. It then inserts the server's answers and emits "SUCCESS" on the main thread for
     * each insert result. It never completes.
     */
    public Observable<String> reloadAssignmentAnswers(Long assignmentId) {
        Observable<String> observable = Observable.create(subscriber -> {
            GetAssignmentAnswersRequest answersRequest = new GetAssignmentAnswersRequest(assignmentId, events -> {
                Assignment assignment = getDataById(assignmentId);
                if (assignment != null) {
                    AnswerHelper.getInstance().removeAssignmentAnswers(assignment);
                }
                AnswerHelper.getInstance().insertAnswerList(Arrays.asList(events))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(answers -> subscriber.onNext("SUCCESS"), subscriber::onError);
            }, subscriber::onError);
            Utils.addRequest(answersRequest);
        });
        return observable;
    }

    /**
     * Builds one entry per question in question order: the first local answer's value, or "x" when
     * there is none. Later answers to the same question are deleted. Example: questions
     * "12,15,20", answers B for 12, then A and C for 20, gives "BxA" and deletes C. The
     * assignment must be stored locally, and every question entry must parse as a long.
     */
    private Single<Assignment> resyncLocalAnswersWithAssignment(Long assignmentId) {
        // rebuild the assignmentAnswers string from the local answers
        Assignment assignment = dao.load(assignmentId);
        List<Answer> answerList = assignment.getAnswersList();

        String[] questionsArray = assignment.getQuestions().split(",");

        StringBuilder assignmentAnswersBuilder = new StringBuilder();

        for (int i = 0; i < questionsArray.length; i++) {
            // Empty entries, such as the one after a trailing comma, produce no character in the
            // rebuilt string.
            if (questionsArray[i].isEmpty()) continue;
            String answerString = "x";
            String questionNumberString = questionsArray[i];
            boolean firstAnswer = false;

            for (Answer answer : answerList) {
                // Long.valueOf throws NumberFormatException for a non-numeric entry. Each question
                // rescans the whole answer list.
                if (answer.getQuestionNumber().equals(Long.valueOf(questionNumberString))) {
                    if (firstAnswer == false) {
                        answerString = answer.getAnswer1();
                        firstAnswer = true;
                    } else {
                        // remove duplicate answer
                        answer.delete();
                    }
                }
            }

            assignmentAnswersBuilder.append(answerString);
        }

        assignment.setAssignmentAnswers(assignmentAnswersBuilder.toString());
        // The rebuilt string is only set on the loaded object here. Flag handling and persistence
        // follow syncAssignment.
        return syncAssignment(assignment.getAssignmentId());
    }

    /**
     * Saves the assignment, creates an answer and sends it with UpdateAssignmentRequest. On
     * success it emits the answer's local id and completes. The error paths emit other strings and
     * never complete the subject.
     */
    public Observable<String> insertAnswerToPQAssignment(final Assignment assignment, Long questionNumber, String answerCsv, Long timeSpentInMS) {
        PublishSubject<String> publishSubject = PublishSubject.create();
        // The assignment row is written before its id is checked, so the else branch also stores
        // it.
        dao.update(assignment);
        if (assignment.getAssignmentId() != null) {
            AnswerHelper.getInstance().createAnswer(questionNumber, answerCsv, timeSpentInMS, assignment.getAssignmentId())
                    .subscribe(answer -> Utils.addRequest(new UpdateAssignmentRequest(assignmentDTO -> {
                        // The new answer is saved only after the server accepts it, and then the
                        // server's answer list is applied locally.
                        AnswerHelper.getInstance().saveAnswer(answer);
                        AnswerHelper.getInstance().updateAnswersLocal(assignmentDTO.answers);
                        publishSubject.onNext(answer.getLocalId());
                        publishSubject.onCompleted();
                    }, error -> {
                        // For these two errors, the stored assignment and its answers are replaced
                        // by the server's copies. take(1) ends the chain after the first
                        // "SUCCESS", because neither reload observable completes.
                        if (error instanceof AssignmentCompletedError || error instanceof AssignmentsAnswersRewriteError) {
                            getInstance().reloadAssignmentById(assignment.getAssignmentId())
                                    .flatMap(a -> getInstance().reloadAssignmentAnswers(a.getAssignmentId()))
                                    .take(1)
                                    .subscribe(string -> {
                                        publishSubject.onNext(string);
                                    }, throwable -> {
                                        publishSubject.onError(throwable);
                                    });
                        } else if (error instanceof AssignmentAnswersDesyncError) {
                            // After a desync, the answer string is rebuilt from local answers and
                            // the assignment is synced again. The emitted value is the assignment
                            // id as text, not an answer id.
                            resyncLocalAnswersWithAssignment(assignment.getAssignmentId())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(a -> publishSubject.onNext(a.getAssignmentId().toString()), publishSubject::onError);
                        } else {
                            publishSubject.onError(error);
                        }
                    }, assignment, answer, false)));
        } else {
            FLog.logException(new Exception("Tried to sync assignment without id"));
            publishSubject.onNext("");
            publishSubject.onCompleted();
        }
        return publishSubject.asObservable();
    }


    /* Statistics stuff start here */

    // Methods to get the questionIDs and associated question, and accuracy and performance
    public List<Long> getAssignmentQuestionNumbers(Long assignmentId) {
        Assignment a = getDataById(assignmentId);
        List<Long> questions = new ArrayList<>();
        if (a != null) {
            String[] stringArray = a.getQuestions().split(",");
            for (String s : stringArray) {
                if (!s.equals("")) {
                    questions.add(Long.parseLong(s));
                }
            }
            return questions;
        }
        return null;
    }


    /**
     * The assignment must be stored locally, because neither the question list nor the assignment
     * is null-checked. The observable emits one value and never completes.
     */
    public Observable<ExamAccuracy> getAssignmentAccuracyObservable(Long assignmentId) {
        return Observable.create(subscriber -> {
            List<Long> questions = getAssignmentQuestionNumbers(assignmentId);
            Assignment assignment = getDataById(assignmentId);
            QuestionHelper qh = QuestionHelper.getInstance();
            AnswerHelper ah = AnswerHelper.getInstance();
            ExamAccuracy accuracy = new ExamAccuracy();
            accuracy.totalQuestions = questions.size();
            accuracy.timeTakenInMs = assignment.getTimeTaken();
            for (Long questionNumber : questions) {
                Question q = qh.getQuestionByNumber(questionNumber);
                // Questions with no local Question record, or with no stored answer, count only
                // toward totalQuestions.
                if (q != null) {
                    Long localParentSubjectId = q.getLegalSubject();
                    Long localParentTopicId = q.getLegalTopic();
                    accuracy.subjectTotal.increment(localParentSubjectId);
                    accuracy.topicTotal.increment(localParentTopicId);
                    Answer answer = ah.getAnswerOnAssignmentQuestion(assignment.getAssignmentId(), questionNumber);

                    if (answer != null) {
                        // "x" is the unanswered placeholder, the same one the resync rebuild
                        // writes.
                        if (!answer.getAnswer1().equals("x")) {
                            accuracy.answeredQuestions += 1;
                            if (answer.getCorrect() > 0) {
                                accuracy.correctAnswered += 1;
                                accuracy.subjectCorrect.increment(localParentSubjectId);
                                accuracy.topicCorrect.increment(localParentTopicId);
                                // Positions are 1-based indexes into the question list. For
                                // questions [12, 15, 20], a correct answer on 15 adds 2. A
                                // repeated question number always maps to its first position.
                                accuracy.questionsCorrectAnswered.add(questions.indexOf(questionNumber) + 1);
                            } else {
                                accuracy.questionsIncorrectAnswered.add(questions.indexOf(questionNumber) + 1);
                            }
                        } else {
                            accuracy.questionsUnanswered.add(questions.indexOf(questionNumber) + 1);
                        }
                    }
                }
            }
            subscriber.onNext(accuracy);
        });
    }

    public int getAvailableCount() {
        int availableCount = 0;
        List<Assignment> assignmentList = getDataFromDataBase();
        for (Assignment assignment : assignmentList) {
            if (assignment.getAssignmentStatus() == Assignment.Status.Available) {
                availableCount++;
            }
        }
        return availableCount;
    }

    /**
     * Counts answers whose assignment is stored and completed, running one query per answer.
     * Several answers on the same completed assignment each add one.
     */
    public int getCountAnswers(List<Answer> listAnswers) {
        int count = 0;
        for (Answer answer : listAnswers) {
            Assignment assignment = dao.queryBuilder().where(
                    AssignmentDao.Properties.Completed.eq(Boolean.TRUE),
                    AssignmentDao.Properties.AssignmentId.eq(answer.getAssignmentID())).build().unique();
            if (assignment != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears only the assignment table; answers are left to their own helper.
     */
    public void onLogout() {
        dao.deleteAll();
    }
}
