/*
 * Retrofit interface whose deleteAccount call sends a POST with the subscriber, company and user
 * IDs as path segments and emits the response body as a String Observable.
 */
package hk.com.evvabex.ecwork.activity.setting;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SettingApiClient {
    @POST(value = "/deleteAccount/{subscriberID}/{companyID}/{userID}")
    Observable<String> deleteAccount(@Path("subscriberID") String subscriberID,
                                      @Path("companyID") String companyID,
                                      @Path("userID") String userID
                                      );
}
