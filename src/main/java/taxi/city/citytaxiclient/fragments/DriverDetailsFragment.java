/*
 * Shows the driver of the current order: rating, full name, phone, car brand and model, color and
 * plate number, plus a button that calls the driver. The driver comes from a serialized "DRIVER"
 * extra on the activity's intent when one is present. Otherwise the current order's driver id is
 * used to fetch the user from the server, and the views are filled when the response arrives. The
 * activity is closed when there is no current order, no driver, or the fetch fails. The driver
 * field shared by both paths is the one callDriver later dials.
 */
package taxi.city.citytaxiclient.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.models.Car;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.models.OrderUser;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.networking.RestClient;

public class DriverDetailsFragment extends BaseFragment {

    OrderUser driver;
    Order order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_details, container, false);
        // With no current order the activity is finished, and the inflated but unfilled view is
        // still returned.
        order = GlobalSingleton.getInstance(getActivity()).getCurrentOrder();
        if (order == null) {
            getActivity().finish();
        } else {
            final RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBarDriver);
            final TextView tvFullName = (TextView) rootView.findViewById(R.id.tvDriverFullName);
            final TextView tvPhone = (TextView) rootView.findViewById(R.id.tvDriverPhone);
            ImageButton ibCall = (ImageButton) rootView.findViewById(R.id.ibCallDriver);
            final TextView tvCarBrand = (TextView) rootView.findViewById(R.id.tvCarBrand);
            final TextView tvColor = (TextView) rootView.findViewById(R.id.tvCarColor);
            final TextView tvCarNumber = (TextView) rootView.findViewById(R.id.tvCarNumber);

            // The intent extra takes precedence over the order's own driver, so the screen can
            // show a driver passed in by the caller.
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                driver = (OrderUser) intent.getSerializableExtra("DRIVER");
            }
            if (driver != null) {
                ratingBar.setRating(driver.getRating().getAvgRating());
                tvFullName.setText(driver.getFullName());
                tvPhone.setText(driver.getPhone());
                Car car = driver.getCar();
                if (car != null) {
                    // Brand name, a space, then model name in one label. Without a car the three
                    // car fields keep their layout defaults.
                    tvCarBrand.setText(car.getBrand().getName() + " " + car.getModel().getName());
                    tvColor.setText(car.getColor());
                    tvCarNumber.setText(car.getNumber());
                }
            } else {
                // Fallback path: the order's driver supplies the id for a fresh server lookup
                // rather than being displayed directly.
                driver = order.getDriver();
                if (driver == null) {
                    getActivity().finish();
                    // Returning early skips attaching the call button listener, because the
                    // activity is already finishing.
                    return rootView;
                }
                // Asynchronous. The view references are final so the callback can fill them once
                // the user arrives.
                RestClient.getUserService().getById(driver.getId(), new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // Replaces the field, so a call placed after this point dials the fetched
                        // phone instead of the order's copy.
                        driver = new OrderUser(user);
                        ratingBar.setRating(driver.getRating().getAvgRating());
                        tvFullName.setText(driver.getFullName());
                        tvPhone.setText(driver.getPhone());
                        Car car = driver.getCar();
                        if (car != null) {
                            tvCarBrand.setText(car.getBrand().getName() + " " + car.getModel().getName());
                            tvColor.setText(car.getColor());
                            tvCarNumber.setText(car.getNumber());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Without driver details the screen is closed after the toast; a screen
                        // already left has nothing to show or close.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), getString(R.string.error_fetch_driver_details), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                });
            }

            // Attached in both the extra and the fetch branch. Until a fetch succeeds, driver
            // holds the order's driver.
            ibCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callDriver();
                }
            });
        }
        return rootView;
    }

    /**
     * Asks for confirmation before dialing. The yes and no buttons reuse the cancel-order yes and
     * no strings. ACTION_CALL dials directly and needs the CALL_PHONE permission.
     */
    private void callDriver() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.calldriver);
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.cancel_order_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        //call
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Builds a "tel:" URI from the driver's phone text as stored, without
                        // reformatting it.
                        callIntent.setData(Uri.parse("tel:" + driver.getPhone()));
                        startActivity(callIntent);
                        d.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel_order_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                // Cancelling only closes the dialog; nothing is dialed.
                d.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
