/*
 * Loads video subjects for the current user, stores them and emits them on loadingData, and sorts
 * them by order whenever they are read. getDataFromServer first resolves the user, then builds a
 * URL that ends with the user's retaker flag and sends the request. Success stores and emits the
 * response. A failure of either the user lookup or the request clears isLoading and emits an empty
 * array. getDataSafeObservable wraps the inherited stream so that every list it emits is sorted.
 */
package com.ixrario.app.video.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.VideoSubject;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.main.requests.GetVideoSubjectRequest;

import java.util.Collections;
import java.util.List;

import rx.Observable;

public class VideoSubjectHelper extends BaseDataHelper<VideoSubject, Long> {

    private final static String LOG_TAG = "VideoSubjectHelper";

    private static VideoSubjectHelper instance;

    public VideoSubjectHelper() {
        super(DbHelper.getInstance(Application.getInstance()).videoSubjectDao);
    }

    public static VideoSubjectHelper getInstance(){
        if(instance==null){
            instance = new VideoSubjectHelper();
        }
        return instance;
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }

    @Override
    public Observable<List<VideoSubject>> getDataSafeObservable() {
        return super.getDataSafeObservable().map(videoSubjectList -> {
            // Sorts the list in place by ascending order, so orders 3, 1, 2 become 1, 2, 3; a
            // subject with a null order throws a NullPointerException.
            Collections.sort(videoSubjectList, (videoSubject, t1) -> videoSubject.getOrder().compareTo(t1.getOrder()));
            return videoSubjectList;
        });
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            UserHelper.getInstance()
                    .getCurrentUserRx(true)
                    .subscribe(userInfo -> {
                        IxraRioApi.VideoSubject videoSubject = new IxraRioApi.VideoSubject();
                        // The URL ends with the retaker flag of the current session
                        String param = videoSubject.URL + ((userInfo.getCurrentSession() != null && userInfo.getCurrentSession().hasRetaker()));
                        FLog.d(getTag(), param);
                        GetVideoSubjectRequest request = new GetVideoSubjectRequest(param, videoSubjectsResponse -> {
                            FLog.d(getTag(), "response video subjects success ");
                            // The response is stored exactly as received; sorting happens only
                            // when the data is read.
                            dao.insertOrReplaceInTx(videoSubjectsResponse);
                            isLoading = false;
                            loadingData.onNext(videoSubjectsResponse);
                        }, error -> {
                            FLog.e(getTag(), "occurred error : " + error.getMessage());
                            isLoading = false;
                            loadingData.onNext(new VideoSubject[0]);
                        });
                        Utils.addRequest(request);
                    }, error -> {
                        // A failed user lookup still ends the load and emits an empty array, so
                        // subscribers are not left waiting.
                        FLog.e(getTag(), "occurred error : " + error.getMessage());
                        isLoading = false;
                        loadingData.onNext(new VideoSubject[0]);
                    });

        });
    }

    /**
     * Removes every stored subject.
     */
    public void onLogout() {
        this.dao.deleteAll();
    }

}
