/*
 * Maps a tariff between the server's JSON, through Gson annotations, and a row of the
 * ActiveAndroid "tariffs" table. MapsFragment empties the table and saves each fetched tariff, and
 * getTariffByName reads one back by its name.
 */
package taxi.city.citytaxiclient.db_models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tariff as the server sends it, stored so that it can be read by name.
 */
@Table(name = "tariffs")
public class Tariff extends Model implements Serializable {

    /**
     * The server's id is kept in its own column, apart from the row id that ActiveAndroid's Model
     * manages.
     */
    @Expose @SerializedName("id") @Column(name = "tariff_id") private int tariffId;
    @Expose @SerializedName("tariff_name") @Column(name = "tariff_name") private String tariffName;
    @Expose @SerializedName("start_price") @Column(name = "start_price") private double startPrice;
    /**
     * Has no SerializedName, so Gson reads the JSON key ratio from the field name.
     */
    @Expose @Column(name = "ratio") private double ratio;
    @Expose @SerializedName("waiting_ratio") @Column(name = "waiting_ratio") private double waitingRatio;
    @Expose @SerializedName("waiting_to_order") @Column(name = "waiting_to_order") private String waitingToOrder;
    @Expose @SerializedName("is_big") @Column(name = "is_big") private boolean big;
    @Expose @SerializedName("is_vip") @Column(name = "is_vip") private boolean vip;
    @Expose @SerializedName("is_comfort") @Column(name = "is_comfort") private boolean comfort;

    /**
     * ActiveAndroid builds rows through this no-argument constructor when reading.
     */
    public Tariff() {
        super();
    }

    public Tariff(int tariffId) {
        this.tariffId = tariffId;
    }

    public static Tariff getTariffByName(String name) {
        // Returns the first row with exactly that name, or null when there is none.
        return new Select().from(Tariff.class).where("tariff_name=?", name).executeSingle();
    }

    public int getTariffId() {
        return tariffId;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public double getRatio() {
        return ratio;
    }

    public double getWaitingRatio() {
        return waitingRatio;
    }

    public String getWaitingToOrder() {
        return waitingToOrder;
    }

    public boolean isBig() {
        return big;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isComfort() {
        return comfort;
    }
}
