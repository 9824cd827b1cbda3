/*
 * Runs the ordering screen. The map centre is reverse-geocoded into the start address, the
 * destination comes back from AddressConvertActivity through GlobalSingleton, and the tariff
 * chooser sets tariffId. createOrder sends these to the server, stores the order in the singleton
 * and starts SocketService. That service's broadcasts carry an order body whose id triggers
 * reloadOrder, which updates the status and the driver marker and, once the order is finished,
 * opens RatingActivity. A confirmed rating clears the order, and MapHelper follows the fragment's
 * start, stop and view destruction.
 */
package taxi.city.citytaxiclient.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;

import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.RatingActivity;
import taxi.city.citytaxiclient.AddressConvertActivity;
import taxi.city.citytaxiclient.adapters.CarChooseAdapter;
import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.models.City;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.models.OrderStatus;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.models.geocoding.Result;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.networking.model.CreateOrder;
import taxi.city.citytaxiclient.networking.model.NOrder;
import taxi.city.citytaxiclient.service.SocketService;
import taxi.city.citytaxiclient.utils.Constants;
import taxi.city.citytaxiclient.utils.Helper;
import taxi.city.citytaxiclient.utils.MapHelper;

/**
 * The main screen: the map with the start address at its centre, the destination, the tariffs,
 * the order button and the current order's status.
 */
public class MapsFragment extends BaseFragment implements MapHelper.OnMapCenterChangedListener {

    /**
     * Request code that lets onActivityResult pick out the rating screen's result.
     */
    private static final int RATING_REQUEST = 1;

    private MapHelper mapHelper;
    private TextView tvAddress;
    private TextView tvDestination;
    private TextView tvStatus;
    private RecyclerView rvTariffs;
    /**
     * Used for the order until the chooser calls setTariffFromAdapter.
     */
    private int tariffId = Constants.DEFAULT_ORDER_TARIFF;
    private GlobalSingleton singleton;

