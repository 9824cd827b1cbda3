/*
 * Reports the map center to onCenterChange once it has stopped moving. The constructor registers
 * on the frame buffer model, and onChange records each new non-zero center with its time. A single
 * background thread polls every 100 ms and fires the callback after the center has been unchanged
 * for 200 ms. stop() ends that thread's loop and unregisters. start() re-registers and makes the
 * next change spawn a fresh thread.
 */
package taxi.city.citytaxiclient.utils.maps;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.model.common.Observer;

public abstract class MapCenterObserver implements Observer {
    private final MapView mMapView;
    /**
     * Time in ms of the last accepted center change; 0 means no report is pending.
     */
    private volatile long mTime;

    public MapCenterObserver(final MapView mapView) {
        mMapView = mapView;
        mapView.getModel().frameBufferModel.addObserver(this);
    }

    private volatile LatLong mLatLong;
    /**
     * Cleared by stop() so the polling loop exits on its next check.
     */
    private volatile boolean isRunning = true;
    private volatile Thread mThread;

    public void start() {
        isRunning = true;
        mThread = null;
        if (mMapView.getModel().frameBufferModel != null) {
            try {
                mMapView.getModel().frameBufferModel.addObserver(this);
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        isRunning = false;
        if (mMapView.getModel().frameBufferModel != null) {
            try {
                mMapView.getModel().frameBufferModel.removeObserver(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onChange() {
        final LatLong latLong = mMapView.getModel().mapViewPosition.getCenter();
        // A zero latitude or longitude counts as no position. A center equal to the stored one is
        // ignored, so it does not restart the 200 ms wait.
        if (latLong == null || latLong.latitude == 0.0 || latLong.longitude == 0.0 ||
                (mLatLong != null && mLatLong.latitude == latLong.latitude && mLatLong.longitude == latLong.longitude)) return;
        mTime = System.currentTimeMillis();
        mLatLong = latLong;
        // The polling thread is created once and then reused for later changes. start() clears
        // mThread so that the next change creates a new thread, and the old one then ends.
        if (mThread == null) {
            // Reports the center once it has stayed unchanged for 200 ms
            mThread = new Thread() {
                @Override
                public void run() {
                    while (isRunning && mThread == this) {
                        // Resetting mTime to 0 makes each settled center fire only once. For
                        // example, a change at T fires on the first check after T+200 ms, which is
                        // within about 200–300 ms.
                        if ((mTime + 200 < System.currentTimeMillis()) && mTime != 0) {
                            mTime = 0;
                            // Reads the latest stored center, not the one that started the wait.
                            onCenterChange(mLatLong);
                        }
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mThread.start();
        }
    }

    public abstract void onCenterChange(LatLong latLong);
}
