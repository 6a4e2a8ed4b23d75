/*
 * Keeps the local table of retaker exams in line with the server. getDataFromServer runs on the
 * dispatch queue and sets isLoading while the list request is pending. A successful response
 * replaces every stored row and is published on loadingData. A failure clears isLoading and sends
 * the error to loadingData.
 */
package com.ixrario.app.exams.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.RetakerExam;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.requsets.GetRetakerListRequest;

public class RetakerHelper extends BaseDataHelper<RetakerExam, Long> {

    private static RetakerHelper instance;

    private static final String LOG_TAG = "RetakerHelper";

    public static RetakerHelper getInstance() {
        if (instance == null) {
            instance = new RetakerHelper();
        }
        return instance;
    }

    private RetakerHelper() {
        super(DbHelper.getInstance(Application.getInstance()).retakerExamDao);
    }

    @Override
    public void getDataFromServer() {

        getDispatchQueue().postRunnable(() -> {
            isLoading = true;

            Utils.addRequest(new GetRetakerListRequest(retakerExams -> {
                FLog.i(getTag(), "getDataFromServer success ");
                // Clearing before insertOrReplaceInTx leaves only the server's current list, not a
                // merge with older rows.
                dao.deleteAll();

                dao.insertOrReplaceInTx(retakerExams);

                isLoading = false;
                loadingData.onNext(retakerExams);
            }, error -> {
                FLog.i(getTag(), "getDataFromServer error : " + error.getMessage());
                isLoading = false;
                // isLoading is reset before the error is forwarded, so error handlers see loading
                // as finished.
                loadingData.onError(error);
            }));
        });
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }
}
