/*
 * Single asynchronous GET for the city list, which is parsed into an ArrayList of City and handed
 * to the callback.
 */
package taxi.city.citytaxiclient.networking.api;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;

import taxi.city.citytaxiclient.models.City;

public interface CityApi {

    @GET("/city/")
    public void getAll(Callback<ArrayList<City>> callback);

}
