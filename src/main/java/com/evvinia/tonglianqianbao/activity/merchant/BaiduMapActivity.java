/*
 * Shows one map point given by the caller, then follows the device's own location on the same map.
 * start packs the coordinates and title into the Intent, and setUpViews reads them back, centres
 * the map at zoom 15 with a marker, and starts a LocationClient that reports fixes to
 * MyLocationListener. The first fix pans the map to the device, and later fixes only move the
 * location dot. The MapView lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.evvinia.tonglianqianbao.activity.merchant;

import android.content.Context;
import android.content.Intent;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.dratania.ofa.utils.Logger;

public class BaiduMapActivity extends BaseActivity {
	private static final String TAG = BaiduMapActivity.class.getSimpleName();
	private MapView mapView;
	private double longitude;
	private double latitude;  //经纬度
	private BaiduMap baiduMap;
	/**
	 * Set by the first fix, so the camera moves to the device only once; it is never reset, so
	 * later fixes leave the user's panning alone.
	 */
	private boolean firstLocate = false;
	LocationClient locationClient;
	public MyLocationListener locationListener = new MyLocationListener();

	@Override
	public void initContentView() {
		// The Baidu map SDK must be initialised before the layout holding the MapView is inflated,
		// so this call has to stay ahead of setContentViewWithTitlebar.
		SDKInitializer.initialize(getApplicationContext());
		this.setContentViewWithTitlebar(R.layout.activity_baidu_map, 3);
	}

	@Override
	public void setUpViews() {
		if (getIntent() != null) {
			getTitlebarView().getTextView().setTextSize(16);
			getTitlebarView().setTitle(getIntent().getStringExtra("title"));
			MapStatusUpdate update;
			LatLng ll;
			// Missing extras fall back to the same fixed pair that replaces negative values below.
			longitude = getIntent().getDoubleExtra("longitude",121.541170D);
			latitude = getIntent().getDoubleExtra("latitude", 31.219996D);
			Logger.log(TAG,"longitude new--->"+longitude
						   +"--latitude new--->"+latitude);
			// Only negative values trigger the fallback, and both coordinates are replaced
			// together: longitude -1.0 with latitude 31.0 yields the fallback pair for both, while
			// zero is kept as given.
			if ((longitude < 0)||(latitude < 0)) {
				longitude = 121.541170D;
				latitude = 31.219996D;
			}
			Logger.log(TAG,"longitude--->"+longitude
					+"--latitude--->"+latitude);
			//覆盖物层(坐标信息标志)
			final BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);

			//地图容器
			mapView = findViewById(R.id.mv_mer);
			//隐藏放大与缩小（加、减）按钮
			mapView.showZoomControls(false);
			//获取地图
			baiduMap = mapView.getMap();
			//经纬度(即上面接收的经纬度)
			ll = new LatLng(latitude,longitude);
			//显示地图与改变地图显示视角
			update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
																 .target(ll).zoom(15).build());
			baiduMap.setMapStatus(update); //即：以此坐标放大15的样子显示地图
			//把标志坐标展示到地图上
			MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap)
										  .zIndex(9).draggable(true)
										  .period(10);
			option.animateType(MarkerOptions.MarkerAnimateType.drop);
			baiduMap.addOverlay(option);
			//覆盖物的监听（点击后事件）
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning false reports the click as not handled.
					return false;
				}
			});
			//			获取定位-----------------------------------------------------------------------------------------
			//设置启用内置的定位图层
			baiduMap.setMyLocationEnabled(true);
			locationClient = new LocationClient(this);
			//监听函数，有更新位置的时候接收定位结果
			locationClient.registerLocationListener(locationListener);

			// GPS is on, coordinates come in bd09ll to match the map, and a 1000 ms scan span asks
			// for a fix about once a second.
			LocationClientOption locationOption = new LocationClientOption();
			//是否打开gps
			locationOption.setOpenGps(true);
			//坐标系
			locationOption.setCoorType("bd09ll");
			//每秒刷新一次
			locationOption.setScanSpan(1000);
			//给定位客户端参数
			locationClient.setLocOption(locationOption);
			//开始地位
			locationClient.start();
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// onDestroy sets mapView to null, so a fix that arrives after the screen is destroyed
			// is dropped here instead of touching the map.
			if (bdLocation != null && mapView != null){
				Logger.log(TAG,"定位地址：" + bdLocation.getLongitude()+"--"
													   + bdLocation.getLatitude());
				//构造定位地址信息
				MyLocationData data = new MyLocationData.Builder()
											  .accuracy(bdLocation.getRadius())
											  .direction(100).latitude(bdLocation.getLatitude())
											  .longitude(bdLocation.getLongitude()).build();
				//设置定位数据
//				定位数据包括 1. 精确度 2. 方向
//				3. 纬度 3. 经度 这个很重要
//				是设置地图定位的点的坐标
				baiduMap.setMyLocationData(data);
				//设置初次定位
				if (!firstLocate){
					firstLocate = true;
					// newLatLng keeps the zoom set in setUpViews and only moves the centre, away
					// from the marker point to the device.
					LatLng latLng = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
					MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
					//平滑的移动到该点
					baiduMap.animateMapStatus(update);
				}
			}
		}

		public void onReceiveLocationEmpty(BDLocation s) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationClient is only created in setUpViews together with baiduMap, so this check also
		// guards the baiduMap call.
		if (locationClient != null) {
			locationClient.stop();
			baiduMap.setMyLocationEnabled(false);
		}
		// Clearing the field after destroying the view is what the listener's null check relies
		// on.
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	//供其他Activity启动此Activity
	public static void start(final Context context, final double longitude,
								   final double latitude,final String title) {
		// Callers pass longitude before latitude, which is the reverse of LatLng's order; negative
		// values are replaced in setUpViews.
		Intent intent;
		// These extra keys must match the ones read back in setUpViews.
		intent = new Intent(context, BaiduMapActivity.class);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		intent.putExtra("title",title);
		context.startActivity(intent);
	}
}
