/*
 * Fetches bar exam dates from the server, caches them in the local exam date table and emits them
 * through the inherited loadingData. getDataFromServer queues the request on the inherited
 * dispatch queue. On success the dates are saved and emitted, and on failure an empty array is
 * emitted. isLoading is cleared on both outcomes. getInstance shares one instance, and onLogout
 * clears the table.
 */
package com.ixrario.app.profile.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.BarExamDate;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.profile.network.GetExamDateRequest;

public class ExamDateHelper extends BaseDataHelper<BarExamDate, Long> {
    private static ExamDateHelper instance;

    private ExamDateHelper() {
        super(DbHelper.getInstance(Application.getInstance()).barExamDateDao);
    }

    public static ExamDateHelper getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null)
            instance = new ExamDateHelper();

        return instance;
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(()-> {
            isLoading = true;
            GetExamDateRequest request = new GetExamDateRequest(response -> {
                FLog.d(getTag(), "response examDates success ");
                // The write runs directly in the response callback, on whichever thread delivers
                // it, with no hop back to the dispatch queue.
                dao.insertOrReplaceInTx(response);
                isLoading = false;
                loadingData.onNext(response);
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                // The error path emits an empty array so listeners get an empty result in place of
                // an error.
                loadingData.onNext(new BarExamDate[]{});
            });
            Utils.addRequest(request);
        });
    }

    public void onLogout() {
        dao.deleteAll();
    }

    @Override
    public String getTag() {
        return "BarExamDateHelper";
    }
}
