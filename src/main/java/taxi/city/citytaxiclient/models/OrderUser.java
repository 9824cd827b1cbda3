/*
 * The driver shown on an order: phone, name parts, position text, rating and car. Gson fills it
 * when it is nested in an Order. The User constructor copies a full account into it, and the int
 * constructor keeps just an id when an order names only the driver.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The driver of an order, as the order carries it.
 */
public class OrderUser implements Serializable {

    @Expose private int id;
    @Expose private String phone;
    @Expose @SerializedName("first_name") private String firstName;
    @Expose @SerializedName("last_name") private String lastName;
    @Expose @SerializedName("cur_position") private String curPosition;
    @Expose private Rating rating;
    @Expose private Car car;

    /**
     * Sets only the id; every other getter returns null until Gson or the User constructor fills
     * the fields.
     */
    public OrderUser(int id) {
        this.id = id;
    }

    public OrderUser(User user) {
        id = user.getId();
        phone = user.getPhone();
        firstName = user.getFirstName();
        lastName = user.getLastName();
        curPosition = user.getCurPosition();
        rating = user.getRating();
        car = user.getCar();
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Joins the two parts with one space, so first name "A" and last name "B" give "A B".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getCurPosition() {
        return curPosition;
    }

    public Rating getRating() {
        return rating;
    }

    public Car getCar() {
        return car;
    }
}
