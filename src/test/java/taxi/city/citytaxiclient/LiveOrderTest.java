/*
 * Drives the live-order path end to end: a signed-in client orders from the main screen, the
 * socket service connects, and changes the test server makes to orders come back as socket events.
 * Those events raise notifications, place markers on the map, set the status line and finally open
 * the rating screen. The first test also checks that events about another client's order, or a
 * repeated accepted status, change nothing. The second test feeds events straight into
 * broadcastQueue to check that an accepted order notifies again only after going back to new. Both
 * tests rely on the GlobalSingleton state that signIn leaves behind.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;
import static taxi.city.citytaxiclient.service.SocketService.*;

import android.app.*;
import android.content.*;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import taxi.city.citytaxiclient.db_models.NotificationTable;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.service.SocketService;

public class LiveOrderTest extends AppTestCase {

    /**
     * RatingTest reuses this helper; it gives the shadow of the notification manager so posted
     * notifications can be read by their id.
     */
    static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static MainActivity mainScreen() throws Exception {
        // With mInstance null, the next LocalBroadcastManager.getInstance builds a fresh manager,
        // so only this main screen reacts to broadcasts.
        setStaticField(LocalBroadcastManager.class, "mInstance", null); // earlier tests' receivers
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("+996700000005", "secret5")).setup().get();
        // Later checks on started activities then see only what this test triggers.
        shadowOf(main).clearNextStartedActivities(); // sign-in's start of it
        return main;
    }

    @Test
    public void ownOrderEventsNotifyAndUpdateMainScreen() throws Exception {
        MainActivity main = mainScreen();
        GlobalSingleton app = GlobalSingleton.getInstance();
        // The created order is stored in GlobalSingleton asynchronously, so its id is read only
        // after the wait.
        main.findViewById(R.id.btnOrder).performClick();
        waitFor(() -> app.getCurrentOrder() != null);
        int id = app.getCurrentOrder().getId();
        // The main screen starts SocketService once an order exists; its intent is rebuilt into a
        // controller so the test owns the service's lifecycle and ends it in finally.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, shadowOf(main).getNextStartedService());
        try {
            SocketService socket = service.create().startCommand(0, 1).get();
            // Server-side changes reach the client only over a connected socket, so the PATCH
            // below must come after this wait.
            waitFor(() -> socket.mSocket != null && socket.mSocket.isConnected());
            String driver = tokenOf("+996700000004", "driver4"), path = "/api/v1/orders/" + id + "/",
                    accepted = "{\"status\":\"accepted\",\"driver\":4}";
            http("PATCH", path, driver, accepted);
            Object map = getField(main.getSupportFragmentManager().findFragmentById(android.R.id.content), "mapHelper");
            // The driver marker appearing on the map fragment's helper shows that the accepted
            // event has been handled, so the assertions below don't race it.
            waitFor(() -> getField(map, "driverPositionMarker") != null);
            ShadowNotificationManager shown = notifications(main);
            Notification first = shown.getNotification(NOTIFICATION_ID);
            assertEquals(main.getString(R.string.driver_start_movement), first.extras.getString(Notification.EXTRA_TEXT));
            TextView status = (TextView) main.findViewById(R.id.tvStatus);
            // After the accepted event the status line must show entry 1 of order_statuses
            // formatted into order_status.
            String text = main.getString(R.string.order_status, main.getResources().getStringArray(R.array.order_statuses)[1]);
            assertEquals(text, status.getText().toString());
            assertNotNull(getField(map, "startPointMarker"));

            // another client's order accepted, then this one again: no notification, no change
            int other = new JSONObject(http("POST", "/api/v1/orders/", tokenOf("+996700000001", "secret1"),
                    "{\"client\":1,\"tariff\":1}")).getInt("id");
            http("PATCH", "/api/v1/orders/" + other + "/", driver, accepted);
            http("PATCH", path, driver, accepted);
            // A second info_orders fetch for this order shows the repeated accepted event was
            // handled before the checks that nothing changed.
            waitFor(() -> serverLog.stream().filter(l -> l.startsWith("GET /api/v1/info_orders/" + id + "/")).count() > 1);
            // The same Notification object means nothing new was posted under NOTIFICATION_ID.
            assertSame(first, shown.getNotification(NOTIFICATION_ID));
            // The other client's order left no stored notification row and was never fetched by
            // this client.
            assertTrue(NotificationTable.getNotificationByOrderId(other).isEmpty());
            assertFalse(serverLog.toString().contains("info_orders/" + other + "/"));
            assertEquals(id, app.getCurrentOrder().getId());
            assertEquals(text, status.getText().toString());

            http("PATCH", path, driver, "{\"status\":\"finished\"}");
            // The finished event ends in a startActivityForResult, with a rating notification
            // posted alongside it.
            waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            assertNotNull(shown.getNotification(NOTIFICATION_RATING_ID));
            Intent rating = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
            assertEquals(id, ((Order) rating.getSerializableExtra("ORDER")).getId());
        } finally {
            // Destroying the service in finally ends it even when an assertion fails, so it
            // doesn't outlive this test.
            service.destroy();
        }
    }

    @Test
    public void acceptedOrderNotifiesOnceUntilItIsNewAgain() throws Exception {
        signIn("+996700000005", "secret5");
        SocketService service = Robolectric.setupService(SocketService.class);
        // The order is created already accepted, so the first ORDER_EDITED below counts as the
        // acceptance.
        JSONObject order = new JSONObject(http("POST", "/api/v1/orders/", GlobalSingleton.getInstance().getToken(),
                "{\"client\":5,\"tariff\":1,\"status\":\"accepted\"}"));
        ShadowNotificationManager shown = notifications(service);
        // Events are handed straight to broadcastQueue here, not sent through the server.
        service.broadcastQueue(ORDER_EDITED, order);
        Notification first = shown.getNotification(NOTIFICATION_ID);
        service.broadcastQueue(ORDER_EDITED, order);
        assertSame(first, shown.getNotification(NOTIFICATION_ID));
        // put changes the same JSONObject and returns it, so the order goes new then accepted
        // under one id; passing through new must rearm the notification.
        service.broadcastQueue(ORDER_EDITED, order.put("status", "new"));
        service.broadcastQueue(ORDER_EDITED, order.put("status", "accepted"));
        assertNotSame(first, shown.getNotification(NOTIFICATION_ID));
    }
}
