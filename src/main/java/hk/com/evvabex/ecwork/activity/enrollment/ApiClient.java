/*
 * Declares the HTTP calls of the enrolment back end as a Retrofit service, which Retrofit turns
 * into a working object through create. Lookups are GETs whose keys (subscriber, company, user,
 * batch, fund, terms or record id) travel as path segments, and whose JSON replies map to lists of
 * model objects. Writes come in three styles: form-encoded parallel arrays for multi-row saves,
 * multipart parts for form fields and flags, and request bodies. Each method only builds a Call,
 * and nothing is sent until the caller enqueues or executes it.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Path templates with and without a leading slash both resolve to the host root here, because the
 * base URL the activity gives Retrofit has no path of its own. If that base URL ever gains a path,
 * the two styles diverge: slash-led paths ignore it and the others append to it.
 */
public interface ApiClient {

    /**
     * Each path value is URL-encoded before substitution, so a key containing '/' becomes %2F
     * inside one segment instead of adding a segment. A null key makes Retrofit throw when the
     * request is built rather than send an empty segment. The reply must be a JSON array, even
     * when only one record matches.
     */
    @GET("/getEEnrolmentVideo/{subscriberID}")
    Call<ArrayList<Enrollment_Video>> get_video_by_subscriberID (@retrofit2.http.Path("subscriberID") String subscriberID);

    /**
     * Record-id lookup; the subscriber lookup below uses its own path name rather than a second
     * segment, so the two keys never share a URL.
     */
    @GET("/getEEnrolmentMpfInfo/{id}")
    Call<ArrayList<Enrollment_Info>> get_info_by_ID(@retrofit2.http.Path("id") String ID);

    @GET("/getEEnrolmentMpfInfoBySubscriberId/{subscriberID}")
    Call<ArrayList<Enrollment_Info>> get_info_by_subscriberID(@retrofit2.http.Path("subscriberID") String subscriberID);

    /**
     * Returns every fund of one subscriber. The two getEEnrolmentFund paths below share one name
     * and are told apart only by how many segments follow it.
     */
    @GET("/getAllEEnrolmentFund/{subscriberID}")
    Call<ArrayList<Enrollment_Fund>> get_all_fund_by_subscriberID(@retrofit2.http.Path("subscriberID") String subscriberID);

    @GET("/getEEnrolmentFund/{id}")
    Call<ArrayList<Enrollment_Fund>> get_fund_by_ID(@retrofit2.http.Path("id") String ID);

    /**
     * The first argument fills the subscriberID segment and the second the fundCode segment; a
     * code with spaces or slashes is sent percent-encoded.
     */
    @GET("/getEEnrolmentFund/{subscriberID}/{fundCode}")
    Call<ArrayList<Enrollment_Fund>> get_fund_by_subscriberID_fundCode(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("fundCode") String fundCode);

    /**
     * Keyed by user alone, with no subscriber or company segment in the path.
     */
    @GET("/getAllEEnrolmentForm/{userID}")
    Call<ArrayList<Enrollment_Form>> get_form_by_userID(@retrofit2.http.Path("userID") String userID);

    @GET("/getEEnrolmentForm/{id}")
    Call<ArrayList<Enrollment_Form>> get_form_by_ID(@retrofit2.http.Path("id") String ID);

