// Stand-in for the Baidu geocoding service, which can't be had here: it answers from the small
// list of places below. geocode finds the place in the option's city whose address contains the
// typed address or is contained in it; reverseGeoCode gives the address of the place nearest the
// point asked about, with that point. Results reach the listener on the main thread, and nothing
// is delivered after destroy().
package com.baidu.mapapi.search.geocode;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    /** City, full address (the city with 市, then the rest; Hong Kong's has no 市), latitude, longitude. */
    private static final Object[][] PLACES = {
            {"杭州", "杭州市西湖区文三路100号", 30.2774, 120.1400},
            {"杭州", "杭州市西湖区文三路200号", 30.2774, 120.1430},
            {"杭州", "杭州市西湖区学院路50号", 30.2750, 120.1400},
            {"杭州", "杭州市上城区解放路2号", 30.2560, 120.1700},
            {"杭州", "杭州市西湖区龙井路1号", 30.2370, 120.1300},
            {"上海", "上海市黄浦区南京东路100号", 31.2380, 121.4800},
            {"上海", "上海市浦东新区世纪大道8号", 31.2350, 121.5050},
            {"北京", "北京市东城区王府井大街1号", 39.9130, 116.4100},
            {"香港", "香港特别行政区中西区皇后大道中1号", 22.2800, 114.1590},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        for (Object[] place : PLACES) {
            String address = (String) place[1];
            if ((option.city.equals(place[0]) || option.city.equals(place[0] + "市"))
                    && (address.contains(option.address) || option.address.contains(address))) {
                deliver(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                        new LatLng((Double) place[2], (Double) place[3])));
                return true;
            }
        }
        deliver(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        String nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (Object[] place : PLACES) {
            Location.distanceBetween(option.location.latitude, option.location.longitude,
                    (Double) place[2], (Double) place[3], distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = (String) place[1];
            }
        }
        deliver(new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.location, nearest));
        return true;
    }

    private void deliver(final SearchResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (result instanceof GeoCodeResult) {
                    listener.onGetGeoCodeResult((GeoCodeResult) result);
                } else {
                    listener.onGetReverseGeoCodeResult((ReverseGeoCodeResult) result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
