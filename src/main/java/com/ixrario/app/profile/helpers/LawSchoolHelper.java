/*
 * Fetches the law school list from the server, saves it to the local law school table and emits it
 * through the inherited loadingData. A failure emits an empty array instead. The request is
 * started from the inherited dispatch queue, and the success handling is posted back onto that
 * queue. isLoading brackets the whole fetch, getInstance shares one instance, and onLogout empties
 * the table.
 */
package com.ixrario.app.profile.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.LawSchool;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.profile.network.GetLawSchoolRequest;

public class LawSchoolHelper extends BaseDataHelper<LawSchool, Long> {

    private static LawSchoolHelper instance;

    private LawSchoolHelper() {
        super(DbHelper.getInstance(Application.getInstance()).lawSchoolDao);
    }

    public static LawSchoolHelper getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null)
            instance = new LawSchoolHelper();

        return instance;
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(()-> {
            isLoading = true;
            GetLawSchoolRequest request = new GetLawSchoolRequest(response -> {
                // The success work is posted back onto the dispatch queue, so the database write
                // and the isLoading reset run there rather than on the thread that delivered the
                // response; the error branch below does not make that hop.
                getDispatchQueue().postRunnable(()-> {
                    FLog.d(getTag(), "response law school success ");
                    dao.insertOrReplaceInTx(response);
                    isLoading = false;
                    loadingData.onNext(response);
                });
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                // An empty array is emitted on failure so listeners still receive a result.
                loadingData.onNext(new LawSchool[]{});
            });
            Utils.addRequest(request);
        });
    }

    public void onLogout() {
        dao.deleteAll();
    }

    @Override
    public String getTag() {
        return "LawSchoolHelper";
    }
}
