/*
 * Keeps legal topics in a DbHelper DAO through BaseDataHelper, in the same way as the subject
 * helper. There is no sorting or filtering. A server fetch on the dispatch queue writes topics to
 * the DAO and pushes them, or an empty array on failure, to loadingData. onLogout deletes the
 * stored topics.
 */
package com.ixrario.app.common.helpers;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.Topic;
import com.ixrario.app.common.utils.Utils;
import com.ixrario.app.main.requests.GetLegalTopicsRequest;

public class LegalTopicHelper extends BaseDataHelper<Topic, Long> {

    static LegalTopicHelper instance;

    private LegalTopicHelper() {
        super(DbHelper.getInstance(Application.getInstance()).legalTopicDao);
    }

    /**
     * Created lazily on first call and shared after that.
     */
    public static LegalTopicHelper getInstance() {
        if (instance == null)
            instance = new LegalTopicHelper();
        return instance;
    }

    @Override
    public String getTag() {
        return "LegalTopicHelper";
    }

    @Override
    public void getDataFromServer() {
        getDispatchQueue().postRunnable(() -> {
            isLoading = true;
            Utils.addRequest(new GetLegalTopicsRequest(topics -> {
                FLog.d(getTag(), "response legal topics success ");
                // Matching keys are replaced and topics already stored but not returned are kept.
                dao.insertOrReplaceInTx(topics);
                isLoading = false;
                loadingData.onNext(topics);
            }, error -> {
                FLog.e(getTag(), "occurred error : " + error.getMessage());
                isLoading = false;
                loadingData.onNext(new Topic[0]);
            }));
        });
    }

    /**clear data on logout**/
    public void onLogout(){
        dao.deleteAll();
    }
}
