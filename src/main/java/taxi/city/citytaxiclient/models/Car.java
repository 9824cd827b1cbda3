/*
 * A driver's car as Gson reads it from server JSON, keeping only fields marked Expose. Brand and
 * model arrive as small objects with a name, while color and number are strings. It is
 * Serializable so it can travel inside a serialized OrderUser.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Car implements Serializable {

    @Expose private Named brand;
    @Expose private Named model;
    @Expose private String color;
    @Expose private String number;

    public Named getBrand() {
        return brand;
    }

    public Named getModel() {
        return model;
    }

    public String getColor() {
        return color;
    }

    public String getNumber() {
        return number;
    }

    /**
     * A car brand or model as the server names it.
     */
    public static class Named implements Serializable {
        @Expose private String name;

        public String getName() {
            return name;
        }
    }
}
