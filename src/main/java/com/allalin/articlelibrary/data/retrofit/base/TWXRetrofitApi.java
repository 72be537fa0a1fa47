/*
 * Retrofit declarations of the server endpoints. GET answers come back either converted from JSON
 * or as a raw ResponseBody, and the POST calls send form-encoded fields.
 */
package com.allalin.articlelibrary.data.retrofit.base;

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The publisher's API; every path lies under the project's id.
 */
public interface TWXRetrofitApi {

    @GET("{projectId}/application")
    Call<TWXProjectWithRelations> application(@Path("projectId") String projectId, @QueryMap Map<String, Object> params,
                                              @Query("entitlement_token") String entitlementToken, @Query("version") int version);

    /**
     * The map carries the optional "etag" that TWXJobManager.addResourceJob adds. The answer is
     * either a zip body or a 304 when nothing changed.
     */
    @GET("{projectId}/resources")
    Call<ResponseBody> resources(@Path("projectId") String projectId, @QueryMap Map<String, String> params);

    /** uri is a path relative to the project's folder. */
    @GET("{projectId}/{uri}")
    Call<ResponseBody> uriForDownload(@Path("projectId") String projectId, @Path(value = "uri", encoded = true) String uri, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{projectId}/register")
    Call<RegisterModel> register(@Path("projectId") String projectId, @FieldMap Map<String, Object> fields);

    /**
     * The answer is Void: only the status code matters, and no body is converted.
     */
    @FormUrlEncoded
    @POST("{projectId}/purchase")
    Call<Void> purchase(@Path("projectId") String projectId, @FieldMap Map<String, Object> fields);

    /**
     * Like purchase, only the status code of the answer is used.
     */
    @FormUrlEncoded
    @POST("{projectId}/purchase-history")
    Call<Void> purchaseHistory(@Path("projectId") String projectId, @FieldMap Map<String, Object> fields);
}
