/*
 * Requests the overall performance average for a date range as an authenticated GET. The start and
 * end dates are wrapped in UriParams and encoded into the query string, and the reply is converted
 * into a BasePerformanceDto.
 */
package com.ixrario.app.main.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.BasePerformanceDto;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GetOverallAverage extends SecureRequest<BasePerformanceDto> {
    public GetOverallAverage(Response.Listener<BasePerformanceDto> responseListener,
                             Response.ErrorListener errorListener,
                             Date startDate, Date endDate) {
        super(new IxraRioApi.Performance.OverallAverage().URL + "?" +
                        BaseRequest.encodeParameters(new UriParams(startDate, endDate)),
                BasePerformanceDto.class, responseListener, errorListener, Method.GET);
    }

    /**
     * Query parameter holder whose SerializedName values fix the keys as startDate and endDate;
     * how each Date is written into the URL is decided by BaseRequest.encodeParameters.
     */
    static class UriParams {
        @SerializedName("startDate")
        Date startDate;
        @SerializedName("endDate")
        Date endDate;

        UriParams(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }
}
