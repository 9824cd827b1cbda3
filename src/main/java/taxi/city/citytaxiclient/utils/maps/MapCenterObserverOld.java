/*
 * Forwards map center changes from a MapViewPosition to onCenterChange, registering in the
 * constructor. It drops null or zero centers and those that round to the same four-decimal
 * position as the last one.
 */
package taxi.city.citytaxiclient.utils.maps;

import android.util.Log;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.common.Observer;

public abstract class MapCenterObserverOld implements Observer {
    private final MapViewPosition mapViewPosition;
    private float mPrevLat;
    private float mPrevLong;

    public MapCenterObserverOld(final MapViewPosition mapViewPosition) {
        this.mapViewPosition = mapViewPosition;
        mapViewPosition.addObserver(this);
    }

    @Override
    public void onChange() {
        LatLong latLong = mapViewPosition.getCenter();
        if (latLong != null && latLong.latitude != 0.0 && latLong.longitude != 0.0) {
            // Rounds to four decimals, e.g. 42.87462 → 428746 → 42.8746, so tiny moves compare
            // equal.
            float curLat = Math.round(latLong.latitude*10000d)/10000f;
            float curLong = Math.round(latLong.longitude*10000d)/10000f;
            // A zero previous latitude means nothing has been seen yet, so the first valid center
            // is always reported.
            if (mPrevLat != 0.0f && mPrevLat == curLat && mPrevLong == curLong) {
                Log.d("onCenterChangedSkip", curLat + " " + curLong);
            } else {
                onCenterChange(latLong);
            }
            // The previous values are updated in both branches.
            mPrevLat = curLat;
            mPrevLong = curLong;
        }
    }

    public abstract void onCenterChange(LatLong latLong);
}
