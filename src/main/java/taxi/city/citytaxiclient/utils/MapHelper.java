/*
 * Wraps a mapsforge MapView for the taxi client. initMap renders an offline map file from app
 * storage, centers it on the current position, the city, or a fixed fallback, and adds a
 * my-location overlay and a center observer that forwards changes to the listener. Driver, start,
 * end and driver-position markers are added as layers and kept in fields so they can be removed
 * later. All marker bitmaps come from one cache keyed by drawable resource. Callers pair onStart
 * with onStop around visibility and call destroyMap when finished.
 */
package taxi.city.citytaxiclient.utils;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.OnlineStatus;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.utils.maps.MapCenterObserver;
import taxi.city.citytaxiclient.utils.maps.MyLocationOverlay;

public class MapHelper {
    public static final String MAP_FILE = "kyrgyzstan.map";

    //Маркеры водителей на карте
    private ArrayList<Marker> mDriverMarkers;
    private Marker startPointMarker;
    private Marker endPointMarker;
    private Marker driverPositionMarker;

    //Наблюдатель за перемещением карты
    private MapCenterObserver mMapCenterObserver;

    private Context mContext;
    private MapView mMapView;
    private MyLocationOverlay myLocationOverlay;

    private View mMyLocationButton;
    private HashMap<Integer, Bitmap> bitmaps;

    private OnMapCenterChangedListener onMapCenterChangedListener;

    /**
     * initMap runs before mDriverMarkers is created; this works because initMap never touches the
     * driver marker list.
     */
    public MapHelper(MapView map, Context context, OnMapCenterChangedListener listener) {
        mMapView = map;
        mContext = context;
        onMapCenterChangedListener = listener;
        this.initMap();
        mDriverMarkers = new ArrayList<>();
    }

