/*
 * Declares a Retrofit GET call that puts five string path values into the URL and maps the JSON
 * reply onto GetHolidayResult.
 */
package hk.com.evvabex.ecwork.activity.leave.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiClient {
    @GET("/getHoliday/{subscriberID}/{companyID}/{userID}/{fromDate}/{toDate}")
    Call<GetHolidayResult> getHoliday(@Path("subscriberID") String subscriberID, @Path("companyID") String companyID, @Path("userID") String userID, @Path("fromDate") String fromDate, @Path("toDate") String toDate);
}
