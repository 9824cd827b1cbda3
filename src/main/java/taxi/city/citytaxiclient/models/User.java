/*
 * A user account parsed by Gson: identity, role, online status, position text, city, rating and
 * car. Fields are private with no setters, so an instance changes only through parsing. OrderUser
 * copies the driver-facing fields from it. Nested objects, enums and the boxed city stay null when
 * the server omits them, while id becomes 0.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it; sign-in and activation add the session token.
 */
public class User {

    @Expose private int id;
    @Expose private String phone;
    @Expose @SerializedName("first_name") private String firstName;
    @Expose @SerializedName("last_name") private String lastName;
    @Expose private Role role;
    @Expose @SerializedName("online_status") private OnlineStatus onlineStatus;
    @Expose @SerializedName("cur_position") private String curPosition;
    @Expose private Integer city;
    @Expose private Rating rating;
    @Expose private Car car;
    /**
     * Null in responses without a token. SessionHelper.save stores it together with the id after
     * sign-in.
     */
    @Expose private String token;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public String getCurPosition() {
        return curPosition;
    }

    public Integer getCity() {
        return city;
    }

    public Rating getRating() {
        return rating;
    }

    public Car getCar() {
        return car;
    }

    public String getToken() {
        return token;
    }
}
