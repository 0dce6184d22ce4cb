// Stand-in for the Baidu geocoding service: hands geocode and reverse geocode to the listener
// methods of android.location.Geocoder (API 33; results are in the device's coordinates, passed
// on unconverted) and delivers the results to the listener on the main thread. Nothing is
// delivered after destroy().
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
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
        geocoder.getFromLocationName(option.city + option.address, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                if (addresses.isEmpty()) {
                    deliver(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
                } else {
                    Address a = addresses.get(0);
                    deliver(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                            new LatLng(a.getLatitude(), a.getLongitude())));
                }
            }

            @Override
            public void onError(String errorMessage) {
                deliver(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
            }
        });
        return true;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        if (addresses.isEmpty()) {
                            deliver(new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null));
                        } else {
                            deliver(new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                                    option.location, addresses.get(0).getAddressLine(0)));
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        deliver(new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null));
                    }
                });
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
