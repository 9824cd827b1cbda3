/*
 * Whether an account is a client or a driver, as Gson reads it from the JSON.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.SerializedName;

public enum Role {
    @SerializedName("client") CLIENT,
    @SerializedName("driver") DRIVER
}
