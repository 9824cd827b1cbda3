/*
 * Fills a static tariff information screen from stored Tariff records looked up by name, and uses
 * built-in numbers for any record that is missing. onCreateView binds the views and calls
 * fillTariffs synchronously. fillTariffs formats each line from a string-resource template and
 * hides the airport line outside the city with slug "bishkek". It then swaps the progress bar for
 * the scroll view.
 */
package taxi.city.citytaxiclient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.utils.Helper;

public class TariffInfoFragment extends BaseFragment {
    private TextView tariff_line1;
    private TextView tariff_line2;
    private TextView tariff_line3;
    private TextView tariff_line4;
    private TextView tariff_line8;
    private TextView tariff_line10;
    private TextView tariff_line9;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private TextView tariff_airport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tariff_info, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        tariff_line1 = (TextView) rootView.findViewById(R.id.tariff_line1);
        tariff_line2 = (TextView) rootView.findViewById(R.id.tariff_line2);
        tariff_line3 = (TextView) rootView.findViewById(R.id.tariff_line3);
        tariff_line4 = (TextView) rootView.findViewById(R.id.tariff_line4);
        tariff_line8 = (TextView) rootView.findViewById(R.id.tariff_line8);
        tariff_line10 = (TextView) rootView.findViewById(R.id.tariff_line10);
        tariff_line9 = (TextView) rootView.findViewById(R.id.tariff_line9);
        tariff_airport = (TextView) rootView.findViewById(R.id.tariff_airport);

        fillTariffs();
        return rootView;
    }

    private void fillTariffs() {
        Tariff tariffEasy = Tariff.getTariffByName("EASY");
        Tariff tariffEasyBig = Tariff.getTariffByName("EASY BIG");
        Tariff tariffEasyComfort = Tariff.getTariffByName("EASY COMFORT");
        Tariff tariffEasyVip = Tariff.getTariffByName("EASY VIP");

        // Defaults used when "EASY" is missing; they also feed the three example prices and the
        // EASY BIG line.
        double commonStartPrice = 40;
        double commonRatio = 12;
        if (tariffEasy != null) {
            commonStartPrice = tariffEasy.getStartPrice();
            commonRatio = tariffEasy.getRatio();
        }
        tariff_line1.setText(String.format(getString(R.string.tariff_line1), (int) commonStartPrice));
        tariff_line2.setText(String.format(getString(R.string.tariff_line2), (int) commonRatio));
        // Example with the defaults 40 and 12: 40+3=43, 40+24=64 and 40+36=76; the int casts
        // truncate, so a ratio of 13 gives 40+3.25, shown as 43.
        tariff_line3.setText(String.format(getString(R.string.tariff_line3),
                (int) (commonStartPrice + commonRatio / 4),
                (int) (commonStartPrice + commonRatio * 2),
                (int) (commonStartPrice + commonRatio * 3)));

        int waitingRatio = 3;
        int waitingToOrder = 5;
        if (tariffEasy != null) {
            waitingRatio = (int) tariffEasy.getWaitingRatio();
            // The parsed long is divided by 60 in integer arithmetic, e.g. "300" gives 5 and "330"
            // also gives 5.
            waitingToOrder = Helper.getLongFromString(tariffEasy.getWaitingToOrder()).intValue() / 60;
        }

        tariff_line4.setText(String.format(getString(R.string.tariff_line4), waitingRatio, waitingToOrder));

        // Fallback values fill the template's three slots: start price, ratio and waiting ratio.
        if (tariffEasyVip == null) {
            tariff_line8.setText(String.format(getString(R.string.tariff_line8), 140, 40, 10));
        } else {
            tariff_line8.setText(String.format(getString(R.string.tariff_line8),
                    (int) tariffEasyVip.getStartPrice(),
                    (int) tariffEasyVip.getRatio(),
                    (int) tariffEasyVip.getWaitingRatio()));
        }

        if (tariffEasyComfort == null) {
            tariff_line10.setText(String.format(getString(R.string.tariff_line10), 60, 14, 5));
        } else {
            tariff_line10.setText(String.format(getString(R.string.tariff_line10),
                    (int) tariffEasyComfort.getStartPrice(),
                    (int) tariffEasyComfort.getRatio(),
                    (int) tariffEasyComfort.getWaitingRatio()));
        }

        if (tariffEasyBig == null) {
            tariff_line9.setText(String.format(getString(R.string.tariff_line9), 40, 50, 12, 3));
        } else {
            // Shows the shared EASY start price plus the EASY BIG surcharge over it, e.g. a BIG
            // start price of 90 against 40 gives 40 and 50, matching the fallback.
            tariff_line9.setText(String.format(getString(R.string.tariff_line9),
                    (int) commonStartPrice,
                    (int) (tariffEasyBig.getStartPrice() - commonStartPrice),
                    (int) tariffEasyBig.getRatio(),
                    (int) tariffEasyBig.getWaitingRatio()));
        }

        // Hidden only when a current city is known and its slug is not "bishkek"; with no current
        // city the airport line stays visible.
        if (GlobalSingleton.getInstance().getCurrentCity() != null && !GlobalSingleton.getInstance().getCurrentCity().slug.equals("bishkek")) {
            tariff_airport.setVisibility(View.GONE);
        }

        // Runs after every line has been set, so the scroll view is never shown half-filled.
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
}
