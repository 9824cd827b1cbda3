/*
 * Keeps one counter in the app's default shared preferences, stored as a string.
 */
package taxi.city.citytaxiclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ServiceSharedPrefrances {
    final static String COUNTER = "counter";

    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    public static void setCounter(Context ctx, int counter) {
        SharedPreferences.Editor editor = ServiceSharedPrefrances.getSharedPreferences(ctx).edit();
        // The int is saved as its decimal string, and commit writes synchronously.
        editor.putString(COUNTER, String.valueOf(counter));
        editor.commit();
    }

    public static String getCounter(Context ctx) {
        // Returns "-1" when no counter has been stored.
        return ServiceSharedPrefrances.getSharedPreferences(ctx).getString(COUNTER, "-1");
    }

    public static void clearData(Context ctx) {
        SharedPreferences.Editor editor = ServiceSharedPrefrances.getSharedPreferences(ctx).edit();
        // Clears every key in the default preferences, not only the counter.
        editor.clear();
        editor.commit();
    }
}
