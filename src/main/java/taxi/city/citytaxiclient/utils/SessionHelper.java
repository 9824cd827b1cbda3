/*
 * Keeps the signed-in user's id and token in the private "session" preferences. commit() writes
 * synchronously, so a read right after save() or clear() already sees the change. getId gives 0
 * when nothing has been stored.
 */
package taxi.city.citytaxiclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import taxi.city.citytaxiclient.App;
import taxi.city.citytaxiclient.models.User;

/**
 * The stored session of the signed-in user: written at sign-in, cleared at sign-out.
 */
public class SessionHelper {

    private final SharedPreferences preferences;

    public SessionHelper() {
        preferences = App.getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void save(User user) {
        preferences.edit().putInt("id", user.getId()).putString("token", user.getToken()).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }

    public int getId() {
        return preferences.getInt("id", 0);
    }

    public String getToken() {
        return preferences.getString("token", "");
    }
}
