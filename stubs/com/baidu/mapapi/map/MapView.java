// Stand-in for the Baidu map view: a plain view that draws the markers and "my location" of its
// BaiduMap on a blank ground (Web Mercator projection around the map status' centre). A tap is
// reported as onMapClick with the point under it; pressing a draggable marker and moving drags it
// (onMarkerDragStart, onMarkerDrag, onMarkerDragEnd).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;
    private boolean moved;
    private Marker dragMarker;
    private float dragOffsetX, dragOffsetY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The SDK's MapView resumes and pauses its map rendering in onResume and onPause, but both
     * bodies are empty in this stub.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only the markers are cleared here, while the SDK's onDestroy releases the map view itself.
     */
    public void onDestroy() {
        map.clear();
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.getMapStatus().zoom);
    }

    private static double mercatorX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double mercatorY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private PointF toScreen(LatLng point) {
        double size = worldSize();
        LatLng center = map.getMapStatus().target;
        return new PointF(
                (float) (mercatorX(point.longitude, size) - mercatorX(center.longitude, size) + getWidth() / 2.0),
                (float) (mercatorY(point.latitude, size) - mercatorY(center.latitude, size) + getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        LatLng center = map.getMapStatus().target;
        double mx = mercatorX(center.longitude, size) + x - getWidth() / 2.0;
        double my = mercatorY(center.latitude, size) + y - getHeight() / 2.0;
        double longitude = mx / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / size))));
        return new LatLng(latitude, longitude);
    }

    // The icon stands on the marker's point, centred horizontally.
    private boolean hits(Marker marker, float x, float y) {
        Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
        if (marker.position == null || icon == null || icon.isRecycled()) {
            return false;
        }
        PointF p = toScreen(marker.position);
        return x >= p.x - icon.getWidth() / 2f && x <= p.x + icon.getWidth() / 2f
                && y >= p.y - icon.getHeight() && y <= p.y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(237, 233, 225));
        for (Marker marker : map.markers) {
            Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
            if (marker.position != null && icon != null && !icon.isRecycled()) {
                PointF p = toScreen(marker.position);
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            PointF p = toScreen(new LatLng(data.latitude, data.longitude));
            paint.setColor(Color.rgb(51, 133, 255));
            canvas.drawCircle(p.x, p.y, 10 * getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                dragging = false;
                dragMarker = null;
                for (int i = map.markers.size() - 1; i >= 0; i--) {
                    Marker marker = map.markers.get(i);
                    if (marker.draggable && hits(marker, downX, downY)) {
                        dragMarker = marker;
                        PointF p = toScreen(marker.position);
                        dragOffsetX = p.x - downX;
                        dragOffsetY = p.y - downY;
                        break;
                    }
                }
                return true;
            // A move that has not started on a draggable marker changes nothing in this stub,
            // whereas the SDK's map pans under a one-finger drag and zooms with a pinch by
            // default.
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && dragMarker != null) {
                    if (!dragging) {
                        dragging = true;
                        if (map.onMarkerDragListener != null) {
                            map.onMarkerDragListener.onMarkerDragStart(dragMarker);
                        }
                    }
                    dragMarker.position = fromScreen(event.getX() + dragOffsetX, event.getY() + dragOffsetY);
                    invalidate();
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDrag(dragMarker);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDragEnd(dragMarker);
                    }
                } else if (!moved && map.onMapClickListener != null) {
                    map.onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                dragging = false;
                dragMarker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && map.onMarkerDragListener != null) {
                    map.onMarkerDragListener.onMarkerDragEnd(dragMarker);
                }
                dragging = false;
                dragMarker = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