    /**
     * Инициализация карты
     */
    public void initMap() {
        // With a null view or context nothing is set up, so myLocationOverlay and
        // mMapCenterObserver stay null; onStart, onStop and destroyMap check for that.
        if (mMapView != null && mContext != null) {
            mMapView.setClickable(true);
            mMapView.getMapZoomControls().setShowMapZoomControls(false);

            // create a tile cache of suitable size
            Model model = mMapView.getModel();
            // The cache is sized from the view's tile size and overdraw factor and stored under
            // the name "mapcache".
            TileCache tileCache = AndroidUtil.createTileCache(mContext, "mapcache",
                    model.displayModel.getTileSize(), 1f,
                    model.frameBufferModel.getOverdrawFactor());

            Location location = GlobalSingleton.getInstance().curPosition;
            // A latitude or longitude of exactly zero counts as no fix, so the city position is
            // used, and failing that the hard-coded coordinate.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                model.mapViewPosition.setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
            } else if (GlobalSingleton.getInstance().getCurrentCity() != null) {
                model.mapViewPosition.setCenter(GlobalSingleton.getInstance().getCurrentCity().getPosition());
            } else {
                model.mapViewPosition.setCenter(new LatLong(42.8733, 74.6070));
            }
            // The start zoom is always 17, whichever center was chosen.
            model.mapViewPosition.setZoomLevel((byte) 17);

            // Tiles are read from the file at the path getMapFile picks, which depends on storage
            // state at this moment.
            MapDataStore mapDataStore = new MapFile(getMapFile());
            TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapDataStore,
                    model.mapViewPosition, false, true, AndroidGraphicFactory.INSTANCE);
            tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);

            // only once a layer is associated with a mapView the rendering
            // starts
            mMapView.getLayerManager().getLayers().add(tileRendererLayer);

            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(mContext.getResources().getDrawable(R.drawable.gps_on));
            // Raises mapsforge's reference count on the bitmap so it stays held for the overlay
            // that draws it.
            bitmap.incrementRefCount();
            //add my location overlay
            myLocationOverlay = new MyLocationOverlay(mContext, model.mapViewPosition, bitmap);
            // This is added after the tile layer, so the location icon is drawn over the map
            // tiles.
            mMapView.getLayerManager().getLayers().add(myLocationOverlay);

            // The observer watches the view's center and passes each reported change to the
            // listener, if one was given.
            mMapCenterObserver = new MapCenterObserver(mMapView) {
                @Override
                public void onCenterChange(LatLong center) {
                    if (onMapCenterChangedListener != null) {
                        onMapCenterChangedListener.onCenterChanged(center);
                    }
                }
            };
        }
    }


    /**
     * Проинициализировать кнопку моего местоположения
     *
     * @param button Кнопка
     */
    public void setMyLocationButton(View button) {
        mMyLocationButton = button;
        if (mMyLocationButton != null) {
            // Only a non-null button gets a listener. A click centers on the overlay's last
            // location, or, if none is known yet, asks the overlay to center at its next fix.
            mMyLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This relies on initMap having created myLocationOverlay.
                    Location location = myLocationOverlay.getLastLocation();
                    if (location != null) {
                        mMapView.getModel().mapViewPosition.setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
                    } else {
                        myLocationOverlay.setCenterAtNextFix(true);
                    }
                }
            });
        }
    }

    /**
     * Получить путь до файла с картой
     *
     * @return Путь к файлу
     */
    public File getMapFile() {
        File path;
        // Uses the app's external files directory when external storage is mounted, otherwise the
        // internal files directory, always with the name MAP_FILE.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = mContext.getExternalFilesDir(null);
        } else {
            path = mContext.getFilesDir();
        }
        File file = new File(path, MAP_FILE);
        return file;
    }

    /**
     * Удалить всех водителей с карты
     */
    public void clearDriverMarkers() {
        // Each tracked marker is removed from the layers before the list is emptied, so no driver
        // marker stays on the map untracked.
        for (Marker m : mDriverMarkers) {
            mMapView.getLayerManager().getLayers().remove(m);
        }
        mDriverMarkers.clear();
    }

    /**
     * Обновить маркеры водителей
     *
     * @param users Обновленный список водителей
     */
    public void updateDriverMarkers(ArrayList<User> users) {
        // The set is rebuilt on every call: old markers go first, then one marker is added per
        // user that has a parsable position and is not EXITED.
        clearDriverMarkers();
        if (bitmaps == null) {
            bitmaps = new HashMap<>();
        }
        for (User user : users) {
            LatLong latLong = Helper.getLatLong(user.getCurPosition());
            if (user.getOnlineStatus() != OnlineStatus.EXITED && latLong != null) {
                int resId;
                // ONLINE users get the car icon, and any other non-EXITED status gets the offline
                // car icon.
                if (user.getOnlineStatus() == OnlineStatus.ONLINE) {
                    resId = R.drawable.car;
                } else {
                    resId = R.drawable.car_offline;
                }
                // Each drawable is converted to a bitmap once and reused. The reference count is
                // raised for every marker because all markers of one kind share the same bitmap.
                if (!bitmaps.containsKey(resId)) {
                    bitmaps.put(resId, AndroidGraphicFactory.convertToBitmap(mContext.getResources().getDrawable(resId)));
                }
                Bitmap bitmap = bitmaps.get(resId);
                bitmap.incrementRefCount();

                // An offset of minus half the bitmap height moves the icon up so its bottom edge
                // sits on the point. For example, a 48-pixel bitmap gets -24, and integer division
                // makes a 47-pixel bitmap get -23.
                Marker marker = new Marker(latLong, bitmap, 0, bitmap.getHeight() * -1 / 2);
                mMapView.getLayerManager().getLayers().add(marker);
                mDriverMarkers.add(marker);
            }
        }
    }

    /**
     * Получить центр карты
     *
     * @return Центр карты
     */
    public LatLong getMapCenter() {
        return mMapView.getModel().mapViewPosition.getCenter();
    }

    /**
     * Удалить с карты маркер конечной точки
     */
    public void removeEndPointMarker() {
        // The null check makes repeated calls harmless, and clearing the field makes later calls
        // skip removal.
        if (endPointMarker != null) {
            mMapView.getLayerManager().getLayers().remove(endPointMarker);
            endPointMarker = null;
        }
    }

    /**
     * Удалить маркер начальной точки
     */
    public void removeStartPointMarker() {
        if (startPointMarker != null) {
            mMapView.getLayerManager().getLayers().remove(startPointMarker);
            startPointMarker = null;
        }
    }

    /**
     * Удалить текущуее местоположение водителя
     */
    public void removeDriverPositionMarker() {
        // Only the layer is removed; driverPositionMarker keeps its reference until
        // showCurrentDriverPosition builds a new one.
        if (driverPositionMarker != null) {
            mMapView.getLayerManager().getLayers().remove(driverPositionMarker);
        }
    }

    /**
     * Разместить на карте конечную точку
     *
     * @param latLong Координаты
     */
    public void setEndpointOnMap(LatLong latLong) {
        // A null point leaves existing markers untouched. Otherwise both the start and end markers
        // are removed, so only the new red end marker remains of the two.
        if (latLong != null) {
            removeEndPointMarker();
            removeStartPointMarker();

            int resId = R.drawable.marker_red;
            if (bitmaps == null) {
                bitmaps = new HashMap<>();
            }
            if (!bitmaps.containsKey(resId)) {
                bitmaps.put(resId, AndroidGraphicFactory.convertToBitmap(mContext.getResources().getDrawable(resId)));
            }
            Bitmap bitmap = bitmaps.get(resId);
            bitmap.incrementRefCount();
            endPointMarker = new Marker(latLong, bitmap, 0, bitmap.getHeight() * -1 / 2);
            mMapView.getLayerManager().getLayers().add(endPointMarker);
        }
    }

    /**
     * Очистить карту от маркеров
     */
    public void clearMap() {
        // Removes every marker kind this class tracks; the tile layer and my-location overlay
        // stay.
        clearDriverMarkers();
        removeStartPointMarker();
        removeEndPointMarker();
        removeDriverPositionMarker();
    }

    /**
     * Отобразить на карте текущее местоположение водителя, относительно стартовой
     * точки заказа
     *
     * @param currentDriverPosition Текущее местоположение водителя
     * @param startPosition         Начальная точка заказа
     */
    public void showCurrentDriverPosition(LatLong currentDriverPosition, LatLong startPosition) {
        if (currentDriverPosition != null && startPosition != null) {
            // clearMap runs first so driver markers, an end point or an earlier start point do not
            // remain.
            clearMap();
            driverPositionMarker = buildMarker(currentDriverPosition, R.drawable.car);
            startPointMarker = buildMarker(startPosition, R.drawable.marker_green);

            // The start marker is added before the driver marker, so the car is drawn on top where
            // the two overlap.
            mMapView.getLayerManager().getLayers().add(startPointMarker);
            mMapView.getLayerManager().getLayers().add(driverPositionMarker);

            // Fits the view to the box spanned by the order's start and the driver.
            zoomToBounds(startPosition.latitude, startPosition.longitude,
                    currentDriverPosition.latitude, currentDriverPosition.longitude);
        }
    }

    /**
     * Перечентрировать карту к точке
     *
     * @param latLang Строка с координатами
     */
    public void moveCameraToPoint(String latLang) {
        // Null or empty strings, and strings for which Helper.getLatLong returns null, are
        // ignored.
        if (latLang != null && !latLang.equals("")) {
            LatLong latLong = Helper.getLatLong(latLang);
            if (latLong != null) {
                moveCameraToPoint(latLong);
            }
        }
    }

    /**
     * Перечентрировать карту к точке
     *
     * @param latLong Точка
     */
    public void moveCameraToPoint(LatLong latLong) {
        // Only the center changes; the zoom level stays as it was.
        mMapView.getModel().mapViewPosition.setCenter(latLong);
    }

    /**
     * Оптимально изменить масштаб, чтобы показать указанные координаты
     *
     * @param lat1 Широта 1
     * @param lng1 Долгота 1
     * @param lat2 Широта 2
     * @param lng2 Долгота 2
     */
    public void zoomToBounds(double lat1, double lng1, double lat2, double lng2) {
        double minLat, maxLat, minLng, maxLng;

        // Each axis is sorted into min and max because BoundingBox takes the minimums before the
        // maximums. For example, lat1 42.9 and lat2 42.8 give minLat 42.8 and maxLat 42.9.
        if (lat1 > lat2) {
            minLat = lat2;
            maxLat = lat1;
        } else {
            minLat = lat1;
            maxLat = lat2;
        }

        if (lng1 > lng2) {
            minLng = lng2;
            maxLng = lng1;
        } else {
            minLng = lng1;
            maxLng = lng2;
        }

        BoundingBox bb = new BoundingBox(minLat, minLng, maxLat, maxLng);

        Model model = mMapView.getModel();
        Dimension dimension = model.mapViewDimension.getDimension();
        // zoomForBounds returns the zoom at which the box fits the view's pixel dimension for the
        // current tile size.
        byte zoomLevelNew = LatLongUtils.zoomForBounds(dimension, bb, model.displayModel.getTileSize());
        // One level is subtracted to leave a margin around the points, and the result is capped at
        // 19. A fitted 16 becomes 15, while a fitted 21 becomes 20 and then 19.
        zoomLevelNew -= 1;
        if (zoomLevelNew > 19) {
            zoomLevelNew = 19;
        }
        // Center and zoom are applied together as one MapPosition centered on the box.
        model.mapViewPosition.setMapPosition(new MapPosition(bb.getCenterPoint(), zoomLevelNew));
    }

    /**
     * Построить маркер на карте
     *
     * @param latLong Точка, куда поставить маркер
     * @param resId   Ресурс маркера
     * @return Маркер
     */
    public Marker buildMarker(LatLong latLong, int resId) {
        // Shares the lazily created bitmap cache with updateDriverMarkers and setEndpointOnMap.
        // The returned marker is not added to the map; the caller must add it to the layers.
        if (bitmaps == null) {
            bitmaps = new HashMap<>();
        }
        if (!bitmaps.containsKey(resId)) {
            bitmaps.put(resId, AndroidGraphicFactory.convertToBitmap(mContext.getResources().getDrawable(resId)));
        }
        Bitmap bitmap = bitmaps.get(resId);
        bitmap.incrementRefCount();
        Marker marker = new Marker(latLong, bitmap, 0, bitmap.getHeight() * -1 / 2);
        return marker;
    }

    /**
     * Уничтожить карту
     */
    public void destroyMap() {
        // The observer is stopped before the view is torn down. Exceptions are printed and
        // swallowed so teardown never throws to the caller.
        try {
            if (mMapCenterObserver != null) {
                mMapCenterObserver.stop();
            }
            if (mMapView != null) {
                mMapView.destroyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * forOrder is passed unchanged to enableMyLocation, and the center observer is started. Both
     * steps are skipped when initMap did not create them.
     */
    public void onStart(boolean forOrder) {
        if (myLocationOverlay != null) {
            myLocationOverlay.enableMyLocation(forOrder);
        }
        if (mMapCenterObserver != null) {
            mMapCenterObserver.start();
        }
    }

    /**
     * Mirrors onStart. Exceptions are printed and swallowed rather than propagated.
     */
    public void onStop() {
        try {
            if (myLocationOverlay != null) {
                myLocationOverlay.disableMyLocation();
            }
            if (mMapCenterObserver != null) {
                mMapCenterObserver.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Перевод юнитов
     *
     * @param dps Значение в dp
     * @return Значение в пикселях
     */
    private int getPixelFromDpi(float dps) {
        // Converts dp to pixels with the display density, truncating toward zero. For example, 10
        // dp at density 1.5 gives 15 px.
        Resources r = mContext.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Implemented by the owner of the map; it receives each center the observer from initMap
     * reports.
     */
    public interface OnMapCenterChangedListener {
        void onCenterChanged(LatLong center);
    }
}
