package taxi.city.citytaxiclient.networking.api;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

import taxi.city.citytaxiclient.models.User;

/**
 * Account activation and password reset calls. All are asynchronous, and results arrive on the
 * Retrofit callback.
 */
public interface AccountRestoreApi {

    @POST("/activate/")
    @FormUrlEncoded
    void activate(
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("activation_code") String activationCode,
            Callback<User> callback);

    @GET("/reset_password/")
    void forgotPasswordRequest(
            @Query("phone") String phone,
            Callback<Object> callback);

    /**
     * The phone, new password and code travel as query parameters. The body argument carries none
     * of them.
     */
    @PUT("/reset_password/")
    void updateForgotPassword(
            @Query("phone") String phone,
            @Query("password") String newPassword,
            @Query("activation_code") String activationCode,
            @Body Object object,
            Callback<Object> callback);

}
