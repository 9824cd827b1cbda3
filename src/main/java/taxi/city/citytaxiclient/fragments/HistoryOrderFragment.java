/*
 * Lists the current client's finished orders, newest first (sorted by "-id"), loading pages of ten
 * as the list is scrolled near its end. The scroll listener, fetchOrders and onRefreshClicked
 * share the page, hasNext and isLoading state. Refresh restarts from page one, and page one
 * replaces the list while later pages append to it. Tapping an order asks whether to repeat it. On
 * confirmation, a new order is built from the old one's fields and stored as the current order,
 * the socket service is started, and MainActivity is opened in a fresh task.
 */
package taxi.city.citytaxiclient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import taxi.city.citytaxiclient.MainActivity;
import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.adapters.OrderAdapter;
import taxi.city.citytaxiclient.interfaces.ConfirmCallback;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.models.OrderStatus;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.networking.model.CreateOrder;
import taxi.city.citytaxiclient.networking.model.NOrder;
import taxi.city.citytaxiclient.service.SocketService;
import taxi.city.citytaxiclient.utils.Helper;

public class HistoryOrderFragment extends BaseFragment {

    RecyclerView rvOrders;
    OrderAdapter orderAdapter;
    TextView tvEmptyText;
    LinearLayout swipeLayout;
    LinearLayoutManager mLinearLayoutManager;
    private ArrayList<Order> orderList;
    /**
     * Set while a request is in flight so scrolling cannot start overlapping page loads.
     */
    private boolean isLoading;
    private int limit = 10;
    /**
     * One-based page counter. Page n asks for offset (n - 1) * limit, e.g. page 3 gives offset 20.
     */
    private int page = 1;
    /**
     * Cleared when a page comes back empty, which stops scroll-triggered loading until a refresh.
     */
    private boolean hasNext = true;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_order, container, false);
        // Cached once. Its id scopes every page request to this client.
        user = GlobalSingleton.getInstance(getActivity()).getCurrentUser();

        orderList = new ArrayList<>();
        swipeLayout = (LinearLayout) view.findViewById(R.id.swipe_container);
        rvOrders = (RecyclerView) view.findViewById(R.id.rvOrders);
        rvOrders.setHasFixedSize(true);
        tvEmptyText = (TextView) view.findViewById(R.id.empty_view);

        orderAdapter = new OrderAdapter(orderList, R.layout.sample_cardview, getActivity(), new OrderAdapter.OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order) {
                dialogCreateOrder(order);
            }
        });
        rvOrders.setAdapter(orderAdapter);
        rvOrders.setItemAnimator(new DefaultItemAnimator());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rvOrders.setLayoutManager(mLinearLayoutManager);

        rvOrders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && hasNext) {
                    // If scroll down
                    if (dy > 0) {
                        int visibleItemCount = rvOrders.getChildCount();
                        int totalItemCount = mLinearLayoutManager.getItemCount();
                        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                        // Loads the next page when the end of the list is near, e.g. 30 items, 6
                        // on screen, first visible 22: 30 - 6 = 24 <= 24, so a fetch starts.
                        if (totalItemCount - visibleItemCount <= firstVisibleItem + 2) {
                            fetchOrders();
                        }
                    }
                }
            }
        });
        // The first page is requested as soon as the view exists.
        fetchOrders();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchOrders() {
        isLoading = true;
        // Captured so the callback can tell which page its response belongs to.
        final int offset = (page - 1) * limit;
        RestClient.getOrderService().getAllWithOffset(user.getId(), OrderStatus.FINISHED, "-id", limit, offset, new Callback<ArrayList<NOrder>>() {
            @Override
            public void success(ArrayList<NOrder> nOrders, Response response) {
                // Handles only the response for the page now expected: drops one for a later page
                // that arrives after a refresh reset page to 1, and a second first page when
                // refresh was tapped while one was loading; the newer request clears isLoading.
                if (offset == (page - 1) * limit) {
                    if (nOrders.size() > 0) {
                        ArrayList<Order> orders = new ArrayList<>();
                        for (NOrder nOrder : nOrders) {
                            orders.add(new Order(nOrder));
                        }
                        // Page one replaces the adapter's data, which is how a refresh swaps out
                        // the old list; later pages are appended.
                        if (page == 1) {
                            orderAdapter.setDataset(orders);
                        } else {
                            orderAdapter.addItems(orders);
                        }
                    } else {
                        hasNext = false;
                    }
                    // Toggles between the list and the empty-text view after each handled
                    // response.
                    checkOrdersCount();
                    isLoading = false;
                    // The page advances only after a handled success. A failure leaves page
                    // unchanged, so the next scroll retries the same offset.
                    page++;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A screen already left has no toast to show.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.unable_to_get_data_from_the_server), Toast.LENGTH_SHORT).show();
                // Clears the flag so scrolling can retry; page and hasNext stay as they were.
                isLoading = false;
            }
        });
    }

    private void checkOrdersCount() {
        if (orderAdapter.getItemCount() == 0) {
            rvOrders.setVisibility(View.GONE);
            tvEmptyText.setVisibility(View.VISIBLE);
        } else {
            rvOrders.setVisibility(View.VISIBLE);
            tvEmptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshClicked() {
        super.onRefreshClicked();
        // Starts a page-one fetch even if one is already loading. The offset check in success
        // ignores any stale response.
        page = 1;
        hasNext = true;
        fetchOrders();
    }

    private void dialogCreateOrder(final Order order) {
        // Confirming creates a copy of the order; cancelling does nothing.
        showConfirmDialog(getString(R.string.text), getString(R.string.cancel_order_yes), getString(R.string.cancel_order), new ConfirmCallback() {
            @Override
            public void confirm() {
                createOrder(order);
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void createOrder(Order order) {

        CreateOrder newOrder = new CreateOrder();
        // Status is forced to NEW and the client is the current user, while the start,
        // description, finish, price, tariff and city are copied. The stop point is not copied: it
        // is set from a LatLong of 0, 0.
        newOrder.client = GlobalSingleton.getInstance().getCurrentUser().getId();
        newOrder.clientPhone = order.getClientPhone();
        newOrder.startName = order.getStartName();
        newOrder.tariff = order.getTariff().getTariffId();
        newOrder.status = OrderStatus.NEW;
        newOrder.startPoint = order.getStartPoint();
        newOrder.description = order.getDescription();
        newOrder.stopPoint = Helper.getFormattedLatLng(new LatLong(0, 0));
        newOrder.finishedName = order.getFinishedName();
        newOrder.finishedPoint = order.getFinishedPoint();
        newOrder.fixedPrice = order.getFixedPrice();
        newOrder.city = order.city;

        showProgress("Создание");

        RestClient.getOrderService().createOrder(newOrder, new Callback<NOrder>() {
            @Override
            public void success(NOrder order, Response response) {
                hideProgress();
                // Clears the stored destination address and end points before the new order
                // becomes current.
                GlobalSingleton.getInstance(getActivity()).endpointAddress = "";
                GlobalSingleton.getInstance(getActivity()).endPoints = null;
                Order mOrder = new Order(order);
                GlobalSingleton.getInstance(getActivity()).setCurrentOrder(mOrder);
                // Starts the socket service, then opens MainActivity with NEW_TASK and CLEAR_TASK,
                // which removes this screen and the back stack; finish closes this activity too.
                getActivity().startService(new Intent(getActivity(), SocketService.class));
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing is stored; the progress view is hidden and a short toast is
                // shown.
                hideProgress();
                Toast.makeText(getActivity(), getString(R.string.fail_new_order), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