    private final BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The body must be JSON with an integer id. A malformed body is printed and
                // ignored, so no reload happens.
                reloadOrder(new JSONObject(intent.getStringExtra(SocketService.ORDER_BODY)).getInt("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        singleton = GlobalSingleton.getInstance(getActivity());
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvDestination = (TextView) view.findViewById(R.id.tvDestination);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        rvTariffs = (RecyclerView) view.findViewById(R.id.rvTariffs);
        rvTariffs.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        mapHelper = new MapHelper((MapView) view.findViewById(R.id.mapView), getActivity(), this);
        mapHelper.setMyLocationButton(view.findViewById(R.id.btnMyLocation));

        tvDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddressConvertActivity.class));
            }
        });
        view.findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        // Restores the status text from the singleton, so a recreated view shows the order still
        // in progress.
        showOrder(singleton.getCurrentOrder());
        // Runs on every view creation, so the stored tariffs are refreshed each time.
        fetchTariffs();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapHelper.onStart(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while the screen is paused are missed;
        // onPause removes it.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(orderReceiver, new IntentFilter(SocketService.BROADCAST_ACTION));
        if (singleton.fromConvertActivity) {
            // Cleared before use so the same destination isn't applied again on later resumes.
            singleton.fromConvertActivity = false;
            tvDestination.setText(singleton.endpointAddress);
            mapHelper.setEndpointOnMap(singleton.endPoints);
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(orderReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        mapHelper.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapHelper.destroyMap();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the rating screen, keeps the finished order as
        // the current one.
        if (requestCode == RATING_REQUEST && resultCode == Activity.RESULT_OK) {
            singleton.setCurrentOrder(null);
            mapHelper.clearMap();
            showOrder(null);
        }
    }

    /**
     * The start address is the geocoder's name of the map centre; no name keeps the last one.
     */
    @Override
    public void onCenterChanged(LatLong center) {
        RestClient.getGeoCodingService().reverse(center.latitude, center.longitude, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.address != null) {
                    tvAddress.setText(result.address.toString());
                }
            }

            // A failed lookup also leaves the last address in place.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The tariff adapter is given this fragment, and the value set here goes out with the next
     * order.
     */
    public void setTariffFromAdapter(int tariffId) {
        this.tariffId = tariffId;
    }

    /**
     * The server's tariffs replace the stored ones and fill the chooser.
     */
    private void fetchTariffs() {
        RestClient.getOrderService().getAllTariffs(new Callback<ArrayList<Tariff>>() {
            @Override
            public void success(ArrayList<Tariff> tariffs, Response response) {
                // The table is emptied first so that it holds only the latest list, without
                // tariffs the server no longer sends.
                new Delete().from(Tariff.class).execute();
                for (Tariff tariff : tariffs) {
                    tariff.save();
                }
                // The reply can arrive after the fragment is detached, when getActivity is null.
                // The tariffs are still stored in that case.
                if (isAdded()) {
                    rvTariffs.setAdapter(new CarChooseAdapter(getActivity(), tariffs, MapsFragment.this));
                }
            }

            // On failure the chooser stays empty and the stored tariffs stay as they were.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void createOrder() {
        // Needs a signed-in user in the singleton, since its id and phone are read directly.
        User user = singleton.getCurrentUser();
        City city = singleton.getCurrentCity();
        CreateOrder newOrder = new CreateOrder();
        newOrder.client = user.getId();
        newOrder.clientPhone = user.getPhone();
        newOrder.startPoint = Helper.getFormattedLatLng(mapHelper.getMapCenter());
        // The start name is whatever the label shows, which may lag behind the centre if the last
        // reverse lookup failed or hasn't returned.
        newOrder.startName = tvAddress.getText().toString();
        // Without a chosen destination, the finish point and finish name are left unset.
        if (singleton.endPoints != null) {
            newOrder.finishedPoint = Helper.getFormattedLatLng(singleton.endPoints);
            newOrder.finishedName = singleton.endpointAddress;
        }
        newOrder.tariff = tariffId;
        newOrder.status = OrderStatus.NEW;
        // When there is no current city, the order is sent with a null city.
        newOrder.city = city == null ? null : city.id;

        showProgress(getString(R.string.creating_order));
        RestClient.getOrderService().createOrder(newOrder, new Callback<NOrder>() {
            @Override
            public void success(NOrder nOrder, Response response) {
                hideProgress();
                // The used destination is cleared so the next order starts without one.
                singleton.endpointAddress = "";
                singleton.endPoints = null;
                Order order = new Order(nOrder);
                singleton.setCurrentOrder(order);
                // Started only once an order exists; its broadcasts drive reloadOrder through
                // orderReceiver.
                getActivity().startService(new Intent(getActivity(), SocketService.class));
                showOrder(order);
            }

            @Override
            public void failure(RetrofitError error) {
                // The order isn't stored and the destination is kept, so the user can try again.
                hideProgress();
                Toast.makeText(getActivity(), getString(R.string.fail_new_order), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads an order that the socket reported: its status, its driver on the map and, once it
     * is finished, the rating screen.
     */
    private void reloadOrder(int orderId) {
        RestClient.getOrderService().getById(orderId, new Callback<Order>() {
            @Override
            public void success(Order order, Response response) {
                // The reply may come after the fragment has left its activity, when views and
                // getActivity can't be used, so such a reply is dropped.
                if (!isAdded()) {
                    return;
                }
                singleton.setCurrentOrder(order);
                showOrder(order);
                // A finished order opens the rating screen instead of moving the driver marker,
                // and its result is handled in onActivityResult.
                if (order.getStatus() == OrderStatus.FINISHED) {
                    Intent intent = new Intent(getActivity(), RatingActivity.class);
                    intent.putExtra("ORDER", order);
                    startActivityForResult(intent, RATING_REQUEST);
                } else if (order.getDriver() != null) {
                    mapHelper.showCurrentDriverPosition(Helper.getLatLong(order.getDriver().getCurPosition()),
                            Helper.getLatLong(order.getStartPoint()));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void showOrder(Order order) {
        // A missing order or a missing status clears the text.
        if (order == null || order.getStatus() == null) {
            tvStatus.setText("");
        } else {
            // The array is indexed by the enum's ordinal, so its entries must follow OrderStatus's
            // declaration order; the first constant takes the first string.
            String status = getResources().getStringArray(R.array.order_statuses)[order.getStatus().ordinal()];
            tvStatus.setText(getString(R.string.order_status, status));
        }
    }
}
