// Stand-in for a Baidu map marker: a point with an icon, added from MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    LatLng position;
    final BitmapDescriptor icon;
    final boolean draggable;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }
}
