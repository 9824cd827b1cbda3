/*
 * A user's presence, read by Gson from the lowercase strings online, offline and exited.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.SerializedName;

public enum OnlineStatus {
    @SerializedName("online") ONLINE,
    @SerializedName("offline") OFFLINE,
    @SerializedName("exited") EXITED
}
