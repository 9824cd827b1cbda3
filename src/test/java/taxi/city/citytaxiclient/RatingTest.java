/*
 * Covers rating a finished order. In the first test an order_finished event makes the main screen
 * open the rating screen, which is filled in and submitted. It then checks that the notification
 * is gone, that the complaint text was sent and echoed back, that the driver's average moved as
 * one vote of 3 would, and that RESULT_OK clears the main screen's order. In the second test the
 * order is voted on once over HTTP, and the screen must then refuse a second vote with a toast and
 * leave the average alone.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import retrofit.RestAdapter;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.service.SocketService;

public class RatingTest extends AppTestCase {

    /**
     * Creates an order for client 5 with the given token and has driver 4 finish it; the PATCH
     * answer is returned and used as the event payload.
     */
    private static JSONObject finishedOrder(String token) throws Exception {
        int id = new JSONObject(http("POST", "/api/v1/orders/", token, "{\"client\":5,\"tariff\":1}")).getInt("id");
        return new JSONObject(http("PATCH", "/api/v1/orders/" + id + "/", tokenOf("+996700000004", "driver4"),
                "{\"status\":\"finished\",\"driver\":4}"));
    }

    /**
     * Reads driver 4's average rating from the server, used before and after each vote.
     */
    private static double avgRating(String token) throws Exception {
        return new JSONObject(http("GET", "/api/v1/users/4/", token, null)).getJSONObject("rating").getDouble("avg_rating");
    }

    @Test
    public void finishedOrderIsRatedFromMainScreen() throws Exception {
        MainActivity main = LiveOrderTest.mainScreen();
        String token = GlobalSingleton.getInstance().getToken();
        JSONObject order = finishedOrder(token);
        // This service is used only to push the event; the main screen gets it through the local
        // broadcast.
        Robolectric.setupService(SocketService.class).broadcastQueue("order_finished", order);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowNotificationManager shown = LiveOrderTest.notifications(main);
        // Exactly one notification is showing before rating, and submitting must remove it.
        assertEquals(1, shown.size());
        double before = avgRating(token);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        // Clicking three complaint checkboxes; together with the comment they make the description
        // checked below.
        for (int v : new int[]{R.id.isSmoked, R.id.isAwfulCar, R.id.isOther}) rating.findViewById(v).performClick();
        ((EditText) rating.findViewById(R.id.metComment)).setText("late?");
        ((RestAdapter) getStaticField(RestClient.class, "restAdapter")).setLogLevel(RestAdapter.LogLevel.FULL);
        rating.findViewById(R.id.buttonOk).performClick();
        waitFor(rating::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        assertEquals(0, shown.size());
        // The labels are joined with ", " and their question marks stripped, then the comment is
        // appended as typed, keeping its own question mark.
        String description = "\"description\":\"" + (rating.getString(R.string.smoked) + ", "
                + rating.getString(R.string.awful_car)).replace("?", "") + ", late?\"";
        // sent, and stored (the server answers with it)
        assertEquals(2, ShadowLog.getLogsForTag("Retrofit").stream().filter(l -> l.msg.contains(description)).count());
        // one vote of 3 after n: 3 - after = n * (after - before)
        double after = avgRating(token), n = (3 - after) / (after - before);
        // Example: an average of 4.5 over 2 votes moves to 4.0 after a 3, and (3 - 4.0) / (4.0 -
        // 4.5) gives n = 2; n must be whole and at least 2.
        assertTrue(n + "", n >= 2 && Math.abs(n - Math.rint(n)) < 1e-9);

        // Delivering RESULT_OK back to the main screen is what clears the current order and the
        // status line.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertNull(GlobalSingleton.getInstance().getCurrentOrder());
        assertEquals("", ((TextView) main.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void secondRatingOfAnOrderIsRefused() throws Exception {
        signIn("+996700000005", "secret5");
        String token = GlobalSingleton.getInstance().getToken();
        JSONObject order = finishedOrder(token);
        // The first vote is stored directly through the API, so the screen's attempt below is a
        // second vote on the same order.
        http("POST", "/api/v1/rating/addvotes/", token, "{\"order\":" + order.getInt("id") + ",\"votes\":5}");
        double before = avgRating(token);
        // no ORDER extra, as from the notification: the current order
        GlobalSingleton.getInstance().setCurrentOrder(RestClient.getGson().fromJson(order.toString(), Order.class));

        // Started with no extras, the screen rates the current order set above.
        RatingActivity rating = Robolectric.setupActivity(RatingActivity.class);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.buttonOk).performClick();
        String refused = rating.getString(R.string.error_you_have_already_appreciated_current_driver);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused vote keeps the screen open and leaves the server's average unchanged.
        assertFalse(rating.isFinishing());
        assertEquals(before, avgRating(token), 0);
    }
}
