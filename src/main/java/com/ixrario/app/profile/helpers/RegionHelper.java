/*
 * Fetches the region list from the server, stores it in the local region table and emits it
 * through the inherited loadingData. A failure emits an empty array instead. The request is
 * started from the inherited dispatch queue, and a successful response is handled back on that
 * queue. isLoading is cleared on both outcomes, getInstance shares one instance, and onLogout
 * empties the table.
 */
package com.ixrario.app.profile.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Region;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.profile.network.GetRegionRequest;

public class RegionHelper extends BaseDataHelper<Region, Long> {
    
    private static RegionHelper instance;

    private RegionHelper() {
        super(DbHelper.getInstance(Application.getInstance()).regionDao);
    }

    public static RegionHelper getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null)
            instance = new RegionHelper();

        return instance;
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(()-> {
            isLoading = true;
            GetRegionRequest request = new GetRegionRequest(response -> {
                // The database write and isLoading reset are posted back onto the dispatch queue
                // instead of running on the thread that delivered the response.
                getDispatchQueue().postRunnable(()-> {
                    FLog.d(getTag(), "response law school success ");
                    dao.insertOrReplaceInTx(response);
                    isLoading = false;
                    loadingData.onNext(response);
                });
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                // On failure listeners receive an empty array, and isLoading is cleared without a
                // queue hop.
                loadingData.onNext(new Region[]{});
            });
            Utils.addRequest(request);
        });
    }

    public void onLogout() {
        dao.deleteAll();
    }

    @Override
    public String getTag() {
        return "RegionHelper";
    }
}
