/*
 * Declares the Retrofit endpoints for claims, each returning an RxJava Observable that emits the
 * parsed response. Lookups (claim codes, divisions) and listings (pending, approvals, paged
 * history, duplicate check) are GET requests with their keys in the path. Submitting, deleting and
 * approving are POSTs with multipart or form bodies. Subscriber and company IDs scope most of the
 * calls.
 */
package hk.com.evvabex.ecwork.activity.eclaim;

import hk.com.evvabex.ecwork.utils.ClaimType;
import hk.com.evvabex.ecwork.utils.Division;
import hk.com.evvabex.ecwork.utils.EClaimApproveRecord;
import hk.com.evvabex.ecwork.utils.EClaimRecord;
import hk.com.evvabex.ecwork.utils.EclaimForm;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EClaimApiClient {

    /**
     * Retrofit writes one form field per list element, in list order, under the bracketed names,
     * so the three lists line up with each other only by index.
     */
    @FormUrlEncoded
    @POST("/approveEClaim")
    Observable<Boolean> approveEClaim(@Field("applicationID[]") ArrayList<String> applicationID, @Field("status[]") ArrayList<String> status, @Field("approverComment[]") ArrayList<String> approverComment);

    @Multipart
    @POST("/deleteEClaim")
    Observable<EClaimRecord> deleteEClaim(@Part("applicationID") RequestBody applicationID);

    /**
     * Every value, numbers and dates included, goes as its own text part; the last part name
     * injects a filename into its Content-Disposition header, so the attachment is always sent as
     * attach.png.
     */
    @Multipart
    @POST("/applyEclaim")
    Observable<EclaimForm> applyEclaim(@Part("subscriberID") RequestBody subscriberID, @Part("companyID") RequestBody companyID, @Part("userID") RequestBody userID,
                                                       @Part("claimCode") RequestBody claimCode, @Part("divisionCode") RequestBody divisionCode,
                                                       @Part("currency") RequestBody currency, @Part("amount") RequestBody amount, @Part("exchangeRate") RequestBody exchangeRate,
                                                       @Part("details") RequestBody details, @Part("transDate") RequestBody transDate,
                                                       @Part("file\"; filename=\"attach.png\" ") RequestBody profilePic);


    /**
     * The leading slash makes each path absolute, so it replaces any path on the base URL;
     * Retrofit URL-encodes the path values.
     */
    @GET("/getEclaimApprove/{subscriberID}/{companyID}/{userID}")
    Observable<ArrayList<EClaimApproveRecord>> getEclaimApprove(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID, @Path("userID") String userID);


    @GET("/getEclaimPending/{subscriberID}/{companyID}/{userID}")
    Observable<ArrayList<EClaimRecord>> getEclaimPending(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID, @Path("userID") String userID);

    /**
     * The date range sits in the path while paging goes as query parameters, for example
     * ?page=2&pageSize=20 for the second page of twenty.
     */
    @GET("/getEClaimHistory/{subscriberID}/{companyID}/{userID}/{fromDate}/{toDate}")
    Observable<ArrayList<EClaimRecord>> getEclaimHistory(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID, @Path("userID") String userID,
                                                         @Path("fromDate") String fromDate, @Path("toDate") String toDate,
                                                         @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/getDuplicateClaim/{subscriberID}/{companyID}/{userID}/{date}/{claimCode}")
    Observable<Boolean> getDuplicateClaim(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID, @Path("userID") String userID,
                                              @Path("date") String date, @Path("claimCode") String claimCode);

    @GET("/getClaimCodeList/{subscriberID}/{companyID}")
    Observable<ArrayList<ClaimType>> getClaimCodeList(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID);

    @GET("/getDivisionList/{subscriberID}/{companyID}")
    Observable<ArrayList<Division>> getDivisionList(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID);



}
