/*
 * Shows an AMap 2D map that follows the device and measures an area from points taken at the
 * device's successive locations. The activity acts as the map's LocationSource, so turning on
 * my-location starts an AMapLocationClient. Its fixes move a custom marker and an accuracy circle
 * and recentre the map. Each press of the location button adds a point at the latest fix, joined
 * to the others by a red line. OK closes the shape into a polygon and sends the area as text to
 * Unity's Menu Panel object.
 */
package com.evvilia.maputils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends Activity implements AMapLocationListener, LocationSource, AMap.OnMapClickListener {

    /**
     * Colours of the accuracy circle around the location marker.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    private MapView mapView;
    private AMap aMap;
    private Button mLocation;
    private Button mOk;
    private Button mBack;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient aMapLocationClient;
    private AMapLocationClientOption aMapLocationClientOption;
    private SensorEventHelper mSensorHelper;
    private Circle mCircle;
    private Marker mLocalMark;
    /**
     * False until the first good fix after creation or after each pause; that fix creates the
     * marker and circle, and later fixes only move them.
     */
    private boolean isFirstFixed = false;
    /**
     * Latest fix in the map's own coordinates; null until a fix with error code 0 arrives.
     */
    private LatLng mCurrentLatlng;

    /**
     * pois and markers grow and clear together, one entry per point. pois holds the gcj_To_Gps84
     * conversion used for the area; markers holds the drawn markers at the unconverted positions.
     */
    private List<LatLng> pois = new ArrayList<LatLng>();
    private List<Marker> markers = new ArrayList<Marker>();
    private Polyline mPolyline;
    private Polygon mPolygon;
    /**
     * True while points are being added; OK sets it false, and the next location press clears the
     * old shape before adding a point.
     */
    private boolean bMeasuring = true;

    /**
     * One icon shared by all point markers; it is loaded on first use and recycled by Clear.
     */
    private BitmapDescriptor poiBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MapActivity", "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout);

        mapView = findViewById(R.id.mMapView);
        mLocation = findViewById(R.id.mLocation);
        mOk = findViewById(R.id.mOk);
        mBack = findViewById(R.id.mBack);
        mapView.onCreate(savedInstanceState);

        Init();

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("MapActivity", "mOk click");
                bMeasuring = false;
                // The area is computed from the converted pois, not from the marker positions.
                double area = MapUtils.getArea(pois);
                String message = "";
                // The result is shown as square metres, or as square kilometres above 1,000,000:
                // 2,500,000 becomes "2.50km²" and 850.456 becomes "850.46m²".
                if (area > 1000000) {
                    message = String.format("%.2fkm²", area / 1000000);
                } else {
                    message = String.format("%.2fm²", area);
                }


                // The text goes to Menu Panel's ReceiveMessage even when there are too few points
                // for a polygon.
                UnityPlayer.UnitySendMessage("Menu Panel","ReceiveMessage", message);
                Log.i("MapActivity", "UnitySendMessage");
                // With fewer than three points no polygon is drawn and the open line stays.
                addPolygon();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("MapActivity", "mBack click");
                finish();
            }
        });

        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("MapActivity", "mLocation click");

                if (mCurrentLatlng != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatlng));
                }
                // After a finished measurement, the first press starts a new one by clearing the
                // points and shapes.
                if (!bMeasuring) {
                    Clear();
                    bMeasuring = true;
                }
                // With no fix yet (mCurrentLatlng null), AddPoi adds nothing.
                AddPoi(mCurrentLatlng);
            }
        });
    }


    /**
     * The map is fetched and wired only once; it is then zoomed to its maximum level before the
     * sensor helper starts.
     */
    private void Init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpLocation();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));
        }

        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
    }

    private void setUpLocation() {
        aMap.setOnMapClickListener(this);
        aMap.setLocationSource(this);
        // Turning on my-location makes the map call activate, which starts the location client
        // that feeds onLocationChanged.
        aMap.setMyLocationEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause deactivated location and dropped the sensor helper; both start again here.
        aMap.setMyLocationEnabled(true);
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(this);
        }
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mapView.onPause();
        // Reset so that the first fix after resuming rebuilds the circle and gives the marker to
        // the new sensor helper.
        isFirstFixed = false;
        // This stops and destroys the location client; setMyLocationEnabled in onResume brings it
        // back through activate.
        deactivate();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != aMapLocationClient) {
            aMapLocationClient.onDestroy();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.i("MapActivity", "onLocationChanged");
        // Fixes that arrive while deactivated (mListener null) or that have a non-zero error code
        // are ignored.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mCurrentLatlng = new LatLng(
                        aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                if (!isFirstFixed) {
                    isFirstFixed = true;
                    addMark(mCurrentLatlng);
                    addCircle(mCurrentLatlng, aMapLocation.getAccuracy());
                    if (mSensorHelper != null) {
                        mSensorHelper.setCurrentMarker(mLocalMark);// 定位图标旋转
                    }
                } else {
                    // This branch relies on the first-fix branch having already created mCircle
                    // and mLocalMark.
                    mCircle.setCenter(mCurrentLatlng);
                    mCircle.setRadius(aMapLocation.getAccuracy());
                    mLocalMark.setPosition(mCurrentLatlng);
                }
                // Every good fix recentres the map, so the view keeps following the device.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurrentLatlng));
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // A client is built only when none exists, so a repeated activate only replaces the
        // listener.
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(this);
            aMapLocationClientOption = new AMapLocationClientOption();
            // 设置定位监听
            aMapLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            aMapLocationClient.setLocationOption(aMapLocationClientOption);
            // 启动定位
            aMapLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        // Clearing the field lets the next activate build a fresh client.
        aMapLocationClient = null;
    }

    private void addCircle(LatLng latlng, double radius) {
        // After a pause the first fix comes again; the old circle gives way to the new one.
        if (mCircle != null) {
            mCircle.remove();
        }
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    private void addPolyline() {
        if (markers.size() < 2) {
            return;
        }
        // The whole line is rebuilt from every marker, so each new point replaces the polyline
        // instead of adding a segment.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        PolylineOptions options = new PolylineOptions();
        options.geodesic(true);
        options.color(Color.RED);
        for (int i = 0; i < markers.size(); i++) {
            options.add(markers.get(i).getPosition());
        }

        mPolyline = aMap.addPolyline(options);
    }

    private void addPolygon() {
        if (markers.size() < 3) {
            return;
        }

        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }

        PolygonOptions options = new PolygonOptions();
        options.fillColor(Color.argb(128, 102, 229, 202));
        options.strokeColor(Color.RED);
        options.strokeWidth(1f);
        for (int i = 0; i < markers.size(); i++) {
            options.add(markers.get(i).getPosition());
        }

        mPolygon = aMap.addPolygon(options);


        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        // The open line is replaced by one that repeats the first point at the end: points A, B, C
        // become A-B-C-A, outlining the polygon.
        PolylineOptions options2 = new PolylineOptions();
        options2.geodesic(true);
        options2.color(Color.RED);
        for (int i = 0; i < markers.size(); i++) {
            options2.add(markers.get(i).getPosition());
        }
        options2.add(markers.get(0).getPosition());
        mPolyline = aMap.addPolyline(options2);
    }

    private void addMark(LatLng latlng) {
        // Created once per activity and only moved afterwards, even across pauses; a null position
        // adds nothing.
        if (mLocalMark == null) {
            if (latlng != null) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(R.drawable.location_marker);
                MarkerOptions options = new MarkerOptions();
                options.icon(bitmapDescriptor);
                options.anchor(0.5f, 0.5f);
                options.position(latlng);
                mLocalMark = aMap.addMarker(options);
                mLocalMark.setTitle("m_location");
            }
        }
    }

    private void addMarker() {
    }

    private void Clear() {
        pois.clear();
        // Markers are destroyed on the map before the list is emptied; pois is cleared with them
        // so both lists keep the same length.
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).destroy();
        }
        markers.clear();

        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }
        if (poiBitmap != null) {
            // Recycled together with the markers that used it; AddPoi reloads it next time.
            poiBitmap.recycle();
            poiBitmap = null;
        }
    }

    private void AddPoi(LatLng latlng) {
        if (latlng == null) {
            return;
        }
        // The converted coordinate goes into pois for the area, while the marker stays at the
        // original latlng where the fix was shown on the map.
        LatLng gpsLatlng = MapUtils.gcj_To_Gps84(latlng.latitude, latlng.longitude);
        pois.add(gpsLatlng);

        if (poiBitmap == null) {
            poiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_poi);
        }

        MarkerOptions options = new MarkerOptions();
        options.icon(poiBitmap);
        options.anchor(0.5f, 0.5f);
        options.position(latlng);

        markers.add(aMap.addMarker(options));

        // Each new point redraws the open line through all points so far.
        addPolyline();
        Log.i("MapActivity", String.format("markers = %d", markers.size()));

    }
}
