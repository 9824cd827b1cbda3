/*
 * Session calls: login posts a Session as JSON and returns the User, and logout posts the given
 * String as its body and ignores the typed result.
 */
package taxi.city.citytaxiclient.networking.api;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

import taxi.city.citytaxiclient.models.Session;
import taxi.city.citytaxiclient.models.User;

public interface SessionApi {

    @POST("/login/")
    void login(@Body Session session, Callback<User> callback);

    @POST("/logout/")
    void logout(@Body String emptyBody, Callback<Object> callback);

}