    /**
     * Narrows the lookup by subscriber, company and user but not batch, unlike the fund-choice,
     * tax and update paths that add a fourth batch segment.
     */
    @GET("/getEEnrolmentForm/{subscriberID}/{companyID}/{userID}")
    Call<ArrayList<Enrollment_Form>> get_form_by_subscriberID_companyID_userID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID);

    /**
     * The path text must match the server route character for character; it spells Enrollment
     * differently from the getEEnrolment names used by most other calls.
     */
    @GET("getEEnrollmentFundchoice/{subscriberID}/{companyID}/{userID}/{batchID}")
    Call<ArrayList<Enrollment_FundChoice>> get_fundChoice_by_subscriberID_companyID_userID_batchID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID, @retrofit2.http.Path("batchID") String batchID);

    /**
     * Both user lookups build the identical URL getUserById/{value}, so choosing one over the
     * other changes nothing on the wire; the argument must be whatever key that route expects.
     */
    @GET("getUserById/{id}")
    Call<ArrayList<Enrollment_User>> get_user_by_ID(@retrofit2.http.Path("id") String ID);

    @GET("getUserById/{userID}")
    Call<ArrayList<Enrollment_User>> get_user_by_userID(@retrofit2.http.Path("userID") String userID);

    /**
     * Same route name as the batch fund-choice lookup but with one segment instead of four.
     */
    @GET("getEEnrollmentFundchoice/{id}")
    Call<ArrayList<Enrollment_FundChoice>> get_fundChoice_by_ID(@retrofit2.http.Path("id") String ID);

    /**
     * The date range travels as two path segments, so a date written with '/' arrives as %2F
     * within one segment. The reply is declared as a String rather than a mapped model.
     */
    @GET("getHoliday/{subscriberID}/{companyID}/{userID}/{fromDate}/{toDate}")
    Call<String> get_holiday_by_subscriberID_companyID_userID_fromDate_toDate(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID, @retrofit2.http.Path("fromDate") String fromDate, @retrofit2.http.Path("toDate") String toDate);


    /**
     * Saves several fund-choice rows in one form-encoded POST. Each list becomes a field repeated
     * under the same name, so row i is the i-th element of every list: two choices give
     * subscriberID[]=S&subscriberID[]=S&fundCode[]=F1&fundCode[]=F2 and so on. The lists must
     * therefore be of equal length. A null element is skipped rather than sent, which puts the
     * later rows of that list out of step with the others.
     */
    @FormUrlEncoded
    @POST("/eEnrollmentFundchoice")
    Call<JSONObject> create_fundChoice(@Field("subscriberID[]") ArrayList<String> subscriberID, @Field("companyID[]") ArrayList<String> companyID, @Field("userID[]") ArrayList<String> userID, @Field("batchID[]") ArrayList<String> batchID, @Field("fundCode[]") ArrayList<String> fundCode, @Field("fundNameEng[]") ArrayList<String> fundNameEng, @Field("fundNameChi[]") ArrayList<String> fundNameChi, @Field("fundNamePrc[]") ArrayList<String> fundNamePrc,@Field("allocation[]") ArrayList<String> allocation);

    @PUT("updateEEnrolmentFundchoice")
    Call update_fundChoice_by(@retrofit2.http.Body String subscriberID, @retrofit2.http.Body String companyID, @retrofit2.http.Body String usr, @retrofit2.http.Body String batch, @retrofit2.http.Body String fundCode, @retrofit2.http.Body String fundNameEng, @retrofit2.http.Body String fundNameChi, @retrofit2.http.Body String fundNamePrc, @retrofit2.http.Body String allocation);

    @PUT("updateEEnrolmentFundchoice/{id}")
    Call update_fundChoice_by_ID(@retrofit2.http.Path("id") String ID, @retrofit2.http.Body String subscriberID, @retrofit2.http.Body String companyID, @retrofit2.http.Body String usr, @retrofit2.http.Body String batch, @retrofit2.http.Body String fundCode, @retrofit2.http.Body String fundNameEng, @retrofit2.http.Body String fundNameChi, @retrofit2.http.Body String fundNamePrc, @retrofit2.http.Body String allocation);

    /**
     * Same parallel-array encoding as the fund-choice save, here for tax residency rows. rowNo[]
     * carries each row's number, and the tin, no-TIN option and no-TIN reason fields for a row sit
     * at the same index as that row.
     */
    @FormUrlEncoded
    @POST("/updateEEnrolmentTaxJurisdiction")
    Call<JSONObject> updateEEnrolmentTaxJurisdiction(@Field("subscriberID[]") ArrayList<String> subscriberID, @Field("companyID[]") ArrayList<String> companyID, @Field("userID[]") ArrayList<String> userID, @Field("batchID[]") ArrayList<String> batchID, @Field("residentStatus[]") ArrayList<String> residentStatus, @Field("rowNo[]") ArrayList<String> rowNo, @Field("taxResidency[]") ArrayList<String> taxResidency, @Field("tinAvailableFlag[]") ArrayList<String> tinAvailableFlag, @Field("tin[]") ArrayList<String> tin, @Field("noTinAvailableOption[]") ArrayList<String> noTinAvailableOption, @Field("noTinAvailableReason[]") ArrayList<String> noTinAvailableReason);

    @POST("/eEnrolmentForm")
    Call create_form(@retrofit2.http.Body String subscriberID, @retrofit2.http.Body String companyID, @retrofit2.http.Body String usr, @retrofit2.http.Body String batch, @retrofit2.http.Body String ssn, @retrofit2.http.Body String ssnBillingClassNo, @retrofit2.http.Body String memAccNo, @retrofit2.http.Body String memCat, @retrofit2.http.Body String memStatus, @retrofit2.http.Body String commenceDate, @retrofit2.http.Body String surnameEng, @retrofit2.http.Body String givennameEng, @retrofit2.http.Body String givennameEng2, @retrofit2.http.Body String givennameEng3, @retrofit2.http.Body String surnameChi, @retrofit2.http.Body String givennameChi, @retrofit2.http.Body String dateBirth, @retrofit2.http.Body String sex, @retrofit2.http.Body String idType, @retrofit2.http.Body String idNo, @retrofit2.http.Body String dateEmploy, @retrofit2.http.Body String roomFlat, @retrofit2.http.Body String floor, @retrofit2.http.Body String block, @retrofit2.http.Body String building, @retrofit2.http.Body String estate, @retrofit2.http.Body String street, @retrofit2.http.Body String district, @retrofit2.http.Body String area, @retrofit2.http.Body String city, @retrofit2.http.Body String postalCode, @retrofit2.http.Body String country, @retrofit2.http.Body String mobileNo, @retrofit2.http.Body String telNo, @retrofit2.http.Body String email, @retrofit2.http.Body String eStatementFlag);

    @PUT("/updateEEnrolmentForm/{subscriberID}/{companyID}/{userID}/{batchID}")
    Call update_form_by_subscriberID_companyID_userID_batchID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String usr, @retrofit2.http.Path("batchID") String batch, @retrofit2.http.Body String ssn, @retrofit2.http.Body String ssnBillingClassNo, @retrofit2.http.Body String memAccNo, @retrofit2.http.Body String memCat, @retrofit2.http.Body String memStatus, @retrofit2.http.Body String commenceDate, @retrofit2.http.Body String surnameEng, @retrofit2.http.Body String givennameEng, @retrofit2.http.Body String givennameEng2, @retrofit2.http.Body String givennameEng3, @retrofit2.http.Body String surnameChi, @retrofit2.http.Body String givennameChi, @retrofit2.http.Body String dateBirth, @retrofit2.http.Body String sex, @retrofit2.http.Body String idType, @retrofit2.http.Body String idNo, @retrofit2.http.Body String dateEmploy, @retrofit2.http.Body String roomFlat, @retrofit2.http.Body String floor, @retrofit2.http.Body String block, @retrofit2.http.Body String building, @retrofit2.http.Body String estate, @retrofit2.http.Body String street, @retrofit2.http.Body String district, @retrofit2.http.Body String area, @retrofit2.http.Body String city, @retrofit2.http.Body String postalCode, @retrofit2.http.Body String country, @retrofit2.http.Body String mobileNo, @retrofit2.http.Body String telNo, @retrofit2.http.Body String email, @retrofit2.http.Body String eStatementFlag, @retrofit2.http.Body String personalDataFlag, @retrofit2.http.Body String investmentChoiceFlag);

    /**
     * Multipart update of one form, addressed by the record id in the path. Each RequestBody
     * becomes a part named after its form field, and its own content type is used for that part. A
     * null argument leaves its part out entirely. The reply is mapped into an Enrollment_Form.
     */
    @Multipart
    @PUT("/updateEEnrolmentForm/{id}")
    Call<Enrollment_Form> update_form_by_id(@retrofit2.http.Path("id") String id, @retrofit2.http.Part("subscriberID") RequestBody subscriberID, @retrofit2.http.Part("companyID") RequestBody companyID, @retrofit2.http.Part("userID") RequestBody usr, @retrofit2.http.Part("batchID") RequestBody batch, @retrofit2.http.Part("ssn") RequestBody ssn, @retrofit2.http.Part("ssnBillingClassNo") RequestBody ssnBillingClassNo, @retrofit2.http.Part("memAccNo") RequestBody memAccNo, @retrofit2.http.Part("memCat") RequestBody memCat, @retrofit2.http.Part("memStatus") RequestBody memStatus, @retrofit2.http.Part("commenceDate") RequestBody commenceDate, @retrofit2.http.Part("surnameEng") RequestBody surnameEng, @retrofit2.http.Part("givennameEng") RequestBody givennameEng, @retrofit2.http.Part("givennameEng2") RequestBody givennameEng2, @retrofit2.http.Part("givennameEng3") RequestBody givennameEng3, @retrofit2.http.Part("surnameChi") RequestBody surnameChi, @retrofit2.http.Part("givennameChi") RequestBody givennameChi, @retrofit2.http.Part("dateBirth") RequestBody dateBirth, @retrofit2.http.Part("sex") RequestBody sex, @retrofit2.http.Part("idType") RequestBody idType, @retrofit2.http.Part("idNo") RequestBody idNo, @retrofit2.http.Part("dateEmploy") RequestBody dateEmploy, @retrofit2.http.Part("roomFlat") RequestBody roomFlat, @retrofit2.http.Part("floor") RequestBody floor, @retrofit2.http.Part("block") RequestBody block, @retrofit2.http.Part("building") RequestBody building, @retrofit2.http.Part("estate") RequestBody estate, @retrofit2.http.Part("street") RequestBody street, @retrofit2.http.Part("district") RequestBody district, @retrofit2.http.Part("area") RequestBody area, @retrofit2.http.Part("city") RequestBody city, @retrofit2.http.Part("postalCode") RequestBody postalCode, @retrofit2.http.Part("country") RequestBody country, @retrofit2.http.Part("mobileNo") RequestBody mobileNo, @retrofit2.http.Part("telNo") RequestBody telNo, @retrofit2.http.Part("email") RequestBody email, @retrofit2.http.Part("eStatementFlag") RequestBody eStatementFlag, @retrofit2.http.Part("personalDataFlag") RequestBody personalDataFlag, @retrofit2.http.Part("investmentChoiceFlag") RequestBody investmentChoiceFlag);

    /**
     * Sends the signature path and the declaration flag as two parts, for the form picked by the
     * four path keys; the parameters usr and batch fill the userID and batchID segments. The reply
     * is parsed as a Gson JsonObject.
     */
    @Multipart
    @PUT("updateFormSignature/{subscriberID}/{companyID}/{userID}/{batchID}")
    Call<JsonObject> update_formSignature_by_subscriberID_companyID_userID_batchID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String usr, @retrofit2.http.Path("batchID") String batch, @retrofit2.http.Part("eeSignaturePath") RequestBody eeSignaturePath, @retrofit2.http.Part("declarationDataFlag") RequestBody declarationDataFlag);

    /**
     * Sends a single part, investmentChoiceFlag, for the form picked by the same four path keys.
     */
    @Multipart
    @PUT("updateFormInvestmentChoiceFlag/{subscriberID}/{companyID}/{userID}/{batchID}")
    Call<JsonObject> update_formInvestmentChoiceFlag_by_subscriberID_companyID_userID_batchID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String usr, @retrofit2.http.Path("batchID") String batch, @retrofit2.http.Part("investmentChoiceFlag") RequestBody investmentChoiceFlag);

    /**
     * Same addressing as the signature and investment-choice updates, with formStatusFlag as its
     * only part.
     */
    @Multipart
    @PUT("updateFormStatusFlag/{subscriberID}/{companyID}/{userID}/{batchID}")
    Call<JSONObject> update_formStatusFlag_by_subscriberID_companyID_userID_batchID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String usr, @retrofit2.http.Path("batchID") String batch, @retrofit2.http.Part("formStatusFlag") RequestBody formStatusFlag);

    @PUT("/updateEEnrolmentFund/{id}")
    Call update_fund_by_ID(@retrofit2.http.Path("id") String ID, @retrofit2.http.Body String fundLogo, @retrofit2.http.Body String fundCode, @retrofit2.http.Body String fundNo, @retrofit2.http.Body String fundNameEng, @retrofit2.http.Body String fundFactSheetEng, @retrofit2.http.Body String fundNameChi, @retrofit2.http.Body String fundFactSheetChi, @retrofit2.http.Body String fundNamePrc, @retrofit2.http.Body String fundFactSheetPrc, @retrofit2.http.Body String riskLevel, @retrofit2.http.Body String colorCode, @retrofit2.http.Body String chartLabelEn, @retrofit2.http.Body String chartLabelChi, @retrofit2.http.Body String chartLabelLoc);

    @PUT("/updateEEnrolmentFund/{subscriberID}/{fundCode}")
    Call update_fund_by_subscriberID_fundCode(@retrofit2.http.Path("id") String ID, @retrofit2.http.Body String fundLogo, @retrofit2.http.Body String fundCode, @retrofit2.http.Body String fundNo, @retrofit2.http.Body String fundNameEng, @retrofit2.http.Body String fundFactSheetEng, @retrofit2.http.Body String fundNameChi, @retrofit2.http.Body String fundFactSheetChi, @retrofit2.http.Body String fundNamePrc, @retrofit2.http.Body String fundFactSheetPrc, @retrofit2.http.Body String riskLevel, @retrofit2.http.Body String colorCode, @retrofit2.http.Body String chartLabelEn, @retrofit2.http.Body String chartLabelChi, @retrofit2.http.Body String chartLabelLoc);

    @POST("/eEnrolmentFund")
    Call create_enrollment_fund(@retrofit2.http.Body String subscriberID, @retrofit2.http.Body String fundLogo, @retrofit2.http.Body String fundCode, @retrofit2.http.Body String fundNo, @retrofit2.http.Body String fundNameEng, @retrofit2.http.Body String fundFactSheetEng, @retrofit2.http.Body String fundNameChi, @retrofit2.http.Body String fundFactSheetChi, @retrofit2.http.Body String fundNamePrc, @retrofit2.http.Body String fundFactSheetPrc, @retrofit2.http.Body String riskLevel, @retrofit2.http.Body String colorCode, @retrofit2.http.Body String chartLabelEn, @retrofit2.http.Body String chartLabelChi);

    /**
     * Both thank-you page lookups build getEEnrolmentThankyouPage/{value} with one segment, so the
     * URL carries no sign of whether the value is a record id or a subscriber id.
     */
    @GET("/getEEnrolmentThankyouPage/{id}")
    Call<ArrayList<Enrollment_ThankYouPage>> get_thankYouPage_by_ID(@retrofit2.http.Path("id") String ID);

    @GET("/getEEnrolmentThankyouPage/{subscriberID}")
    Call<ArrayList<Enrollment_ThankYouPage>> get_thankYouPage_by_subscriberID(@retrofit2.http.Path("subscriberID") String subscriberID);


    /**
     * The terms lookups cover all terms of a subscriber, one by record id, or one by terms id plus
     * subscriber; the two getEEnrolmentMpfTnc forms differ only by segment count.
     */
    @GET("/getAllEEnrolmentMpfTnc/{subscriberID}")
    Call<ArrayList<Enrollment_Tnc>> get_all_tnc_by_subscriberID(@retrofit2.http.Path("subscriberID") String subscriberID);

    @GET("/getEEnrolmentMpfTnc/{id}")
    Call<ArrayList<Enrollment_Tnc>> get_tnc_by_ID(@retrofit2.http.Path("id") String ID);

    /**
     * The terms id comes first in the path, before the subscriber.
     */
    @GET("/getEEnrolmentMpfTnc/{tncID}/{subscriberID}")
    Call<ArrayList<Enrollment_Tnc>> get_tnc_by_tncID_subscriberID(@retrofit2.http.Path("tncID") String tncID, @retrofit2.http.Path("subscriberID") String subscriberID);

    /**
     * The terms-log lookups narrow from user alone, to a record id, to subscriber/company/user,
     * and then to those three plus a terms id. The last three share the getEEnrolmentMpfTncLog
     * prefix and differ by segment count.
     */
    @GET("/getAllEEnrolmentMpfTncLog/{userID}")
    Call<ArrayList<Enrollment_TncLog>> get_allTncLog_by_userID(@retrofit2.http.Path("userID") String userID);

    @GET("/getEEnrolmentMpfTncLog/{id}")
    Call<ArrayList<Enrollment_TncLog>> get_tncLog_by_ID(@retrofit2.http.Path("id") String ID);

    @GET("/getEEnrolmentMpfTncLog/{subscriberID}/{companyID}/{userID}")
    Call<ArrayList<Enrollment_TncLog>> get_tncLog_by_subscriberID_companyID_userID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID);

    @GET("/getEEnrolmentMpfTncLog/{subscriberID}/{companyID}/{userID}/{tncID}")
    Call<ArrayList<Enrollment_TncLog>> get_tncLog_by_subscriberID_companyID_userID_tncID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID, @retrofit2.http.Path("tncID") String tncID);

    @PUT("/updateEEnrolmentMpfTncLog/{id}")
    Call<JsonObject> update_tncLog_by_ID(@retrofit2.http.Path("id") String ID, @retrofit2.http.Body String subscriberID, @retrofit2.http.Body String companyID, @retrofit2.http.Body String userID, @retrofit2.http.Body String tncID, @retrofit2.http.Body String dateDisplay);

    /**
     * Has only path keys and no body, part or field, so Retrofit sends an empty request body; the
     * four keys alone pick the log entry.
     */
    @PUT("/updateEEnrolmentMpfTncLog/{subscriberID}/{companyID}/{userID}/{tncID}")
    Call<JsonObject> update_tncLog_by_subscriberID_companyID_userID_tncID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID, @retrofit2.http.Path("tncID") String tncID);

    @POST("/eEnrolmentMpfTncLog")
    Call create_tnc_log(@retrofit2.http.Body String subscriberID, @retrofit2.http.Body String companyID, @retrofit2.http.Body String userID, @retrofit2.http.Body String tncID);

    /**
     * A POST with no body, so an empty body is sent. The template puts userID before companyID,
     * although the method name lists company first. Values bind by annotation name, so the second
     * argument is the user id and the third the company id. The reply maps to
     * Enrollment_Form_Create_Result.
     */
    @POST("/getCreatedPDF/{subscriberID}/{userID}/{companyID}/{batchID}")
    Call<Enrollment_Form_Create_Result> get_created_pdf_by_subscriberID_companyID_userID_batchID(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("userID") String userID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("batchID") String batchID);


    @PUT("updateEEnrolmentUser/{id}")
    Call update_user_by_ID(@retrofit2.http.Path("id") String ID, @retrofit2.http.Body String username, @retrofit2.http.Body String password, @retrofit2.http.Body String email);

    @PUT("updateEEnrolmentUser/{userID}")
    Call update_user_by_userID(@retrofit2.http.Path("userID") String userID, @retrofit2.http.Body String username, @retrofit2.http.Body String password, @retrofit2.http.Body String email);

    /**
     * Takes no keys and returns the whole jurisdiction list; the form activity requests it once on
     * creation to fill its choices.
     */
    @GET("/getEEnrolmentJurisdictionTaxResidency")
    Call<ArrayList<Enrollment_Jurisdiction>> getEEnrolmentJurisdictionTaxResidency();
    /**
     * Reads back the tax rows of one batch, the counterpart of the parallel-array tax save,
     * addressed by the same four keys.
     */
    @GET("/getEEnrolmentTaxJurisdiction/{subscriberID}/{companyID}/{userID}/{batchID}")
    Call<ArrayList<Enrollment_TaxResidency>> getEEnrolmentTaxJurisdiction(@retrofit2.http.Path("subscriberID") String subscriberID, @retrofit2.http.Path("companyID") String companyID, @retrofit2.http.Path("userID") String userID, @retrofit2.http.Path("batchID") String	batchID);

    /**
     * Documents for one subscriber, keyed by a single path segment.
     */
    @GET("/getEEnrolmentDoc/{subscriberID}")
    Call<ArrayList<Enrollment_Doc>> get_doc_by_subscriberID(@retrofit2.http.Path("subscriberID") String subscriberID);
}
