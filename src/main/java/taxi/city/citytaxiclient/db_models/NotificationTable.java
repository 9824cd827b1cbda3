/*
 * Stores a per-order notification record with an integer shown-flag in the ActiveAndroid
 * "notifications" table. The static helpers insert, delete, update and query rows by order id,
 * with each change written at once through save or a delete query.
 */
package taxi.city.citytaxiclient.db_models;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "notifications")
public class NotificationTable extends Model {

    @Column(name = "order_id")
    public int orderId;
    @Column(name = "is_showed")
    public int isShowed;

    /**
     * ActiveAndroid builds instances through this no-argument constructor when loading query
     * results.
     */
    public NotificationTable() {
        super();

    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getIsShowed() {
        return isShowed;
    }

    public void setIsShowed(int isShowed) {
        this.isShowed = isShowed;
    }

    // Methods for DB
    public static void add(int orderId, int isShowed) {
        NotificationTable notificationTable = new NotificationTable();
        notificationTable.setOrderId(orderId);
        notificationTable.setIsShowed(isShowed);
        // save inserts a new row even when one already exists for this order id, so duplicates are
        // possible.
        notificationTable.save();
        Log.e("TEST", "Notification saved");

    }

    public static void delete(int orderId) {
        // Removes every row whose order id matches, not only one.
        new Delete().from(NotificationTable.class).where("order_id=?", orderId).execute();
    }

    public static void update(int orderId, int isShowed) {
        // Expects a matching row; with none, executeSingle returns null and the assignment below
        // throws.
        NotificationTable notificationTable = new Select()
                .from(NotificationTable.class)
                .where("order_id=?", orderId)
                .executeSingle();

        notificationTable.isShowed = isShowed;
        notificationTable.save();
        Log.e("TEST", "Notification updated");
    }

    public static List<NotificationTable> getNotificationByOrderId(int orderId) {
        return new Select().from(NotificationTable.class).where("order_id=?", orderId).execute();
    }

    public static List<NotificationTable> getShowedNotification(int orderId, int isShowed) {
        // Returned rows must match both the order id and the flag value.
        return new Select().from(NotificationTable.class).where("order_id=?", orderId).where("is_showed=?", isShowed).execute();
    }
}
