/*
 * Holds the order shape the app works with, where driver and tariff are nested objects. Gson fills
 * it directly from responses that already carry those objects. The constructor builds the same
 * shape from an NOrder, whose driver and tariff are plain ids. Being Serializable, it needs every
 * field type, including Tariff and OrderUser, to be serializable as well.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.networking.model.NOrder;

/**
 * An order as /info_orders/ sends it, with the driver and tariff as objects.
 */
public class Order implements Serializable {

    @Expose private int id;
    @Expose private int client;
    @Expose private OrderUser driver;
    @Expose private Tariff tariff;
    @Expose private OrderStatus status;
    @Expose @SerializedName("client_phone") private String clientPhone;
    @Expose @SerializedName("address_start") private String startPoint;
    @Expose @SerializedName("address_start_name") private String startName;
    @Expose @SerializedName("address_finished") private String finishedPoint;
    @Expose @SerializedName("address_finished_name") private String finishedName;
    /**
     * A primitive, so it reads as 0 when the JSON leaves it out.
     */
    @Expose @SerializedName("fixed_price") private double fixedPrice;
    @Expose private String description;
    /**
     * Public and boxed, so a missing city stays null rather than becoming 0.
     */
    @Expose public Integer city;

    /**
     * Keeps the ids of the driver and tariff; their other fields stay empty.
     */
    public Order(NOrder nOrder) {
        id = nOrder.id;
        client = nOrder.client;
        // NOrder's driver is an Integer, and passing it to OrderUser(int) unboxes it. The null
        // check keeps an order with no driver from throwing NullPointerException and leaves driver
        // null.
        driver = nOrder.driver == null ? null : new OrderUser(nOrder.driver);
        // NOrder's tariff is a primitive int, so a Tariff object is always created here, even for
        // id 0.
        tariff = new Tariff(nOrder.tariff);
        status = nOrder.status;
        clientPhone = nOrder.clientPhone;
        startPoint = nOrder.startPoint;
        startName = nOrder.startName;
        finishedPoint = nOrder.finishedPoint;
        finishedName = nOrder.finishedName;
        fixedPrice = nOrder.fixedPrice;
        description = nOrder.description;
        city = nOrder.city;
    }

    public int getId() {
        return id;
    }

    public OrderUser getDriver() {
        return driver;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getStartName() {
        return startName;
    }

    public String getFinishedPoint() {
        return finishedPoint;
    }

    public String getFinishedName() {
        return finishedName;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    public String getDescription() {
        return description;
    }
}
