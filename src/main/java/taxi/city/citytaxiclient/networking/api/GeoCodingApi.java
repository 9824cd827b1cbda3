/*
 * Reverse geocoding with the format, zoom, address details and response languages fixed in the
 * path. Only lat and lon are appended as query parameters, and each call yields one Result.
 */
package taxi.city.citytaxiclient.networking.api;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

import taxi.city.citytaxiclient.models.geocoding.Result;

public interface GeoCodingApi {

    @GET("/reverse?format=json&zoom=18&addressdetails=1&accept-language=ru,kg")
    @Headers("Referer: easytaxiclient")
    void reverse(@Query("lat") double lat, @Query("lon") double lon, Callback<Result> callback);

}
