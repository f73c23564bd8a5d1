/*
 * Declares the Retrofit calls to the app's server for sport records and the user's account. Each
 * method returns an unstarted Call that the caller runs with execute or enqueue. Sport data is
 * read as paged counts per period or as a page of one day's records, and written by uploading one
 * SportData. Account calls read and modify the profile, upload an avatar, pre-register an email,
 * register, log in and log out.
 */
package com.evrera.e_health.api;

import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.UserInfo;
import com.evrera.e_health.entity.net.ResponseEntity;
import com.evrera.e_health.entity.net.ResponseSportData;
import com.evrera.e_health.entity.net.ResponseSportDataCount;
import com.evrera.e_health.entity.net.ResponseUserInfo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's server, relative to Constant.UrlPath.WEB_SERVER_URL. Every call carries the session
 * token in the "token" header (Constant.Values.TOKEN before login); a null part, field or header is
 * left out of the request.
 */
public interface NetApi {

    /**
     * type is "each-day", "each-week" or "each-month"; etype 0 means every device type.
     */
    @GET("sport/count/{type}")
    Call<ResponseSportDataCount> getSportDataCount(@Path("type") String type, @Query("uid") String uid, @Query("page") int page,
                                                   @Query("etype") int etype, @Query("tz") String timeZone, @Header("token") String token);

    /**
     * date is the start of the day in milliseconds.
     */
    @GET("sport/day")
    Call<ResponseSportData> getSportDataByDate(@Query("uid") String uid, @Query("date") String date, @Query("page") int page,
                                               @Query("etype") int etype, @Header("token") String token);

    /**
     * The SportData becomes the request body through the converter the Retrofit instance is built
     * with.
     */
    @POST("sport/upload")
    Call<ResponseEntity> uploadSportData(@Body SportData sportData, @Header("token") String token);

    @GET("user/info")
    Call<ResponseUserInfo> getUserInfo(@Query("uid") String uid, @Header("token") String token);

    @POST("user/modify")
    Call<ResponseUserInfo> modifyUserInfo(@Body UserInfo userInfo, @Header("token") String token);

    /**
     * Sent as multipart: the image goes as the file part and uid as a separate named part, both
     * built by the caller.
     */
    @Multipart
    @POST("user/avatar")
    Call<ResponseEntity> modifyUserHeadImage(@Part MultipartBody.Part upload, @Part("uid") RequestBody uid, @Header("token") String token);

    /**
     * Each profile field is its own named part, so the caller wraps numbers such as height and
     * weight in text RequestBody objects first.
     */
    @Multipart
    @POST("user/register")
    Call<ResponseUserInfo> register(@Part MultipartBody.Part upload, @Part("email") RequestBody email, @Part("password") RequestBody password,
                                    @Part("nickName") RequestBody nickName, @Part("gender") RequestBody gender, @Part("height") RequestBody height,
                                    @Part("weight") RequestBody weight, @Part("birthday") RequestBody birthday, @Part("region") RequestBody region,
                                    @Header("token") String token);

    /**
     * Form-encoded, so the email travels in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("user/pre-register")
    Call<ResponseEntity> preRegister(@Field("email") String email, @Header("token") String token);

    /**
     * The body carries email and password.
     */
    @POST("user/login")
    Call<ResponseUserInfo> login(@Body UserInfo userInfo, @Header("token") String token);

    /**
     * Sends the uid form-encoded and gets back a ResponseUserInfo, the same type login returns.
     */
    @FormUrlEncoded
    @POST("user/logout")
    Call<ResponseUserInfo> logout(@Field("uid") String uid, @Header("token") String token);
}
