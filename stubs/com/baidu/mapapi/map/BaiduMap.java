// Stand-in for the Baidu map controller: keeps the markers, the map status, the "my location"
// data and the listeners of the MapView that owns it, which draws them and reports taps and
// marker drags to the listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    // The SDK opens on Beijing until a centre is set.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12.0f);
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    OnMapClickListener onMapClickListener;
    OnMarkerDragListener onMarkerDragListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        mapView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        mapView.invalidate();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /** The markers on the map, oldest first (not part of the SDK's API). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }
}
