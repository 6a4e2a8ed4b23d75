/*
 * Fetches the country list from the server, stores it in the local country table and announces the
 * result through the inherited loadingData. getDataFromServer queues the request on the inherited
 * dispatch queue. A successful response is written with insertOrReplaceInTx. isLoading is raised
 * before the request and lowered on both outcomes, and onLogout empties the table.
 */
package com.ixrario.app.profile.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Country;
import com.ixrario.app.common.helpers.BaseDataHelper;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.profile.network.GetCountryRequest;

public class CountryHelper extends BaseDataHelper<Country, Long> {

    private static CountryHelper instance;

    private CountryHelper() {
        super(DbHelper.getInstance(Application.getInstance()).countryDao);
    }

    public static CountryHelper getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null)
            instance = new CountryHelper();

        return instance;
    }

    @Override
    public void getDataFromServer() {
        // isLoading becomes true only when the queue runs this task, not when getDataFromServer
        // returns.
        getDispatchQueue().postRunnable(()-> {
            isLoading = true;
            GetCountryRequest request = new GetCountryRequest(response -> {
                FLog.d(getTag(), "response country success ");
                dao.insertOrReplaceInTx(response);
                isLoading = false;
                loadingData.onNext(response);
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                // A failure still emits, as an empty array, so listeners see an empty result
                // instead of no emission.
                loadingData.onNext(new Country[]{});
            });
            Utils.addRequest(request);
        });
    }

    public void onLogout() {
        dao.deleteAll();
    }

    @Override
    public String getTag() {
        return "CountryHelper";
    }
}
