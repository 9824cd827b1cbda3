/*
 * Keeps app-wide session state in one lazily created instance backed by a private
 * SharedPreferences file. The current user, order and city are cached in fields and written as
 * Gson JSON on every set, and their getters reload and parse the stored JSON whenever the cached
 * field is null. The token is kept the same way as a plain string. The notification counter lives
 * only in preferences, as a decimal string. The remaining public fields are held in memory only
 * and are never persisted.
 */
package taxi.city.citytaxiclient.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;

import org.mapsforge.core.model.LatLong;

import taxi.city.citytaxiclient.App;
import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.networking.RestClient;

public class GlobalSingleton {

    private static GlobalSingleton instance;
    private SharedPreferences sharedPreferences;

    public Location curPosition;

    public LatLong endPoints;
    public int indexSelectedTariff;
    public boolean isMainButtonDownAnimationPlayed = true;
    public boolean animateCameraMovement = true;
    private int globalNotificationCounter;
    private City currentCity;
    private String token;
    private User currentUser;
    private Order currentOrder;

    public LatLong startLocation;
    public String endpointAddress;

    public Boolean fromConvertActivity;
    Context context;

    private GlobalSingleton(Context context) {
        this.context = context;
        this.globalNotificationCounter = 0;
        this.indexSelectedTariff = 1;
        this.endPoints = null;
        this.endpointAddress = "";
        this.fromConvertActivity = false;

        sharedPreferences = context.getSharedPreferences("GlobalSingletonPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the first instance whatever context they pass. The context is replaced
     * only if the stored one is null, and the preferences handle bound at construction is never
     * rebound.
     */
    public static GlobalSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalSingleton(context);
        }
        if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    public static GlobalSingleton getInstance() {
        return GlobalSingleton.getInstance(App.getContext());
    }

    public Tariff getSpecifiedTariff(String tariffName) {
        return Tariff.getTariffByName(tariffName);
    }

    /**
     * If the stored JSON is missing, empty or fails to parse, this returns null and tries the read
     * again on the next call.
     */
    public User getCurrentUser() {

        if (currentUser == null) {
            currentUser = getObject("currentUser", User.class);
        }
        return currentUser;
    }

    /**
     * Passing null stores an empty string, which later reads back as null.
     */
    public void setCurrentUser(User user) {
        this.currentUser = user;
        saveObject("currentUser", this.currentUser);
    }

    public Order getCurrentOrder() {
        if (currentOrder == null) {
            currentOrder = getObject("currentOrder", Order.class);
        }
        return currentOrder;
    }

    public void setCurrentOrder(Order order) {
        this.currentOrder = order;
        saveObject("currentOrder", this.currentOrder);
    }

    public City getCurrentCity() {
        if (currentCity == null) {
            currentCity = getObject("currentCity", City.class);
        }
        return currentCity;
    }

    public void setCurrentCity(City city) {
        this.currentCity = city;
        saveObject("currentCity", this.currentCity);
    }

    public String getToken() {
        // A null or empty cache re-reads preferences, which yield an empty string when nothing is
        // stored.
        if (token == null || token.equals("")) {
            token = getString("token");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        saveString("token", this.token);
    }

    /**
     * Absent and empty stored values both become null before they reach Gson.
     */
    private String getFromPrefsJson(String name) {
        String json = sharedPreferences.getString(name, "");
        if (json == null || json.equals("")) {
            json = null;
        }
        return json;
    }

    /**
     * For example, setGLobalCounter(3) stores "3" and getGlobalCounter then returns 3; with
     * nothing stored it returns 0.
     */
    public void setGLobalCounter(int count){
        saveString("notification_counter", String.valueOf(count));
    }

    public int getGlobalCounter(){
        return Integer.parseInt(sharedPreferences.getString("notification_counter", "0"));
    }

    /**
     * Any parse exception is swallowed, leaving null.
     */
    private <T> T getObject(String pref, Class<T> clazz) {
        Gson gson = RestClient.getGson();
        T object = null;
        try {
            object = gson.fromJson(getFromPrefsJson(pref), clazz);
        } catch (Exception ignored) {
        }
        return object;
    }

    private String getString(String pref) {
        return sharedPreferences.getString(pref, "");
    }

    /**
     * The caller has already updated the cached field. apply() writes asynchronously, and any
     * serialization failure is swallowed.
     */
    private void saveObject(String name, Object object) {
        Gson gson = RestClient.getGson();
        try {
            String json = "";
            if (object != null) {
                json = gson.toJson(object);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, json);
            editor.apply();

        } catch (Exception ignored) {
        }
    }

    private void saveString(String name, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }
}
