/*
 * Tests the order history screen against orders seeded on the shared server. It covers paging
 * newest first, refresh, the empty view, a failed page after the screen is left, and repeating an
 * old order from its row. Seeding runs through direct HTTP as two clients and a driver. The server
 * keeps its data for the whole run, so whichever test runs second finds the orders already there.
 */
package taxi.city.citytaxiclient;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.service.SocketService;

public class HistoryTest extends AppTestCase {
    /**
     * Query prefix that limits the orders list to client 6; callers append further filters.
     */
    static final String Q = "/api/v1/orders/?client=6&";

    /** Client 6's finished orders "Улица 1".."Улица 12", then a newer one of client 5; once a run. */
    static String seed() throws Exception {
        String c6 = tokenOf("+996700000006", "secret6");
        // Seeds only when client 6 has fewer than 12 finished orders, so later calls in the same
        // run add nothing.
        if (new JSONArray(http("GET", Q + "status=finished", c6, null)).length() < 12) {
            String c5 = tokenOf("+996700000005", "secret5"), d = tokenOf("+996700000004", "driver4");
            for (int i = 1; i <= 13; i++) {
                // Orders 1 to 12 go to client 6 and order 13 to client 5; order 13 is the newest
                // yet must never appear in client 6's history. The tariff is i % 3 + 2, so from 2
                // to 4. For example, i = 12 gives tariff 2 and start point "40.51,72.812".
                String o = http("POST", "/api/v1/orders/", i > 12 ? c5 : c6, "{\"client\":" + (i > 12 ? 5 : 6)
                        + ",\"tariff\":" + (i % 3 + 2) + ",\"address_start\":\"40.51,72.8" + i + "\",\"address_start_name\":\"Улица "
                        + i + "\",\"address_finished\":\"40.52,72.7\",\"address_finished_name\":\"Конец " + i + "\"}");
                // The driver account takes each order and marks it finished, so it counts under
                // status=finished.
                http("PATCH", "/api/v1/orders/" + new JSONObject(o).getInt("id") + "/", d, "{\"status\":\"finished\",\"driver\":4}");
            }
        }
        return c6;
    }

    static RecyclerView open(String phone, String password) throws Exception {
        // The returned intent is not needed; only the sign-in itself matters here.
        signIn(phone, password);
        return (RecyclerView) Robolectric.buildActivity(HistoryOrderActivity.class).setup().get().findViewById(R.id.rvOrders);
    }

    static List<String> starts(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Binds every adapter position into a fresh holder, so items beyond the laid-out rows
            // are read too; every row is assumed to be view type 0.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
            a.bindViewHolder(h, i);
            names.add(((TextView) h.itemView.findViewById(R.id.tvStartName)).getText().toString());
        }
        return names;
    }

    /**
     * Start-name labels counted down from "from" to "to"; newest(12, 3) is the ten newest orders.
     */
    static List<String> newest(int from, int to) {
        List<String> names = new ArrayList<>();
        for (int i = from; i >= to; i--) names.add("Улица " + i);
        return names;
    }

    @Test
    public void pagesNewestFirstRefreshesAndShowsEmpty() throws Exception {
        seed();
        RecyclerView rv = open("+996700000006", "secret6");
        waitFor(() -> rv.getChildCount() > 0);
        // The first page holds ten orders, newest first.
        assertEquals(newest(12, 3), starts(rv));

        // Scrolling to the end loads the next page, which holds the last two orders.
        rv.scrollBy(0, 10000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        int n = serverLog.size();
        rv.scrollBy(0, 10000); // asks for offset 20: nothing more
        // Offsets step by the page size (0, 10, 20) rather than by the 12 items held. The wait
        // ends once the server logs that request.
        waitFor(() -> serverLog.subList(n, serverLog.size()).toString().contains("offset=20 200"));
        // Another 300 ms, so any rows from that answer would have arrived before the check.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(newest(12, 1), starts(rv));

        HistoryOrderActivity history = (HistoryOrderActivity) rv.getContext();
        // Refresh drops the later pages and reloads only the first ten.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(newest(12, 3), starts(rv));

        RecyclerView none = open("+996700000002", "secret2");
        // empty_view is a sibling of the list in the same parent view.
        View empty = ((View) none.getParent()).findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, none.getAdapter().getItemCount());

        GlobalSingleton.getInstance().setToken("expired"); // the page fails after the screen is left
        // Passes only if the 401 answer reaching the destroyed screen throws nothing on the
        // looper.
        leaveBeforeAnswer(HistoryOrderActivity.class, "offset=0 401");
    }

    @Test
    public void tapAndConfirmRepeatsOrderCancelDoesNot() throws Exception {
        String token = seed();
        // Counting new orders first keeps the check valid whatever earlier tests created.
        int before = new JSONArray(http("GET", Q + "status=new", token, null)).length();
        RecyclerView rv = open("+996700000006", "secret6");
        HistoryOrderActivity history = (HistoryOrderActivity) rv.getContext();
        waitFor(() -> rv.getChildCount() > 0);

        // The first row is order 12, the newest finished one. Tapping it opens a confirm dialog,
        // and the negative button must create nothing.
        rv.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        // The second tap is confirmed, so the order is repeated and the history screen finishes.
        rv.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitFor(history::isFinishing);

        // Exactly one new order, so the canceled dialog added none.
        assertEquals(before + 1, new JSONArray(http("GET", Q + "status=new", token, null)).length());
        JSONObject made = new JSONArray(http("GET", Q + "ordering=-id&limit=1", token, null)).getJSONObject(0);
        // The copy keeps both addresses and the tariff of order 12, with status new: tariff 12 % 3
        // + 2 = 2 and start point "40.51,72.812".
        assertEquals("new Улица 12 40.51,72.812 Конец 12 40.52,72.7 2", made.getString("status") + " "
                + made.getString("address_start_name") + " " + made.getString("address_start") + " "
                + made.getString("address_finished_name") + " " + made.getString("address_finished") + " " + made.getInt("tariff"));
        // The app now holds the new order as its current one and has started both SocketService
        // and MainActivity.
        assertEquals(made.getInt("id"), GlobalSingleton.getInstance().getCurrentOrder().getId());
        assertEquals(SocketService.class.getName(), shadowOf(history).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }
}
