package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.SerializedName;

/**
 * Order states as the server writes them; toString gives that text, which Retrofit sends.
 */
public enum OrderStatus {
    @SerializedName("new") NEW("new"),
    @SerializedName("accepted") ACCEPTED("accepted"),
    @SerializedName("waiting") WAITING("waiting"),
    @SerializedName("ontheway") ONTHEWAY("ontheway"),
    @SerializedName("canceled") CANCELED("canceled"),
    @SerializedName("finished") FINISHED("finished");

    private final String value;

    OrderStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
