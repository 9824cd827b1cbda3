/*
 * A Retrofit service that fetches one user by id from /users/{userId}/ and answers asynchronously
 * through the callback.
 */
package taxi.city.citytaxiclient.networking.api;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

import taxi.city.citytaxiclient.models.User;

public interface UserApi {

    @GET("/users/{userId}/")
    void getById(@Path("userId") int userId, Callback<User> callback);

}
