/*
 * Declares the Retrofit endpoints of the remote service: message lists and single messages, the
 * daily gospel, registration checks and petitions. Each method only builds a Call, and nothing is
 * sent until the caller executes or enqueues it. The GET methods pass their arguments as query
 * parameters. The form-encoded POST methods send them as form fields, named by the constants
 * below.
 */
package org.bramerix.messages.rest;

import java.io.IOException;
import java.util.Collection;

import org.bramerix.messages.task.AsyncIfc;
import org.ixvatra.library.model.DailyGospel;
import org.ixvatra.library.model.Message;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BramerixSvcApi {
    public static final String SERVER_URL = "https://service-host.example";

    /**
     * These strings are the exact parameter names put on the wire, so renaming one changes the
     * request itself, not just the Java code.
     */
    public static final String POSTID_PARAMETER = "postid";
    public static final String USERID_PARAMETER = "userId";
    public static final String PETITION_PARAMETER = "petition";
    public static final String SUBJECT_PARAMETER = "subject";

    public static final String LANGUAGE_PARAMETER = "language";
    public static final String DATE_PARAMETER = "date";
    public static final String VISIONARY_PARAMETER = "visionary";

    /**
     * The paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path part of the base URL.
     */
    public static final String REGID_PATH = "/verify_fcmregid.php";
    public static final String REGID_PARAMETER = "regId";
    public static final String EMAIL_PARAMETER = "email";
    public static final String APPVERSION_PARAMETER = "app_version";

    public static final String MESSAGE_SVC_PATH = "/message_webservice.php";
    public static final String MESSAGES_SVC_PATH = "/messages_webservice.php";
    public static final String GOSPEL_SVC_PATH = "/daily_gospel.php";
    public static final String PETITION_SVC_PATH = "/ourlady_mail.php";
    public static final String LOGOUT_PATH = "/logout";

    @GET(MESSAGES_SVC_PATH)
    public Call<Collection<Message>> getMessageList(@Query(LANGUAGE_PARAMETER) String language, @Query(DATE_PARAMETER) String date);

    /**
     * Shares its path with getMessageByPostId below; the two differ only in the query parameters
     * they send.
     */
    @GET(MESSAGE_SVC_PATH)
    public Call<Message> getMessageByLogicalKey(@Query(LANGUAGE_PARAMETER) String language, @Query(DATE_PARAMETER) String date, @Query(VISIONARY_PARAMETER) String visionary);

    @GET(MESSAGE_SVC_PATH)
    public Call<Message> getMessageByPostId(@Query(POSTID_PARAMETER) String postId);

    @GET(GOSPEL_SVC_PATH)
    public Call<DailyGospel> getDailyGospel(@Query(LANGUAGE_PARAMETER) String language, @Query(DATE_PARAMETER) String date);

    @FormUrlEncoded
    @POST(REGID_PATH)
    public Call<AsyncIfc.JsonResult> verifyRegId(@Field(LANGUAGE_PARAMETER) String language, @Field(REGID_PARAMETER) String regId, @Field(EMAIL_PARAMETER) String email, @Field(APPVERSION_PARAMETER) int appVersion, @Field(USERID_PARAMETER) String userId) throws IOException;

    /**
     * Uses the same path and the same fields as verifyRegId, so the two build identical requests.
     */
    @FormUrlEncoded
    @POST(REGID_PATH)
    public Call<AsyncIfc.JsonResult> gcmRegistration(@Field(LANGUAGE_PARAMETER) String language, @Field(REGID_PARAMETER) String regId, @Field(EMAIL_PARAMETER) String email, @Field(APPVERSION_PARAMETER) int appVersion, @Field(USERID_PARAMETER) String userId) throws IOException;

    @FormUrlEncoded
    @POST(PETITION_SVC_PATH)
    public Call<AsyncIfc.JsonResult> sendPetition(@Field(USERID_PARAMETER) String userId, @Field(SUBJECT_PARAMETER) String subject, @Field(PETITION_PARAMETER) String petition) throws IOException;

}
