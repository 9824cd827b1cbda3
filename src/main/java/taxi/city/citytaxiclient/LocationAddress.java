/*
 * Three static helpers each start a new background thread that queries Android's Geocoder. Two of
 * them turn coordinates into an address and one turns text into candidate addresses. Each posts
 * exactly one Message to the caller's Handler from a finally block, so a reply is queued even when
 * the lookup throws. The reply's what is 1 when a usable result was found and 2 otherwise. The
 * Bundle always carries the result key, holding a fallback value on failure, so the receiver can
 * read it in both cases without a null check.
 */
package taxi.city.citytaxiclient;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";

    /**
     * Reverse-geocodes to only the street name, via getThoroughfare of the first match; the
     * Context and Handler are captured by the thread and used after this method returns.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    // Asking for at most one result is enough, since only the first Address is
                    // ever read.
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        // An address can be found yet have no thoroughfare; result stays null then
                        // and the reply falls through to what = 2.
                        result = address.getThoroughfare();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    // Message.obtain reuses a pooled message; setTarget plus sendToTarget deliver
                    // it on the Handler's own thread, which is how the result leaves this worker
                    // thread.
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (result != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("address", result);
                        message.setData(bundle);
                    } else {
                        // Failure covers three cases: no match, a match without a street name, and
                        // an IOException.
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        // The fixed fallback text goes under the same "address" key, so UI code
                        // can show it directly.
                        result = "Не удаётся найти адрес";
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Same lookup as above, but hands back the whole first Address as a Parcelable so the receiver
     * can read any of its fields.
     */
    public static void getWholeAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                Address address = null;
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        address = addressList.get(0);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (address != null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("address", address);
                        message.setData(bundle);
                    } else {
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        // On failure an empty Address in the default locale is sent instead of
                        // null, so getParcelable on the receiving side still returns an object.
                        bundle.putParcelable("address", new Address(Locale.getDefault()));
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }

    /**
     * Forward geocoding of free text; up to six candidate addresses are requested and all of them
     * are passed on.
     */
    public static void getLocationFromAddress(final String address,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addressList = null;
                try {
                    addressList = geocoder.getFromLocationName(address, 6);
                } catch (IOException e) {
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    if (addressList != null && addressList.size() > 0) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        // The list goes under "address_list"; what = 1 guarantees it has at least
                        // one entry.
                        bundle.putSerializable("address_list", (Serializable) addressList);
                        message.setData(bundle);
                    } else {
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        // An empty ArrayList is sent on failure, so the receiver always gets a
                        // list to iterate.
                        bundle.putSerializable("address_list", new ArrayList<>());
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
