/*
 * Shows a form for rating the driver of an order and posts the rating to the server. onCreateView
 * finds the order, then wires up the rating bar, the complaint switches and the OK button.
 * Pressing OK runs updateRating, which builds an NRating from the order, the current user, the
 * star value and the text from getDescription, then sends it through the order service. On success
 * it clears notifications and finishes the activity with RESULT_OK. On failure it shows a toast.
 */
package taxi.city.citytaxiclient.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.rengwuxian.materialedittext.MaterialEditText;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import taxi.city.citytaxiclient.App;
import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Order;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.networking.model.NRating;

public class RatingFragment extends BaseFragment {
    /**
     * Set in onCreateView and read by updateRating for the driver and order ids; if it is still
     * null when OK is pressed, the exception is caught inside updateRating.
     */
    Order order;
    RatingBar ratingBar;
    private Switch isSmoked;
    private Switch isWasRude;
    private Switch isBrockedTheLaw;
    private Switch isCussOff;
    private Switch isAwfulCar;
    private Switch isArrivalSpeed;
    private Switch isNotKnowCity;
    private Switch isOther;
    private MaterialEditText metComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("order")
                .setAction("rating")
                .setLabel("Rating page opened")
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rating, container, false);
        Bundle bundle = getArguments();
        // Priority is fragment arguments first, then the activity intent's "ORDER" extra, then the
        // global current order; when arguments exist but hold no "ORDER", order stays null because
        // the fallbacks run only when there are no arguments at all.
        if (bundle != null) {
            order = (Order) bundle.getSerializable("ORDER");
        } else {
            order = (Order) getActivity().getIntent().getSerializableExtra("ORDER");
            if (order == null) order = GlobalSingleton.getInstance(getActivity()).getCurrentOrder();
        }

        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any change to a value under 1.0 is reset to 1.0, so a user who drags the bar to
                // zero ends up sending one star.
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                }
            }
        });
        isSmoked = (Switch) rootView.findViewById(R.id.isSmoked);
        isWasRude = (Switch) rootView.findViewById(R.id.isWasRude);
        isBrockedTheLaw = (Switch) rootView.findViewById(R.id.isBrockedTheLaw);
        isCussOff = (Switch) rootView.findViewById(R.id.isCussOff);
        isAwfulCar = (Switch) rootView.findViewById(R.id.isAwfulCar);
        isArrivalSpeed = (Switch) rootView.findViewById(R.id.isArrivalSpeed);
        isNotKnowCity = (Switch) rootView.findViewById(R.id.isNotKnowCity);
        isOther = (Switch) rootView.findViewById(R.id.isOther);
        metComment = (MaterialEditText) rootView.findViewById(R.id.metComment);
        Button btnOk = (Button) rootView.findViewById(R.id.buttonOk);

        // Only toggles visibility; text typed into metComment stays in the field after the switch
        // is turned off, and getDescription still sends it.
        isOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) metComment.setVisibility(View.VISIBLE);
                else metComment.setVisibility(View.GONE);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRating();
            }
        });
        return rootView;
    }

    /**
     * The request is asynchronous, so the progress shown here is hidden in whichever callback
     * fires, or in the catch block if building the request throws.
     */
    private void updateRating() {
        showProgress(getString(R.string.Refresh));
        // A null order, driver or user throws before the request is sent; the catch hides progress
        // and logs to Crashlytics without telling the user.
        try {
            User user = GlobalSingleton.getInstance().getCurrentUser();
            NRating nRating = new NRating();
            nRating.driver = order.getDriver().getId();
            nRating.client = user.getId();
            nRating.order = order.getId();
            nRating.votes = ratingBar.getRating();
            nRating.description = getDescription();
            RestClient.getOrderService().rateDriver(nRating, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    hideProgress();

                    // Cancels every notification this app has posted before the activity closes
                    // with RESULT_OK.
                    NotificationManager notificationManager =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();

                    // Any HTTP error status is reported as "already rated"; network and other
                    // error kinds get the connection-error message.
                    if (error.getKind() == RetrofitError.Kind.HTTP) {
                        Toast.makeText(getActivity(), getString(R.string.error_you_have_already_appreciated_current_driver), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_could_not_connect_to_server), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            Crashlytics.logException(e);
        }
        // Sits outside the try, so the "Rated" event is sent whether the request was queued or
        // building it threw, and before any server reply arrives.
        App.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("order")
                .setAction("rating")
                .setLabel("Rated")
                .build());
    }

    /**
     * Joins the labels of the checked switches in fixed order with ", ", e.g. smoked plus awful
     * car gives "<smoked>, <awful_car>"; the isOther switch adds no label, only the comment text.
     */
    private String getDescription() {
        String description = "";
        if (isSmoked.isChecked()) description += getString(R.string.smoked);
        if (isWasRude.isChecked()) {
            if (!description.equals("")) description += ", ";
            description += getString(R.string.was_rude);
        }
        if (isBrockedTheLaw.isChecked()) {
            if (!description.equals("")) description += ", ";
            description += getString(R.string.brocked_the_law);
        }
        if (isCussOff.isChecked()) {
            if (!description.equals("")) description += ", ";
            description += getString(R.string.cuss_off);
        }
        if (isAwfulCar.isChecked()) {
            if (!description.equals("")) description += ", ";
            description += getString(R.string.awful_car);
        }
        if (isArrivalSpeed.isChecked()) {
            if (!description.equals("")) description += ", ";
            description += getString(R.string.arrival_speed);
        }
        if (isNotKnowCity.isChecked()) {
            if (!description.equals("")) description += ", ";
            description += getString(R.string.not_know_city);
        }
        // Strips every '?' from the joined switch labels; it runs before the comment is appended,
        // so question marks the user types survive.
        description = description.replaceAll("\\?", "");

        // Appended even when isOther is off, as long as the field holds text; with no switches
        // checked, the result is the comment alone or "".
        Editable comment = metComment.getText();
        if (comment != null && comment.length() > 0) {
            if (!description.equals("")) description += ", ";
            description += comment.toString();
        }
        return description;
    }
}
