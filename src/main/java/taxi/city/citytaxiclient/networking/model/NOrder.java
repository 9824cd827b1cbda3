/*
 * The order shape of the orders endpoint, read and written by Gson through public fields; Order's
 * constructor turns it into the nested form. driver is boxed so an order without a driver stays
 * null. tariff, client and fixedPrice are primitives and fall back to 0 when absent.
 */
package taxi.city.citytaxiclient.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import taxi.city.citytaxiclient.models.OrderStatus;

/**
 * An order as /orders/ sends it: client, driver and tariff as ids.
 */
public class NOrder {

    @Expose public int id;
    @Expose public int client;
    @Expose public Integer driver;
    @Expose public int tariff;
    @Expose public OrderStatus status;
    @Expose @SerializedName("client_phone") public String clientPhone;
    @Expose @SerializedName("address_start") public String startPoint;
    @Expose @SerializedName("address_start_name") public String startName;
    @Expose @SerializedName("address_finished") public String finishedPoint;
    @Expose @SerializedName("address_finished_name") public String finishedName;
    @Expose @SerializedName("fixed_price") public double fixedPrice;
    @Expose public String description;
    @Expose public Integer city;

}
