/*
 * Requests state benchmarks for one region and bar exam date: both ids go into the query string,
 * and the reply is parsed into an array of benchmark records handed to the given listeners.
 */
package com.ixrario.app.performance.requests;

import com.ixrario.app.base.network.requests.BaseRequest;
import com.ixrario.app.base.network.requests.SecureRequest;
import com.ixrario.app.common.network.IxraRioApi;
import com.ixrario.app.main.dto.StateBenchmarksDto;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class GetStateBenchmarks extends SecureRequest<StateBenchmarksDto[]>
{
    public GetStateBenchmarks( Response.Listener<StateBenchmarksDto[]> responseListener,
                               Response.ErrorListener errorListener,
                               Integer regionId,
                               Integer barExamDateId )
    {
        // The query string is built by encodeParameters from UriParams, so both parameter names
        // come from its SerializedName keys.
        super(   new IxraRioApi.Performance.StateBenchmarks().URL + "?" +
                BaseRequest.encodeParameters( new UriParams( regionId, barExamDateId ) ),
                 StateBenchmarksDto[].class,
                 responseListener,
                 errorListener,
                 0 );
    }


    /**
     * Holds only the two query values; their serialized names set the keys used in the URL.
     */
    static class UriParams
    {
        @SerializedName( "regionId" ) Integer regionId;
        @SerializedName( "barExamDateId" ) Integer barExamDateId;

        UriParams( Integer regionId, Integer barExamDateId )
        {
            this.regionId = regionId;
            this.barExamDateId = barExamDateId;
        }
    }
}
