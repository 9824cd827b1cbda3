/*
 * JSON body for OrderApi.rateDriver, which ties a float votes score and a description to a driver,
 * an order and a client by number.
 */
package taxi.city.citytaxiclient.networking.model;

import com.google.gson.annotations.Expose;

public class NRating {

    @Expose public String description;
    @Expose public float votes;
    @Expose public int driver;
    @Expose public int order;
    @Expose public  int client;

}
