/*
 * Checks two info screens. The tariff screen fills each line from a string resource named like the
 * view's id: fallback figures before any tariff is stored, the server's figures once the main
 * screen has saved them. Its airport line shows for Bishkek and is hidden for Osh. The driver
 * screen closes when there is no current order; otherwise it shows the accepted driver and car,
 * and it dials only after its dialog is confirmed. Last, it is left before a failing fetch
 * answers.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.models.City;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.networking.RestClient;

public class ScreensTest extends AppTestCase {

    /**
     * Looks up the string resource with the same entry name as the view (the tariff_line1 view
     * uses the tariff_line1 string), formats it with the numbers and compares it with the view's
     * text; the entry name becomes the failure message.
     */
    private static void line(Activity a, int id, Object... numbers) {
        String name = a.getResources().getResourceEntryName(id);
        int format = a.getResources().getIdentifier(name, "string", a.getPackageName());
        assertEquals(name, String.format(a.getString(format), numbers), text(a, id));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tariffScreenShowsStoredTariffsOrFallbacksAndAirportOnlyInBishkek() throws Exception {
        Activity a = Robolectric.setupActivity(TariffInfoActivity.class);
        // Before sign-in no tariff is stored, so the screen falls back to built-in figures.
        line(a, R.id.tariff_line1, 40);
        line(a, R.id.tariff_line9, 40, 50, 12, 3);

        Robolectric.buildActivity(MainActivity.class, signIn("+996700000001", "secret1")).setup();
        // The main screen stores the server's tariffs, and an EASY tariff being found shows they
        // are saved.
        waitFor(() -> Tariff.getTariffByName("EASY") != null);
        a = Robolectric.setupActivity(TariffInfoActivity.class);
        line(a, R.id.tariff_line1, 50);
        line(a, R.id.tariff_line2, 13);
        line(a, R.id.tariff_line3, 53, 76, 89);
        line(a, R.id.tariff_line4, 4, 6);
        line(a, R.id.tariff_line8, 150, 45, 11);
        line(a, R.id.tariff_line10, 70, 15, 6);
        line(a, R.id.tariff_line9, 50, 50, 16, 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tariff_airport).getVisibility());

        List<City> cities = ServerCallsTest.call(c -> RestClient.getCityService().getAll(c));
        // Switching the current city to the one with slug osh must hide the airport line.
        GlobalSingleton.getInstance().setCurrentCity(cities.stream().filter(c -> c.slug.equals("osh")).findFirst().get());
        a = Robolectric.setupActivity(TariffInfoActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.tariff_airport).getVisibility());
    }

    @Test
    public void driverScreenShowsTheDriverAndCallsAfterConfirming() throws Exception {
        // With no current order the driver screen finishes at once.
        assertTrue(Robolectric.setupActivity(DriverDetailsActivity.class).isFinishing());

        signIn("+996700000001", "secret1");
        int id = ServerCallsTest.acceptedOrder();
        Order order = ServerCallsTest.call(c -> RestClient.getOrderService().getById(id, c));
        GlobalSingleton.getInstance().setCurrentOrder(order);
        JSONObject driver = new JSONObject(http("GET", "/api/v1/users/4/", GlobalSingleton.getInstance().getToken(), null));

        Activity a = Robolectric.setupActivity(DriverDetailsActivity.class);
        // Driver details arrive from the server, so the phone field is awaited before reading.
        waitFor(() -> text(a, R.id.tvDriverPhone).length() > 0);
        assertEquals(driver.getString("first_name") + " " + driver.getString("last_name"), text(a, R.id.tvDriverFullName));
        assertEquals("+996700000004", text(a, R.id.tvDriverPhone));
        assertEquals(driver.getJSONObject("rating").getDouble("avg_rating"), ((RatingBar) a.findViewById(R.id.ratingBarDriver)).getRating(), 0.25);
        assertEquals("Toyota Camry", text(a, R.id.tvCarBrand));
        assertEquals("белый", text(a, R.id.tvCarColor));
        assertEquals("01KG123ABC", text(a, R.id.tvCarNumber));

        a.findViewById(R.id.ibCallDriver).performClick();
        // The click only opens a confirmation dialog; no call is started yet.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+996700000004", call.getDataString());

        GlobalSingleton.getInstance().setToken("expired"); // the fetch fails after the screen is left
        // The expected log line is the 401 answer that arrives after the screen has been left.
        leaveBeforeAnswer(DriverDetailsActivity.class, "GET /api/v1/users/4/ 401");
    }
}
