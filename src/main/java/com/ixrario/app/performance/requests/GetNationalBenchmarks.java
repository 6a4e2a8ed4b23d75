/*
 * Requests national benchmarks for one bar exam date: the id goes into the query string, and the
 * reply is parsed into an array of benchmark records handed to the given listeners.
 */
package com.ixrario.app.performance.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.NationalBenchmarksDto;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class GetNationalBenchmarks extends  SecureRequest<NationalBenchmarksDto[]>
{
    public GetNationalBenchmarks( Response.Listener<NationalBenchmarksDto[]> responseListener,
                                 Response.ErrorListener errorListener,
                                 Integer barExamDateId )
    {
        // The query string is built by encodeParameters from UriParams, so the parameter name
        // comes from its SerializedName key.
        super( new IxraRioApi.Performance.NationalBenchmarks().URL + "?" +
                BaseRequest.encodeParameters( new UriParams( barExamDateId ) ),
                NationalBenchmarksDto[].class,
                responseListener,
                errorListener,
                0 );
    }

    /**
     * Holds only the query value; its serialized name sets the key used in the URL.
     */
    static class UriParams
    {
        @SerializedName( "barExamDateId" ) Integer          barExamDateId;

        UriParams( Integer barExamDateId )
        {
            this.barExamDateId = barExamDateId;
        }
    }
}
