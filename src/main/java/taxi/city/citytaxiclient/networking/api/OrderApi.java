/*
 * Retrofit interface for the order lifecycle: creating, listing and fetching orders, changing
 * their status, loading tariffs and rating a driver. Creation and rating send JSON bodies, status
 * changes send form fields by PATCH, and the list calls filter by client and status through query
 * parameters.
 */
package taxi.city.citytaxiclient.networking.api;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.models.OrderStatus;
import taxi.city.citytaxiclient.networking.model.CreateOrder;
import taxi.city.citytaxiclient.networking.model.NOrder;
import taxi.city.citytaxiclient.networking.model.NRating;

public interface OrderApi {

    @POST("/orders/")
    void createOrder(@Body CreateOrder order, Callback<NOrder> callback);

    /**
     * Reads the info_orders resource and yields Order objects, while getAllWithOffset reads orders
     * and yields NOrder, so the two lists are not interchangeable. The ordering string is passed
     * through unchanged.
     */
    @GET("/info_orders/")
    void getAll(@Query("client") int userId, @Query("status") OrderStatus status, @Query("ordering") String ordering, @Query("limit") int limit, Callback<ArrayList<Order>> callback);

    @GET("/orders/")
    void getAllWithOffset(@Query("client") int userId, @Query("status") OrderStatus status, @Query("ordering") String ordering, @Query("limit") int limit, @Query("offset") int offset, Callback<ArrayList<NOrder>> callback);

    /**
     * Uses the same path and status field as updateStatus but also sends a driver field, and its
     * response stays untyped.
     */
    @PATCH("/orders/{orderId}/")
    @FormUrlEncoded
    void cancelOrder(@Path("orderId") int orderId, @Field("status")OrderStatus status, @Field("driver") int driver, Callback<Object> callback);

    @PATCH("/orders/{orderId}/")
    @FormUrlEncoded
    void updateStatus(@Path("orderId") int orderId, @Field("status")OrderStatus status, Callback<Order> callback);

    @GET("/tariffs/")
    void getAllTariffs(Callback<ArrayList<Tariff>> callback);

    /**
     * Reads the same info_orders resource as getAll, addressed by a single order id in the path.
     */
    @GET("/info_orders/{orderId}/")
    void getById(@Path("orderId") int orderId, Callback<Order> callback);

    /**
     * The NRating object is serialized as the JSON request body.
     */
    @POST("/rating/addvotes/")
    void rateDriver(@Body NRating nRating, Callback<Object> callback);
}
