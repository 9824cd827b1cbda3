/*
 * Checks the destination flow from the main screen, through the address search screen and back. It
 * also checks that the order then placed carries the chosen point and name. A shadow answers
 * geocoding in-process from a static list, so each search returns exactly the addresses the test
 * put there.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.utils.Helper;

/**
 * The shadow replaces Geocoder only for this class's tests.
 */
@Config(shadows = DestinationTest.ShadowForwardGeocoder.class)
public class DestinationTest extends AppTestCase {

    /** The device's geocoding service: Geocoder.getFromLocationName(String, int) ends up here on SDK 35. */
    @Implements(Geocoder.class)
    public static class ShadowForwardGeocoder {
        /**
         * Static and shared by every Geocoder instance; the test fills it before each search it
         * depends on.
         */
        static final List<Address> answer = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d,
                                           Geocoder.GeocodeListener listener) {
            // Answers at once on the caller's thread with a copy, so later edits to the list do
            // not change one already delivered.
            listener.onGeocode(new ArrayList<>(answer));
        }
    }

    /**
     * Builds a one-line Address with the given point and a fixed country name.
     */
    private static Address address(String line, double lat, double lon) {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setCountryName("Кыргызстан");
        return a;
    }

    @Test
    public void searchedAddressBecomesOrderDestination() throws Exception {
        // signIn hands back the main screen's intent. This is the account whose newest order is
        // queried later with client=1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                signIn("+996700000001", "secret1")).setup();
        MainActivity main = controller.get();
        // Tapping the destination starts the search screen, which the test builds from that very
        // intent.
        main.findViewById(R.id.tvDestination).performClick();
        AddressConvertActivity convert = Robolectric.buildActivity(AddressConvertActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) convert.findViewById(R.id.rvAddresses);

        // An empty answer comes first: a search with no results must show the not-found toast and
        // leave the list empty.
        ShadowForwardGeocoder.answer.clear();
        convert.address.setText("нигде");
        // This search starts through the keyboard's search action.
        convert.address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> convert.getString(R.string.address_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());

        String line = "улица Киевская, 96";
        ShadowForwardGeocoder.answer.add(address("проспект Чуй, 155", 42.8757, 74.5902));
        ShadowForwardGeocoder.answer.add(address(line, 42.8566, 74.5892));
        convert.address.setText("Бишкек");
        // The second search starts from a Back key-up through CustomEditText, so closing the
        // keyboard also triggers a search.
        convert.address.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Waits for two laid-out rows. The second row must hold the geocoder's second address,
        // showing that rows keep the geocoder's order.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(line, ((TextView) list.getChildAt(1).findViewById(R.id.fullText)).getText().toString());
        list.getChildAt(1).performClick();

        LatLong point = new LatLong(42.8566, 74.5892);
        GlobalSingleton singleton = GlobalSingleton.getInstance();
        assertEquals(line, convert.address.getText().toString());
        // Choosing a row closes the search screen and leaves the choice in GlobalSingleton for the
        // main screen.
        assertTrue(convert.isFinishing() && singleton.fromConvertActivity);
        assertEquals(point, singleton.endPoints);
        assertEquals(line, singleton.endpointAddress);

        Layers layers = ((MapView) main.findViewById(R.id.mapView)).getLayerManager().getLayers();
        int before = layers.size();
        // Pause and resume mirror the return from the search screen. The main screen must add
        // exactly one layer, a Marker at the chosen point appended last, and show the chosen name.
        controller.pause().resume();
        assertEquals(before + 1, layers.size());
        assertEquals(point, ((Marker) layers.get(before)).getLatLong());
        assertEquals(line, ((TextView) main.findViewById(R.id.tvDestination)).getText().toString());

        main.findViewById(R.id.btnOrder).performClick();
        // Placing the order; waits until the app holds the created order.
        waitFor(() -> singleton.getCurrentOrder() != null);
        // Reads the newest order of client 1 straight from the server, using ordering=-id and
        // limit=1.
        JSONObject order = new JSONArray(http("GET", "/api/v1/info_orders/?client=1&ordering=-id&limit=1",
                tokenOf("+996700000001", "secret1"), null)).getJSONObject(0);
        // The stored point uses Helper's %f form, so 42.8566 and 74.5892 become
        // "42.856600,74.589200".
        assertEquals(Helper.getFormattedLatLng(point), order.getString("address_finished"));
        assertEquals(line, order.getString("address_finished_name"));
    }
}
