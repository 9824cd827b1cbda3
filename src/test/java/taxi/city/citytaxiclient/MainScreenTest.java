/*
 * Checks the main screen after sign-in: it shows the address of the map centre and lists the
 * tariffs with exactly one highlighted. Picking another tariff and ordering must send that tariff,
 * so the new order is read back from the server and its tariff, start point and address name are
 * compared with what the screen showed. Last, a quick pause-and-resume cycle is run, the centre is
 * moved, and the threads are counted to prove only one map-centre observer remains for this map.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.utils.Helper;
import taxi.city.citytaxiclient.utils.maps.MapCenterObserver;

public class MainScreenTest extends AppTestCase {

    @Test
    public void showsCentreAddressAndTariffsAndOrdersChosenTariff() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, signIn("+996700000001", "secret1")).setup();
        MainActivity main = screen.get();
        TextView address = (TextView) main.findViewById(R.id.tvAddress);
        RecyclerView tariffs = (RecyclerView) main.findViewById(R.id.rvTariffs);
        // Address and tariff rows are filled from server answers, so both are awaited before
        // anything is read.
        waitFor(() -> address.length() > 0 && tariffs.getChildCount() > 0);
        assertEquals("проспект Чуй, 150", address.getText().toString());
        assertEquals(4, tariffs.getAdapter().getItemCount());
        LatLong centre = ((MapView) main.findViewById(R.id.mapView)).getModel().mapViewPosition.getCenter();
        // getFormattedLatLng writes both coordinates with six decimals, the same form later
        // expected in the order's address_start.
        assertEquals("42.874600,74.612200", Helper.getFormattedLatLng(centre));

        // yellow marks the selected row; lit counts such rows, and other ends as the index of the
        // last unselected one.
        int yellow = main.getResources().getColor(R.color.yellow), lit = 0, other = -1;
        for (int i = 0; i < tariffs.getChildCount(); i++) {
            if (((TextView) tariffs.getChildAt(i).findViewById(R.id.car_selector)).getCurrentTextColor() == yellow) lit++;
            else other = i; // the last one, not the default tariff's row
        }
        assertEquals(1, lit);
        final int pick = other;
        tariffs.getChildAt(pick).findViewById(R.id.avto_logo).performClick();
        // The highlight is awaited because it may be applied after the click returns.
        waitFor(() -> ((TextView) tariffs.getChildAt(pick).findViewById(R.id.car_selector)).getCurrentTextColor() == yellow);
        // Rows are taken to follow the server's tariff order, so the row index picks the tariff id
        // out of the server's list.
        int tariffId = new JSONArray(http("GET", "/api/v1/tariffs/", null, null)).getJSONObject(other).getInt("id");

        main.findViewById(R.id.btnOrder).performClick();
        waitFor(() -> GlobalSingleton.getInstance().getCurrentOrder() != null);
        // Client 1's orders sorted by descending id with limit 1 give the order just placed.
        JSONObject order = new JSONArray(http("GET", "/api/v1/info_orders/?client=1&ordering=-id&limit=1",
                tokenOf("+996700000001", "secret1"), null)).getJSONObject(0);
        assertEquals(tariffId, order.getJSONObject("tariff").getInt("id"));
        assertEquals(Helper.getFormattedLatLng(centre), order.getString("address_start"));
        assertEquals("проспект Чуй, 150", order.getString("address_start_name"));
        assertEquals(order.getInt("id"), GlobalSingleton.getInstance().getCurrentOrder().getId());

        // Left and back within 100 ms, the screen still has one thread polling the map centre.
        screen.pause().stop().restart().start().resume();
        MapView map = (MapView) main.findViewById(R.id.mapView);
        int n = serverLog.size();
        // Moving the centre must cause one fresh address lookup, seen as a logged request with
        // lat=42.88 after index n.
        map.getModel().mapViewPosition.setCenter(new LatLong(42.88, 74.6));
        waitFor(() -> serverLog.subList(n, serverLog.size()).toString().contains("lat=42.88"));
        // Observer threads are inner-class threads of MapCenterObserver; this$0 leads to the
        // observer and mMapView to its map, so only threads watching this map are counted.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == MapCenterObserver.class
                && ReflectionHelpers.getField(ReflectionHelpers.getField(t, "this$0"), "mMapView") == map).count());
    }
}
