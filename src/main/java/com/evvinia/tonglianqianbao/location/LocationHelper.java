/*
 * Wraps a single Baidu LocationClient in a process-wide singleton that asks for one high-accuracy
 * fix with an address, in bd09ll coordinates. initClient must run before start; otherwise client
 * is null and start does nothing. stop unregisters the listener and drops the client, so a later
 * start needs initClient again. The inner receiver passes each result to the callback: a null
 * location becomes onFailure and anything else becomes onLocation. With no callback set, results
 * are dropped.
 */
package com.evvinia.tonglianqianbao.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

/**
 * 定位帮助类
 */
public class LocationHelper {

	/**
	单例实例
	*/
	private static LocationHelper instance = null;
	/**
	app上下文
	*/
	protected Context appContext = null;
	private LocationClient client = null;
	private BDLocationListener listener = new LocationReceiver();
	private LocationCallback callback = null;

	private LocationHelper(Context context) {
		// Keeping the application context stops the singleton from holding on to an Activity.
		appContext = context.getApplicationContext();
	}

	/**
	获取定位工具类实例
	*/
	public static LocationHelper getInstance(Context context) {
		// Created on the first call; later calls ignore their context argument.
		if (instance == null) {
			instance = new LocationHelper(context);
		}

		return instance;
	}

	/**
	初始化定位客户端
	*/
	public void initClient() {
		LocationClientOption option = new LocationClientOption();
		// 打开GPS
		option.setOpenGps(true);
		// 设置地址信息类型
		option.setAddrType("all");
		// 设置定位模式为高精度
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// 设置坐标类型为bd09ll
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为0
		option.setScanSpan(0);
		// 设置返回地址信息
		option.setIsNeedAddress(true);
		// stop时不忽略杀死定位进程
		option.setIgnoreKillProcess(false);
		// 实例化定位客户端实例
		client = new LocationClient(appContext);
		// 设置定位参数
		client.setLocOption(option);
		// 注册位置监听器
		client.registerLocationListener(listener);
	}

	/**
	设置定位回调
	*/
	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	/**
	开始定位
	*/
	public void start() {
		// The isStarted check keeps a second start from issuing another request while the client
		// is running.
		if (client != null && !client.isStarted()) {
			client.start();
			client.requestLocation();
		}
	}

	/**
	结束定位
	*/
	public void stop() {
		if (client != null && client.isStarted()) {
			client.stop();
			client.unRegisterLocationListener(listener);
			// Clearing client makes start a no-op until initClient builds a new client.
			client = null;
		}
	}

	/**
	定位成功后调用定位回调
	*/
	protected void notifyLocation(BDLocation location) {
		if (callback != null) {
			callback.onLocation(location);
		}
	}

	/**
	定位失败后调用定位回调
	*/
	protected void notifyFailure() {
		if (callback != null) {
			callback.onFailure();
		}
	}

	/**
	定位回调接口
	*/
	public interface LocationCallback {
		/**
		定位成功
		*/
		void onLocation(BDLocation location);

		/**
		定位失败
		*/
		void onFailure();
	}

	/**
	定位结果接收者
	*/
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is reported as a failure, so callbacks never receive a null location.
			if (location == null) {
				notifyFailure();
			} else {
				notifyLocation(location);
			}
		}

	}

}
