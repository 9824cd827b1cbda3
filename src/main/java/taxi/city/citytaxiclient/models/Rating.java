/*
 * A driver's average rating, read by Gson from avg_rating; it stays 0 when the field is absent.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rating implements Serializable {

    @Expose @SerializedName("avg_rating") private float avgRating;

    public float getAvgRating() {
        return avgRating;
    }
}
