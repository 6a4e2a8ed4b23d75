/*
 * Sends one exam's full field set to the user-exams endpoint as a secure request and parses the
 * reply as an Exam. Either constructor accepts an Exam or a DeletedExam, copies the same twelve
 * values into a Params object, and hands the base class the URL, the result class, both listeners
 * and the integer 3. The base class then obtains the body object through getParamsObj. The wire
 * format is the same whichever source type the caller starts from.
 */
package com.ixrario.app.exams.requsets;

import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.daos.DeletedExam;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.network.IxraRioApi;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeleteExamRequest extends SecureRequest<Exam> {

    /**
     * Built once in the constructor and returned unchanged on every getParamsObj call, so later
     * edits to the source exam are not reflected in the body.
     */
    private final DeleteExamRequest.Params params;

    public DeleteExamRequest(Response.Listener<Exam> successListener, Response.ErrorListener errorListener, DeletedExam deletedExam) {
        super(
                new IxraRioApi.UserExams().URL,
                Exam.class,
                successListener,
                errorListener,
                3
        );
        params = new Params(deletedExam);
    }

    public DeleteExamRequest(Response.Listener<Exam> successListener, Response.ErrorListener errorListener, Exam exam) {
        super(
                new IxraRioApi.UserExams().URL,
                Exam.class,
                successListener,
                errorListener,
                3
        );
        params = new Params(exam);
    }

    @Override
    protected Object getParamsObj() {
        return params;
    }

    static class Params{
        @SerializedName("id")
        Long id;

        @SerializedName("timeTakenInMs")
        Long timeTakenInMs;

        @SerializedName("student")
        Long student;

        @SerializedName("timeTaken")
        String timeTaken;

        @SerializedName("questionTotal")
        Integer questionTotal;

        @SerializedName("dateTaken")
        Date dateTaken;

        @SerializedName("questions")
        String questions;

        @SerializedName("lastQ")
        Integer lastQ;

        @SerializedName("completed")
        Boolean completed;

        @SerializedName("showtimer")
        Boolean showtimer;

        @SerializedName("correctTotal")
        Integer correctTotal;

        @SerializedName("examYear")
        Integer examYear;

        /**
         * Copies every value field by field from an Exam.
         */
        Params(Exam exam){
            this.id = exam.getId();
            this.timeTakenInMs = exam.getTimeTakenInMs();
            this.student = exam.getStudent();
            this.timeTaken = exam.getTimeTaken();
            this.questionTotal = exam.getQuestionTotal();
            this.dateTaken = exam.getDateTaken();
            this.questions = exam.getQuestions();
            this.lastQ = exam.getLastQ();
            this.completed = exam.getCompleted();
            this.showtimer = exam.getShowtimer();
            this.correctTotal = exam.getCorrectTotal();
            this.examYear = exam.getExamYear();
        }

        /**
         * Copies the same twelve values in the same order from a DeletedExam, so both constructors
         * yield identical key sets.
         */
        Params(DeletedExam exam){
            this.id = exam.getId();
            this.timeTakenInMs = exam.getTimeTakenInMs();
            this.student = exam.getStudent();
            this.timeTaken = exam.getTimeTaken();
            this.questionTotal = exam.getQuestionTotal();
            this.dateTaken = exam.getDateTaken();
            this.questions = exam.getQuestions();
            this.lastQ = exam.getLastQ();
            this.completed = exam.getCompleted();
            this.showtimer = exam.getShowtimer();
            this.correctTotal = exam.getCorrectTotal();
            this.examYear = exam.getExamYear();
        }
    }

}
