/*
 * Background service that keeps a socket.io connection open while the signed-in user has a current
 * order and relays that user's order events to the app. onStartCommand starts a 30-second loop on
 * a Handler, and each tick checks the stored session and GlobalSingleton's current order, then
 * either connects through checkSocket or disconnects and stops the service. The order_edited and
 * order_finished events go through broadcastQueue, which filters by client id, tracks notification
 * state in NotificationTable, shows notifications and sends a local broadcast. onDestroy and
 * onTaskRemoved schedule a restart through AlarmManager.
 */
package taxi.city.citytaxiclient.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import taxi.city.citytaxiclient.MainActivity;
import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.RatingActivity;
import taxi.city.citytaxiclient.db_models.NotificationTable;
import taxi.city.citytaxiclient.io.socket.IOAcknowledge;
import taxi.city.citytaxiclient.io.socket.IOCallback;
import taxi.city.citytaxiclient.io.socket.SocketIO;
import taxi.city.citytaxiclient.io.socket.SocketIOException;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.utils.SessionHelper;

public class SocketService extends Service {

    /**
     * Action of the local broadcast from broadcastQueue, whose receivers read the SOCKET_EVENT and
     * ORDER_BODY extras.
     */
    public static final String BROADCAST_ACTION = "etaxi_order_broadcast_client";
    public static final int NOTIFICATION_ID = 2;
    /**
     * Differs from NOTIFICATION_ID, so the rating notification does not replace the driver
     * notification.
     */
    public static final int NOTIFICATION_RATING_ID = 100;

    /**
     * Current connection, which is null after destroySocket. checkSocket replaces it whenever it
     * is null or not connected.
     */
    public SocketIO mSocket;
    private final static String TAG = "SocketTRACE";
    public static final String ORDER_EDITED = "order_edited";

    public static String ORDER_ID_KEY = "current_order_id";
    public static String USER_ID_KEY = "current_user_id";
    /**
     * Of these keys, SOCKET_EVENT and ORDER_BODY name the extras of the broadcast intent.
     */
    public static String ORDER_BODY = "order_body";
    public static String SOCKET_EVENT = "socket_event";

