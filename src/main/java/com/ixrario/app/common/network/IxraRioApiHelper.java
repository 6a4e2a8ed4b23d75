/*
 * Supplies network settings and wraps request objects as RxJava Singles. Each wrapper uses
 * Single.create, so its request is built and passed to Utils.addRequest only when the Single is
 * subscribed. Every subscription queues a new request. The request's success callback feeds
 * onSuccess and its error callback feeds onError.
 */
package com.ixrario.app.common.network;

import com.ixrario.app.base.network.responses.EmptyResponse;
import com.ixrario.app.common.daos.Answer;
import com.ixrario.app.common.daos.Assignment;
import com.ixrario.app.common.daos.Exam;
import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.dtos.SyncDto;
import com.ixrario.app.common.requests.SyncRequest;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.dto.UserActivityRequestDto;
import com.ixrario.app.main.dto.UserDto;
import com.ixrario.app.main.dto.UserOptionsDto;
import com.ixrario.app.main.helpers.EnvHelper;
import com.ixrario.app.main.requests.GetUserInfoRequest;
import com.ixrario.app.main.requests.PostSessionLogRequest;
import com.ixrario.app.questions.requests.UpdateUserOptionsRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Single;

public class IxraRioApiHelper {


    /**
     * Reads the sprout URL from EnvHelper on each call instead of caching it.
     */
    public static String getBaseSproutUrl() {
        return EnvHelper.getInstance().getSproutUrl();
    }

    public static int getTimeoutMs() {
        // Converts 25 seconds to 25000 milliseconds, then narrows the long to int.
        return (int) TimeUnit.MILLISECONDS.convert(25L, TimeUnit.SECONDS);
    }

    public static float getBackoffMultiplier() {
        return 0f;
    }

    public static int getMaxNumRetries() {
        return 0;
    }

    /**
     * The user request reports an array, and only its first element, res[0], is emitted.
     */
    public static Single<UserDto> getUserRequest(String tokenType, String accessToken) {
        return Single.create(subscriber ->
                Utils.addRequest(new GetUserInfoRequest(tokenType, accessToken,
                        res -> subscriber.onSuccess(res[0]), subscriber::onError)));
    }

    public static Single<UserOptionsDto> putUserOptionsRequest(User user) {
        return Single.create(subscriber ->
                Utils.addRequest(new UpdateUserOptionsRequest(user, subscriber::onSuccess, subscriber::onError)));
    }

    public static Single<EmptyResponse> postUserSessionLogRequest(List<UserActivityRequestDto> body) {
        return Single.create(subscriber ->
                Utils.addRequest(new PostSessionLogRequest(body, subscriber::onSuccess, subscriber::onError)));
    }

    /**
     * syncExam, syncAssignment and syncAnswers all build a SyncRequest. They differ only in which
     * constructor overload gets an exam, an assignment or neither alongside the answers.
     */
    public static Single<SyncDto> syncExam(Exam exam, List<Answer> answers) {
        return Single.create(subscriber ->
                Utils.addRequest(new SyncRequest(subscriber::onSuccess, subscriber::onError, exam, answers)));
    }

    public static Single<SyncDto> syncAssignment(Assignment assignment, List<Answer> answers) {
        return Single.create(subscriber ->
                Utils.addRequest(new SyncRequest(subscriber::onSuccess, subscriber::onError, assignment, answers)));
    }

    public static Single<SyncDto> syncAnswers(List<Answer> answers) {
        return Single.create(subscriber ->
                Utils.addRequest(new SyncRequest(subscriber::onSuccess, subscriber::onError, answers)));
    }

}
