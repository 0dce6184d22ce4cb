/*
 * Lets the user pick an address on a map and returns it, with its coordinates, to the activity
 * that started this one. A location client reports the device position every second, and until one
 * reverse geocode succeeds each report starts another. A successful reverse geocode places a
 * draggable marker, fills the city and detail fields, and stores coordinates rounded to six
 * decimals in MyApplication. Tapping the map, dragging the marker or pressing the go-home button
 * also reverse geocodes, while Enter in the address field forward geocodes inside the typed city.
 * The confirm button joins city and address and returns them with the stored coordinates through
 * setResult.
 */
package cn.zenredex.panocooker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zenredex.panocooker.R;
import cn.zenredex.panocooker.application.MyApplication;
import cn.zenredex.panocooker.util.CommonUtil;
import cn.zenredex.panocooker.util.ToastUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Address_Location_Activity extends AppCompatActivity
		implements
		View.OnClickListener,
		OnGetGeoCoderResultListener,
		View.OnKeyListener {

	/**
	 * Result code handed to setResult on confirm, in place of RESULT_OK.
	 */
	private static final int ADDRESS_RESPOND = 2;
	private EditText edt_city;
	private EditText edt_map_address;
	private ImageView img_delete_tv;
	private Button btn_address_ok;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	private MapView mMapView;
	/**
	 * Created in registerListener with this activity as the listener for both geocode callbacks,
	 * and destroyed in onDestroy.
	 */
	private GeoCoder mSearch = null;
	// 定位得到的当前位置经纬度
	private double start_longitude;
	/**
	 * Both start_ values are overwritten by every location callback and read by the go-home
	 * button; they stay 0 until the first fix.
	 */
	private double start_latitude;
	// 拼接后的详细地址
	private String address_name;
	private ImageView img_go_home;
	/**
	 * True until a reverse geocode first succeeds; while true, location updates start a reverse
	 * geocode and the marker drops in with an animation.
	 */
	private boolean firstLocation;
	/**
	 * One descriptor reused by every reverse-geocode marker; it is recycled in onDestroy.
	 */
	private BitmapDescriptor bitmapDescriptor;
	private Toolbar toolbar;
	// 经纬度保留六位小数
	private DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		// The map SDK is initialized before the layout that holds the MapView is inflated.
		setContentView(R.layout.activity_address__location_);
		// afterView creates baiduMap, which registerListener and the lines after this need, so the
		// order of these calls matters.
		initView();
		afterView();
		registerListener();
		intiToolbar();
		baiduMap.setMyLocationEnabled(true);
		// With a 1000 ms scan span the listener below keeps receiving fixes about once a second
		// while the client runs.
		locationClient = new LocationClient(this);
		firstLocation = true;
		LocationClientOption option = new LocationClientOption();
		// 使用GPS
		option.setOpenGps(true);
		// 设置坐标类型，获得百度坐标
		option.setCoorType("bd09ll");
		// 设置扫描间隔
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		// listener is a field initializer, so it already exists when onCreate registers it.
		locationClient.registerLocationListener(listener);

		// 给mapView添加单点击事件
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// A tap stores the raw point at once; a successful reverse geocode later replaces
				// it with the rounded result location.
				MyApplication.setRespond_longitude(point.longitude);
				MyApplication.setRespond_latitude(point.latitude);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));
			}

		});
		// 给Marker添加拖动监听
		baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Dragging only starts a reverse geocode; the stored coordinates and the text
				// fields change when its result arrives.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(marker.getPosition()));
			}

			@Override
			public void onMarkerDrag(Marker marker) {

			}
		});

	}

	// 注册监听事件
	private void registerListener() {
		// 获得监听事件
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 给子控件注册监听事件
		img_delete_tv.setOnClickListener(this);
		img_go_home.setOnClickListener(this);
		// Enter in the detail field triggers a forward geocode, handled in onKey.
		edt_map_address.setOnKeyListener(this);
		btn_address_ok.setOnClickListener(this);
	}

	// 得到控件
	private void initView() {
		btn_address_ok = (Button) findViewById(R.id.btn_address_ok);
		img_go_home = (ImageView) findViewById(R.id.img_go_home);
		edt_map_address = (EditText) findViewById(R.id.edt_map_address);
		edt_city = (EditText) findViewById(R.id.edt_city);
		img_delete_tv = (ImageView) findViewById(R.id.img_delete_tv);
		bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.mipmap.icon_location);
	}

	// 对得到的控件添加一些属性
	private void afterView() {
		mMapView = (MapView) findViewById(R.id.baiDuMv);
		baiduMap = mMapView.getMap();
		// Starts the map at zoom level 16.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		baiduMap.setMapStatus(msu);
		if (!CommonUtil.isNetworkConnected(this)) {
			ToastUtils.toast(this  , "网络连接异常，请检查网络");
		}
	}

	private void intiToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("");
	}


	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delete_tv:
			edt_map_address.setText("");
			edt_city.setText("");
			break;

		case R.id.btn_address_ok:
			// 将得到的数据返回到上一个页面
			// 先拼接城市，再拼接详细地址

			String temp = edt_city.getText().toString();
			// Restores the 市 that the reverse-geocode split removes, e.g. city "浙江省杭州" and detail
			// "西湖区" give "浙江省杭州市西湖区"; a city already containing 市 is left as is.
			if (!temp.contains("市")) {
				temp += "市";
			}
			address_name = temp + edt_map_address.getText().toString();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The coordinates come from MyApplication, set by the last tap or geocode, not from
			// the text fields, so editing the text alone does not move the returned point.
			bundle.putDouble("respond_longitude",
					MyApplication.getRespond_longitude());
			bundle.putDouble("respond_latitude",
					MyApplication.getRespond_latitude());
			Log.i("333333333", "" + MyApplication.getRespond_longitude()
					+ MyApplication.getRespond_latitude());
			bundle.putString("respond_address_name", address_name);
			intent.putExtras(bundle);
			setResult(ADDRESS_RESPOND, intent);
			finish();

			break;
			// 回到当前位置
		case R.id.img_go_home:
			// 当前位置的经纬度
			LatLng ptCenter = new LatLng(start_latitude, start_longitude);
			// 反GEO搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			break;

		}
	}

	// 把地址转换为经纬度
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Forward geocode result from the Enter key; on failure the map and stored coordinates
		// stay unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.toast(this  , "抱歉，未能找到结果");
		} else {
			// 清除其他的Overlay
			baiduMap.clear();
			// 添加Overlay
			baiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory
							.fromResource(R.mipmap.icon_location)));
			// Centers the map on the found location; this marker is not draggable, unlike the
			// reverse-geocode one.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			// 经纬度信息
			String strInfo = String.format("纬度：%f 经度：%f", result.getLocation()
					.latitude, result.getLocation().longitude);
			// 保存保留六位小数的经纬度
			MyApplication.setRespond_longitude(Double.parseDouble((df
					.format(result.getLocation().longitude))));
			// Rounds through text with US symbols so the decimal point stays '.', e.g. 30.2741499
			// becomes "30.274150" and then 30.27415.
			MyApplication.setRespond_latitude(Double.parseDouble((df
					.format(result.getLocation().latitude))));
		}
	}

	// 把经纬度转换为地址
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Result of every reverse geocode: the first fix, map taps, marker drags and the go-home
		// button.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.toast(this  , "抱歉，未能找到结果");
		} else {
			baiduMap.clear();
			MarkerOptions markerOptions = new MarkerOptions()
					.position(result.getLocation()).draggable(true)
					.icon(bitmapDescriptor);
			// 第一次定位时标记带下落动画
			if (firstLocation) {
				markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
			}
			baiduMap.addOverlay(markerOptions);
			// Cleared only here, after a successful result, so later location updates no longer
			// re-center the map or overwrite the fields.
			firstLocation = false;

			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			// 设置城市和详细地址
			// An address without 市 goes whole into the address field and leaves the city empty.
			String[] address = result.getAddress().split("市", 2);
			// Splits once at the first 市, e.g. "浙江省杭州市西湖区文三路" becomes ["浙江省杭州", "西湖区文三路"]; the
			// last part goes to the detail field and the first to the city.
			edt_map_address.setText(address[address.length - 1]);

			edt_city.setText(address.length > 1 ? address[0] : "");
			// 保存保留六位小数的经纬度
			MyApplication.setRespond_longitude(Double.parseDouble((df
					.format(result.getLocation().longitude))));
			MyApplication.setRespond_latitude(Double.parseDouble((df
					.format(result.getLocation().latitude))));
			// Shows the whole resolved address so the user sees what was picked.
			ToastUtils.toast(this  ,result.getAddress());
		}
	}

	// 开启自动定位
	@Override
	protected void onStart() {
		super.onStart();
		baiduMap.setMyLocationEnabled(true);
		// onStart runs again after every onStop, which stops the client, so it restarts here only
		// when it is not already running.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	// 显示地图
	@Override
	protected void onResume() {
		super.onResume();
		// 设置地图为显示状态
		mMapView.onResume();
	}

	// 隐藏地图
	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏地图
		mMapView.onPause();
	}

	// 关闭地图
	@Override
	protected void onStop() {
		super.onStop();
		// 关闭图层定位
		baiduMap.setMyLocationEnabled(false);
		// Location updates stop while the activity is not visible and resume in onStart.
		locationClient.stop();
	}

	// 关闭注销
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the geocoder, the map view and the marker icon; mMapView is then nulled so late
		// location callbacks return early.
		mSearch.destroy();
		mMapView.onDestroy();
		bitmapDescriptor.recycle();
		mMapView = null;
	}

	BDLocationListener listener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are skipped; otherwise the position is saved before the map check, so the
			// go-home button still has it.
			if (location == null)
				return;
			start_longitude = location.getLongitude();
			start_latitude = location.getLatitude();
			if (mMapView == null)
				return;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Updates the built-in my-location layer enabled in onCreate and onStart, separate
			// from the address marker.
			baiduMap.setMyLocationData(locData);

			// Only fixes that arrive while firstLocation is true start a reverse geocode; later
			// fixes just move the location dot.
			if (firstLocation) {
				LatLng xy = new LatLng(location.getLatitude(),
						location.getLongitude());
				// 反GEO搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(xy));
			}
		}
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns true only for Enter, consuming that key so it adds no newline; other keys pass
		// through to the EditText.
		boolean result = false;
		// 当点击键盘上的回车键，进行搜索
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// 在指定城市中搜索地址
			mSearch.geocode(new GeoCodeOption().city(
					edt_city.getText().toString().trim()).address(
					edt_map_address.getText().toString().trim()));
			result = true;
		}
		return result;
	}

	/**
	 * Takes a View so it can serve as a layout click handler; it only closes the screen without
	 * setting a result.
	 */
	public void goBack(View view){
		this.finish();
	}
}
