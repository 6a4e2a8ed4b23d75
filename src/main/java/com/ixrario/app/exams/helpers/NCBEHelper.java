/*
 * Keeps the local table of NCBE exams in line with the server. getDataFromServer posts work to the
 * dispatch queue, which sends a list request and sets isLoading while it is in flight. On success
 * it replaces the whole table with the response and publishes the list on loadingData. On failure
 * it passes the error to loadingData. onLogout empties the table.
 */
package com.ixrario.app.exams.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.NCBEExam;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.exams.requsets.GetNCBEListRequest;

public class NCBEHelper extends BaseDataHelper<NCBEExam, Long> {

    private static NCBEHelper instance;

    public static NCBEHelper getInstance() {
        if (instance == null) {
            instance = new NCBEHelper();
        }
        return instance;
    }

    private NCBEHelper() {
        super(DbHelper.getInstance(Application.getInstance()).ncbeExamDao);
    }

    @Override
    public String getTag() {
        return "NCBEHelper";
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            Utils.addRequest(new GetNCBEListRequest(ncbeExams -> {
                FLog.i(getTag(), "getDataFromServer success ");
                // The table is cleared before the insert, so exams the server no longer returns do
                // not linger locally.
                dao.deleteAll();

                dao.insertOrReplaceInTx(ncbeExams);

                // isLoading is cleared before the list is published, so subscribers already see
                // loading as finished.
                isLoading = false;
                loadingData.onNext(ncbeExams);
            }, error -> {
                FLog.i(getTag(), "getDataFromServer error : " + error.getMessage());
                isLoading = false;
                loadingData.onError(error);
            }));
        });
    }

    public void onLogout() {
        dao.deleteAll();
    }
}
