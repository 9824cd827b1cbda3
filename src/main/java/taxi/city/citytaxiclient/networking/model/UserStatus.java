/*
 * Gson model of a user's role, online status, token and city. online_status and ios_token are
 * mapped by SerializedName, and city is an Integer, so it can be null.
 */
package taxi.city.citytaxiclient.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import taxi.city.citytaxiclient.models.OnlineStatus;
import taxi.city.citytaxiclient.models.Role;

public class UserStatus {

    @Expose public Role role;
    @Expose @SerializedName("online_status") public OnlineStatus onlineStatus;
    @Expose @SerializedName("ios_token") public String iosToken;
    @Expose public Integer city;

}