    /**
     * The handler and runnable form the polling loop. A non-null handler marks the loop as
     * running, so repeated start commands do not add a second loop.
     */
    private Handler handler;
    private Runnable runnable;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The loop is created only on the first start, or after destroyHandler has cleared the
        // handler.
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    try{
                        SessionHelper sessionHelper = new SessionHelper();
                        int userId = sessionHelper.getId();
                        String token = sessionHelper.getToken();
                        // A session counts only with a non-zero user id and a non-empty token.
                        // Otherwise the socket is closed and the service stops itself.
                        if (userId != 0 && token != null && !token.equals("")) {
                            GlobalSingleton.getInstance().setToken(token);
                            Order order = GlobalSingleton.getInstance().getCurrentOrder();
                            // A current order keeps the socket alive, and its absence ends the
                            // service.
                            if (order != null) {
                                checkSocket();
                            } else {
                                destroySocket();
                                stopSelf();
                            }
                        } else {
                            destroySocket();
                            stopSelf();
                        }
                    }
                    catch(Exception e){
                        // Any exception in a tick is reported and swallowed, so the rescheduling
                        // below still runs.
                        Crashlytics.logException(e);
                    }
                    // Reschedules after every tick, whether it succeeds or fails, giving a fixed
                    // 30 000 ms period. onDestroy removes the pending tick through destroyHandler.
                    handler.postDelayed(this, 30000);
                }
            };
            // A delay of 0 runs the first check on the next pass of the looper, not synchronously.
            handler.postDelayed(runnable, 0);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }


    private void checkSocket() throws MalformedURLException {
        if (mSocket == null || !mSocket.isConnected()) {
            // The socket URL comes from a string resource, and a fresh SocketIO is built each time
            // reconnection is needed.
            mSocket = new SocketIO(getResources().getString(R.string.socket_url_path));
            mSocket.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    try {
                        // toString(2) pretty-prints the JSON with a two-space indent.
                        Log.e(TAG, "Server said:" + json.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    Log.e(TAG, "Server said:" + data);
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    socketIOException.printStackTrace();
                    Log.e(TAG, socketIOException.toString());
                    performMessage("Error");
                }

                @Override
                public void onDisconnect() {
                    Log.e(TAG, "Connection terminated.");
                    performMessage("Disconnected");
                }

                @Override
                public void onConnect() {
                    Log.e(TAG, "connected");
                }

                @Override
                public void on(String event, IOAcknowledge ack, Object... args) {
                    try {
                        // Only these two events are forwarded. If args[0] is not a JSONObject or
                        // has no order object, the exception is caught below and the event is
                        // dropped.
                        if (event.equals(ORDER_EDITED) || event.equals("order_finished")) {
                            JSONObject jsonObject = ((JSONObject) args[0]).getJSONObject("order");
                            if (jsonObject != null)
                                broadcastQueue(event, jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void performMessage(final String msg) {
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Shows an auto-cancelling notification that opens MainActivity. Posting again with the same
     * id replaces the earlier notification, and FLAG_CANCEL_CURRENT rebuilds the PendingIntent
     * each time.
     */
    public void performNotification(final String msg, int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // prepare intent which is triggered if the
        // notification is selected (use pending intent)
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setTicker(msg)
                .setContentTitle("Easy Taxi")
                .setSmallIcon(R.mipmap.launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        builder.setContentIntent(notificationPendingIntent);

        // notifies user
        notificationManager.notify(id, builder.build());
    }

    /**
     * Shows an ongoing notification that is not auto-cancelled and opens RatingActivity, so it
     * stays until cancelled explicitly. Its intent targets a different activity, so it does not
     * collide with the MainActivity PendingIntent despite the same request code 0.
     */
    public void performRatingNotification(final String msg, int id, Order order) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, RatingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // prepare intent which is triggered if the
        // notification is selected (use pending intent)
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(msg)
                .setContentTitle("Easy Taxi")
                .setSmallIcon(R.mipmap.launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        builder.setContentIntent(notificationPendingIntent);

        // notifies user
        notificationManager.notify(id, builder.build());
    }

    /**
     * Handles only events for the signed-in client, comparing ids as strings: a session id of 42
     * matches only the client value "42". getString throws JSONException on a missing key, which
     * ends the method without a broadcast.
     */
    public void broadcastQueue(String event, JSONObject jsonOrder) throws JSONException {

        String clientId = jsonOrder.getString("client");
        if (clientId != null && clientId.equals(String.valueOf(new SessionHelper().getId()))) {
            Log.e(TAG, "Server triggered event " + event);
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(SOCKET_EVENT, event);
            intent.putExtra(ORDER_BODY, jsonOrder.toString());

            // A non-numeric id throws NumberFormatException, which the socket callback catches.
            int orderId = Integer.parseInt(jsonOrder.getString("id"));

            // A new order resets its shown flag to 0, so a later acceptance can notify again.
            if (jsonOrder.getString("status").equals("new")) {
                NotificationTable.update(orderId, 0);
            }
            // A row is ensured with flag 0 and set to 1 just before notifying. For example, the
            // first accepted event adds a row, finds no shown row, sets the flag and notifies,
            // while a repeated accepted event finds the shown row and skips the notification.
            if (jsonOrder.getString("status").equals("accepted")) { // notification about accepted query
                List<NotificationTable> notifications = NotificationTable.getNotificationByOrderId(orderId);
                if (notifications.size() == 0) {
                    NotificationTable.add(orderId, 0);
                }

                List<NotificationTable> notificationsShowed = NotificationTable.getShowedNotification(orderId, 1);
                if (notificationsShowed.size() == 0) {
                    NotificationTable.update(orderId, 1);
                    this.performNotification(getResources().getString(R.string.driver_start_movement), NOTIFICATION_ID);
                }

            }
            // Each finished event posts the rating notification again, with no deduplication.
            if (jsonOrder.getString("status").equals("finished")) {
                performRatingNotification(getResources().getString(R.string.rate_the_driver), NOTIFICATION_RATING_ID, null);
            }

            // Every event for this client is broadcast within the app, whatever its status.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Schedules a one-shot start of this same service 10 000 ms later. ELAPSED_REALTIME does not
     * wake the device, so a sleeping device runs it when it next wakes.
     */
    private void restartWithAlarm() {
        Intent restartService = new Intent(getApplicationContext(),      getClass());
        restartService.setPackage(getPackageName());

        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),
                1, restartService, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager)getApplicationContext().
                getSystemService(Context.ALARM_SERVICE);

        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 10000,
                restartServicePI);
    }

    /**
     * Safe to call repeatedly, since a null socket is skipped.
     */
    private void destroySocket() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket = null;
        }
    }

    /**
     * Clearing the handler lets a later onStartCommand build a new loop.
     */
    private void destroyHandler() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    /**
     * The loop stops and the socket closes before a restart is scheduled. Even a stop from the
     * polling loop therefore brings the service back about 10 seconds later, where the first tick
     * checks the session again.
     */
    @Override
    public void onDestroy() {
        destroyHandler();
        destroySocket();
        restartWithAlarm();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed. Both restart calls build equal PendingIntents, and
        // AlarmManager.set replaces an alarm with the same PendingIntent, so one alarm remains.
        // The polling loop is not stopped here.
        restartWithAlarm();
        destroySocket();
        restartWithAlarm();
    }
}
