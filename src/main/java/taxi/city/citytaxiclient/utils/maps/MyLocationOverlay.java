package taxi.city.citytaxiclient.utils.maps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

/**
 * A layer which displays the current location.
 */
public class MyLocationOverlay extends Layer implements LocationListener {
	/**
	 * Converts a {@link Location} to a {@link LatLong}.
	 *
	 * @param location the Location to convert.
	 * @return the LatLong.
	 */
	public static LatLong locationToLatLong(Location location) {
		return new LatLong(location.getLatitude(), location.getLongitude(), true);
	}

	private boolean centerAtNextFix;
	private Location lastLocation;
	private final Marker goodMarker;
    /**
     * Passed to requestLocationUpdates in meters and milliseconds. The setters take effect only at
     * the next registration, through enableMyLocation or a provider change.
     */
    private float minDistance = 15f;
    private long minTime = 1000;
	private final MapViewPosition mapViewPosition;
	private final LocationManager locationManager;
	private boolean myLocationEnabled;
	private boolean snapToLocationEnabled;

	public MyLocationOverlay(Context activity, MapViewPosition mapViewPosition, Bitmap good) {
		this.mapViewPosition = mapViewPosition;
		this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		this.goodMarker = new Marker(null, good, 0, 0);
	}

	/**
	 * Disables showing the location on the map.
	 */
	public synchronized void disableMyLocation() {
		if (this.myLocationEnabled) {
			this.myLocationEnabled = false;

			try {
				// Unregistering can fail with a runtime exception. It is ignored because the
				// overlay is already marked disabled.
				this.locationManager.removeUpdates(this);
			} catch (RuntimeException e) {
			}
		}
	}

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

	/**
	 * @param snapToLocationEnabled if true, the map will be centered whenever a new location is received.
	 */
	public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
		this.snapToLocationEnabled = snapToLocationEnabled;
	}

	@Override
	public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (myLocationEnabled){
			goodMarker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
		}
	}

	/**
	 * Enables showing the location on the map.
	 * <p>
	 * This setting is not persistent over application restarts.
	 *
	 * @param centerAtFirstFix if true, the map will be centered the next time the position is known.
	 */
	public synchronized void enableMyLocation(boolean centerAtFirstFix)  {
		enableBestAvailableProvider();
		this.centerAtNextFix = centerAtFirstFix;
	}

	/**
	 * @return the most recent Location that is known (might be null).
	 */
	public synchronized Location getLastLocation() {
		return this.lastLocation;
	}

	/**
	 * @return true if the view will become centered the next time a location is known, false otherwise.
	 */
	public synchronized boolean isCenterAtNextFix() {
		return this.centerAtNextFix;
	}

	public synchronized void setCenterAtNextFix(boolean value){
        this.centerAtNextFix = value;
    }

	/**
	 * @return true if a location provider is available and the current location will be shown, false otherwise.
	 */
	public synchronized boolean isMyLocationEnabled() {
		return this.myLocationEnabled;
	}

	/**
	 * @return true if the view will become centered whenever a new location is received, false otherwise.
	 */
	public synchronized boolean isSnapToLocationEnabled() {
		return this.snapToLocationEnabled;
	}

	@Override
	public void onDestroy() {
		this.goodMarker.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
        synchronized (this) {
            try {
                this.lastLocation = location;
				LatLong latLong = locationToLatLong(location);
				this.goodMarker.setLatLong(latLong);
                // centerAtNextFix centers the map once and is then cleared. snapToLocationEnabled
                // centers the map on every fix.
                if (centerAtNextFix || snapToLocationEnabled) {
                    this.centerAtNextFix = false;
                    this.mapViewPosition.setCenter(latLong);
                }
                requestRedraw();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Any provider change re-registers from scratch, so the enabled state follows the current
		// GPS setting.
		enableBestAvailableProvider();
	}

	@Override
	public void onProviderEnabled(String provider) {
		enableBestAvailableProvider();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// do nothing
	}

	private synchronized void enableBestAvailableProvider() {
            enableBestAvailableProviderPermissionGranted();
	}

	private void enableBestAvailableProviderPermissionGranted() {
		// Unregisters first so that repeated calls never stack listeners. The overlay stays
		// disabled unless GPS turns out to be on.
		disableMyLocation();
		this.goodMarker.setDisplayModel(this.displayModel);

		boolean myLocationEnabled = false;

		// Only the GPS provider's state is checked. The criteria then ask for fine accuracy at no
		// cost, without altitude, speed or bearing.
		if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			myLocationEnabled= true;
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
            // A null looper delivers callbacks on the calling thread's Looper.
            locationManager.requestLocationUpdates(minTime, minDistance, criteria,this, null);
        }
		this.myLocationEnabled = myLocationEnabled;
	}
}
