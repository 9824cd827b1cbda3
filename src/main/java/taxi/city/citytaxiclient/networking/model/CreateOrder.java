/*
 * Gson body for OrderApi.createOrder. SerializedName maps the address fields and the price to
 * snake_case keys, and the other fields keep their Java names.
 */
package taxi.city.citytaxiclient.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import taxi.city.citytaxiclient.models.OrderStatus;

public class CreateOrder {

    @Expose @SerializedName("client_phone") public String clientPhone;
    @Expose @SerializedName("address_start") public String startPoint;
    @Expose @SerializedName("address_finished") public String finishedPoint;
    @Expose @SerializedName("address_stop") public String stopPoint;
    @Expose @SerializedName("address_start_name") public String startName;
    @Expose @SerializedName("address_finished_name") public String finishedName;
    @Expose @SerializedName("address_stop_name") public String stopName;
    /**
     * Primitive fields such as fixedPrice, client and tariff always carry a value, 0 when unset.
     * city is an Integer and can be left null.
     */
    @Expose @SerializedName("fixed_price") public double fixedPrice;
    @Expose public OrderStatus status;
    @Expose public Integer city;
    @Expose public int client;
    @Expose public int tariff;
    @Expose public String description;

}
