/*
 * Exercises the Retrofit services against the test server, with call turning each async callback
 * into a blocking result. Account restore is checked for activation with a wrong then right code,
 * and for password reset using the code read from the server's SMS log line; afterwards only the
 * new password signs in. Order calls are checked by listing and fetching an accepted order, then
 * changing its status and reading it back over plain HTTP. acceptedOrder is also used by
 * ScreensTest, and both tests depend on the token held in GlobalSingleton.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.models.OrderStatus;
import taxi.city.citytaxiclient.models.Session;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.networking.api.AccountRestoreApi;
import taxi.city.citytaxiclient.networking.api.OrderApi;
import taxi.city.citytaxiclient.networking.model.CreateOrder;
import taxi.city.citytaxiclient.networking.model.NOrder;

public class ServerCallsTest extends AppTestCase {

    /** Waits for an async call's body or RetrofitError. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T call(Consumer<Callback> request) throws Exception {
        // A one-element array lets the anonymous callback hand its result out to the waiting code.
        Object[] result = new Object[1];
        request.accept(new Callback<Object>() {
            // A null body is replaced by the Response so result[0] is still set and the wait ends.
            public void success(Object t, Response response) { result[0] = t == null ? response : t; }
            public void failure(RetrofitError error) { result[0] = error; }
        });
        waitFor(() -> result[0] != null);
        // The cast is unchecked: a failed call returns its RetrofitError in place of T, so callers
        // either test it with httpError or meet a ClassCastException.
        return (T) result[0];
    }

    static boolean httpError(Object result) {
        // Only HTTP-kind errors count; network or conversion failures give false.
        return result instanceof RetrofitError && ((RetrofitError) result).getKind() == RetrofitError.Kind.HTTP;
    }

    /** Client 1 (signed in) orders; driver 4 accepts. */
    static int acceptedOrder() throws Exception {
        CreateOrder order = new CreateOrder();
        order.client = 1;
        order.tariff = 1;
        order.status = OrderStatus.NEW;
        // createOrder answers with an NOrder carrying the new id; driver 4 then accepts it over
        // plain HTTP.
        int id = ((NOrder) call(c -> RestClient.getOrderService().createOrder(order, c))).id;
        http("PATCH", "/api/v1/orders/" + id + "/", tokenOf("+996700000004", "driver4"), "{\"status\":\"accepted\",\"driver\":4}");
        return id;
    }

    @Test
    public void activateThenResetPassword() throws Exception {
        String phone = "+996700000003";
        AccountRestoreApi api = RestClient.getAccountRestoreService();
        // A wrong activation code must be refused with an HTTP error before the right code
        // activates user 3.
        assertTrue(httpError(call(c -> api.activate(phone, "first3", "0000", c))));
        User user = call(c -> api.activate(phone, "first3", "5512", c));
        assertEquals(3, user.getId());

        call(c -> api.forgotPasswordRequest(phone, c));
        String sms = "SMS to " + phone + ": code ";
        String[] code = {null};
        // The assignment inside the lambda keeps the first SMS line for this phone; the code is
        // the rest of that line after the prefix.
        waitFor(() -> (code[0] = serverLog.stream().filter(l -> l.startsWith(sms)).findFirst().orElse(null)) != null);
        code[0] = code[0].substring(sms.length());
        // The code with an x in front is wrong and must be refused.
        assertTrue(httpError(call(c -> api.updateForgotPassword(phone, "reset3", "x" + code[0], c))));
        assertTrue(!httpError(call(c -> api.updateForgotPassword(phone, "reset3", code[0], c))));
        synchronized (serverLog) { // the logged URLs hold neither the new password nor the code
            assertTrue(serverLog.stream().noneMatch(l -> l.startsWith("PUT") && (l.contains("reset3") || l.contains(code[0]))));
        }

        user = call(c -> RestClient.getSessionService().login(new Session(phone, "reset3"), c));
        assertEquals(3, user.getId());
        // After the reset the old password is refused.
        assertTrue(httpError(call(c -> RestClient.getSessionService().login(new Session(phone, "first3"), c))));
    }

    @Test
    public void orderCallsReadAndChangeTheOrder() throws Exception {
        String token = tokenOf("+996700000001", "secret1");
        GlobalSingleton.getInstance().setToken(token);
        int id = acceptedOrder();
        OrderApi api = RestClient.getOrderService();

        // Lists client 1's accepted orders, newest first, at most 50; the new order must be among
        // them.
        List<Order> accepted = call(c -> api.getAll(1, OrderStatus.ACCEPTED, "-id", 50, c));
        Order listed = accepted.stream().filter(o -> o.getId() == id).findFirst().get();
        Order byId = call(c -> api.getById(id, c));
        for (Order o : new Order[]{listed, byId}) {
            assertEquals(OrderStatus.ACCEPTED, o.getStatus());
            assertEquals("Эрлан Жумабаев", o.getDriver().getFullName());
            // tariffName is private, so it is read by reflection.
            assertEquals("EASY", ReflectionHelpers.getField(o.getTariff(), "tariffName"));
        }

        call(c -> api.updateStatus(id, OrderStatus.WAITING, c));
        // Each status change is confirmed on the server through info_orders, not through the
        // client's own models.
        assertEquals("waiting", status(id, token));
        call(c -> api.cancelOrder(id, OrderStatus.CANCELED, 0, c));
        assertEquals("canceled", status(id, token));
    }

    private static String status(int id, String token) throws Exception {
        return new JSONObject(http("GET", "/api/v1/info_orders/" + id + "/", token, null)).getString("status");
    }
}
