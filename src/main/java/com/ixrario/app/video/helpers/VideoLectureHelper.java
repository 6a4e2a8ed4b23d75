/*
 * Fetches the video lecture list after the current user has been resolved, stores it and emits it
 * on loadingData. The request is only sent once getCurrentUserRx emits a user, and that user
 * decides whether an extra lecture is added before storing. A failed request clears isLoading and
 * emits an empty array.
 */
package com.ixrario.app.video.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.VideoLecture;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.helpers.UserHelper;
import com.ixrario.app.video.requests.GetVideoLecturesRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoLectureHelper extends BaseDataHelper<VideoLecture, Long> {

    private final static String LOG_TAG = "VideoLectureHelper";

    private static VideoLectureHelper instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static VideoLectureHelper getInstance() {
        if (instance == null) {
            instance = new VideoLectureHelper();
        }
        return instance;
    }

    private VideoLectureHelper() {
        super(DbHelper.getInstance(Application.getInstance()).videoLectureDao);
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;

            // No error handler is given to subscribe, so if the user lookup fails, no request is
            // sent and isLoading is not cleared here.
            UserHelper.getInstance().getCurrentUserRx(false).subscribe(userInfo -> {
                Utils.addRequest(new GetVideoLecturesRequest(response -> {
                    FLog.d(getTag(), "response videos success ");

                    // A null response becomes an empty list. The copy is needed because
                    // Arrays.asList is fixed-size and the add below would throw.
                    List<VideoLecture> videoSubjectList = response == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(response));
                    // Users with MBE access get an extra locally stored lecture
                    if (userInfo.hasMBEVideo()) {
                        VideoLecture fakeSubject = new VideoLecture();
                        // Because the id is fixed, each fetch writes the same entry again instead
                        // of adding another one.
                        fakeSubject.setId(-1L);
                        fakeSubject.setTitle("Mastering the MBE");
                        fakeSubject.setSproutId("489bd0ba1818e1c6c0");
                        videoSubjectList.add(fakeSubject);
                    }

                    dao.insertOrReplaceInTx(videoSubjectList);
                    isLoading = false;
                    // Emits the raw response, which may be null and never contains the extra
                    // lecture; only the stored list has it.
                    loadingData.onNext(response);
                }, error -> {
                    FLog.e(getTag(), "occurred error while getting videos : " + error.getMessage());
                    isLoading = false;
                    loadingData.onNext(new VideoLecture[0]);
                }));

            });

        });
    }

    /**
     * Removes every stored lecture.
     */
    public void onLogout() {
        this.dao.deleteAll();
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }
}
