/*
 * Retrofit interface for account activation and password recovery, where each call runs
 * asynchronously and reports through its Callback. A reset takes two calls to the same path: a GET
 * that carries only the phone, then a PUT that carries the phone, new password and activation
 * code.
 */
package taxi.city.citytaxiclient.networking.api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

import taxi.city.citytaxiclient.models.User;

public interface AccountRestoreApi {

    /**
     * Form-encoded POST whose response is parsed into a User for the callback.
     */
    @POST("/activate/")
    @FormUrlEncoded
    void activate(
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("activation_code") String activationCode,
            Callback<User> callback);

    /**
     * The phone travels as a query parameter, and the response stays untyped as Object.
     */
    @GET("/reset_password/")
    void forgotPasswordRequest(
            @Query("phone") String phone,
            Callback<Object> callback);

    /**
     * The phone, new password and code travel as form fields in the body, not in the URL.
     */
    @PUT("/reset_password/")
    @FormUrlEncoded
    void updateForgotPassword(
            @Field("phone") String phone,
            @Field("password") String newPassword,
            @Field("activation_code") String activationCode,
            Callback<Object> callback);

}
