/*
 * Keeps a local table of exams deleted on the device and pushes those deletions to the server.
 * addDeletedExam copies an Exam's fields into a DeletedExam row. syncDeletedExams loads every
 * stored row, sends one delete request per row through deleteExam, and signals the returned
 * observable with an empty string when as many results as rows have come back, or straight away
 * when the table is empty. A row is removed locally once the server accepts the delete or answers
 * with a ServerError. The single instance is built lazily on the first getInstance call.
 */
package com.ixrario.app.exams.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.DeletedExam;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.requsets.DeleteExamRequest;
import com.android.volley.ServerError;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class DeletedExamsHelper extends BaseDataHelper<DeletedExam, Long> {

    private static DeletedExamsHelper instance;

    public static DeletedExamsHelper getInstance() {
        if (instance == null) {
            instance = new DeletedExamsHelper();
        }
        return instance;
    }

    private DeletedExamsHelper() {
        super(DbHelper.getInstance(Application.getInstance()).deletedExamDao);

        // Logs the size of each array published on the base class's loadingData.
        loadingData.subscribe(deletedExams -> {
            FLog.d(getTag(), String.valueOf(deletedExams.length));
        });

    }

    @Override
    public void getDataFromServer() {

    }

    @Override
    public String getTag() {
        return "DeletedExamsHelper";
    }

    public Observable<String> syncDeletedExams() {

        // A BehaviorSubject replays its latest value to late subscribers, so a caller still sees
        // the empty-table signal, which is sent before this method returns.
        final BehaviorSubject<String> subject = BehaviorSubject.create();
        // Seeding the merge with never() means the merged stream never completes by itself;
        // take(numberOfDeletedExams) is what ends it.
        Observable<String> observable = Observable.never();

        final List<DeletedExam> examsList = dao.loadAll();

        final int numberOfDeletedExams = examsList.size();

        for (final DeletedExam exam : examsList) {
            observable = observable.mergeWith(deleteExam(exam));
        }

        // deleteExam emits exactly one value per exam on success or failure, so with 3 rows the
        // third value makes take(3) complete and fire the completion handler. The error handler
        // logs only and sends nothing to the subject.
        observable.take(numberOfDeletedExams).subscribe(s -> {
                    FLog.d(getTag(), "exam got");
                },
                e -> {
                    FLog.e(getTag(), "error occurred while posting locally deleted exams " + e);
                }, () -> {
                    subject.onNext("");
                });

        if (numberOfDeletedExams == 0) {
            subject.onNext("");
        }

        return subject.asObservable();
    }

    /**
     * Both the success and the failure callback emit one empty string and then complete. That
     * single value per exam is what syncDeletedExams counts.
     */
    public Observable<String> deleteExam(final DeletedExam exam) {

        final PublishSubject<String> subject = PublishSubject.create();

        Utils.addRequest(new DeleteExamRequest(Exam -> {
            dao.delete(exam);
            FLog.d(getTag(), "local deleted exam synced id : " + exam.getId());
            subject.onNext("");
            subject.onCompleted();
        }, error -> {
            FLog.e(getTag(), "error occurred while syncing deletion of exam id: " + exam.getId());

            // A ServerError is taken to mean the exam no longer exists on the server, so the local
            // row is dropped. Any other error keeps the row for a later sync.
            if (error instanceof ServerError) {
                FLog.e(getTag(), "exam was already deleted");

                dao.delete(exam);
            }

            subject.onNext("");
            subject.onCompleted();
        }, exam));

        return subject;
    }

    /**
     * The Id is copied as well, so the deleted-exam row keeps the exam's own id for the delete
     * request.
     */
    public void addDeletedExam(final Exam source) {
        final DeletedExam deletedExam = new DeletedExam();

        deletedExam.setSyncNeeded(source.getSyncNeeded());
        deletedExam.setTimeTakenInMs(source.getTimeTakenInMs());
        deletedExam.setTimeTaken(source.getTimeTaken());
        deletedExam.setCompleted(source.getCompleted());
        deletedExam.setCorrectTotal(source.getCorrectTotal());
        deletedExam.setDateTaken(source.getDateTaken());
        deletedExam.setExamYear(source.getExamYear());
        deletedExam.setId(source.getId());
        deletedExam.setLastQ(source.getLastQ());
        deletedExam.setQuestions(source.getQuestions());
        deletedExam.setQuestionTotal(source.getQuestionTotal());
        deletedExam.setShowtimer(source.getShowtimer());
        deletedExam.setStudent(source.getStudent());

        dao.insert(deletedExam);
    }
}
