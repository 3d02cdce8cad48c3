package com.evvinia.tonglianqianbao.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 服务上送类。
 * 
 * @ClassName: ServiceRequest
 */
public class ServiceRequest {
	public static final int CODE_NONE = -1;
	public final static int CODE_ZERO = 0;
	public final static int CODE_ONE = 1;
	public final static int CODE_TWO = 2;

	private static final String TAG = ServiceRequest.class.getSimpleName();
	protected Context context = null;
	// http服务
	private String httpInfo = "";
	// key
	private String signKey = "";
	// 系统ID
	private String sysId = "";
	// sso
	private String ssoId = "ime_public_ssoid";
	// 任务对象
	private ServiceTask task = null;
	// 请求ID
	private String requestId = null;
	// 是否显示默认进度框
	private boolean showDialog = true;
	// 回调
	protected ResponseCallback callback = null;
	// 进度框
	private Dialog progressDialog;

	/**
	 * One dialog is created per ServiceRequest and reused by every request made through it.
	 */
	public ServiceRequest(Context context, String requestId) {
		super();
		this.context = context;
		this.requestId = requestId;
		progressDialog = new LoadingDialog(context,
				R.style.custom_progress_dialog);
	}

	public ServiceRequest(Context context, String requestId,
			ResponseCallback callback) {
		super();
		this.context = context;
		this.requestId = requestId;
		this.callback = callback;
		progressDialog = new LoadingDialog(context,
				R.style.custom_progress_dialog);
	}

	/**
	 * 
	 * @title 设置
	 * @description 任务结果回调对象
	 * @param callback
	 */
	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	/**
	 * 
	 * @title 设置
	 * @description http配置
	 * @param httpInfo
	 */
	public void setHttpInfo(String httpInfo) {
		this.httpInfo = httpInfo;
	}

	/**
	 * 
	 * @title 设置
	 * @description key
	 * @param signKey
	 */
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	/**
	 * 
	 * @title 设置
	 * @description 系统ID
	 * @param sysId
	 */
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	/**
	 * 
	 * @title 设置
	 * @description sso
	 * @param ssoId
	 */
	public void setSsoId(String ssoId) {
		this.ssoId = ssoId;
	}

	/**
	 * 
	 * @title 设置
	 * @description 设置是否显示进度条（显示 = true）
	 * @param showDialog
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * 
	 * @Title: requestArray
	 * @Description: 上送方法，列表
	 * @param serviceName
	 * @param methodName
	 * @param args
	 *            void 返回类型
	 */
	public void requestArray(String serviceName, String methodName,
			JsonArray args) {

		// Offline, only a toast is shown: no task starts, the dialog stays hidden and the callback
		// is never called.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getString(R.string.isNetworkAvailable),
					Toast.LENGTH_SHORT).show();
		} else {
			if (showDialog) {
				// LoadingDialog.show already catches its own exceptions, so the other request
				// methods call it without a try.
				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// The keys put below must match those read in ServiceTask.doRequest.
				JsonObject request = new JsonObject(); // ServiceTask采用JSON方式传递参数
				HttpClient client = new HttpClient(); // 创建一个HttpClient实例

				// Values are copied into the client when the request is made; setter calls made
				// later affect only later requests.
				client.setUrl(httpInfo); // 设置URL
				client.setSignKey(signKey); // 设置秘钥字符串
				client.setSysId(sysId); // 设置系统ID
				client.setSsoId(ssoId); // 设置ssoID

				request.put("client", client); // 保存client对象
				request.put("service", serviceName);// 保存service名称
				request.put("method", methodName);// 保存method名称
				request.put("args", args); // 保存params参数

				// task keeps only the latest task; earlier tasks still run and each calls back.
				task = new ServiceTask(ServiceRequest.this);// 创建线程对象
				task.execute(request);// 开启线程请求
			} catch (Exception e) {

				// If building the request fails, the dialog is closed and no callback is made.
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * 
	 * @Title: requestObject
	 * @Description: 上送方法，对象
	 * @param serviceName
	 * @param methodName
	 * @param args
	 *            void 返回类型
	 */
	public void requestObject(String serviceName, String methodName,
			JsonObject args) {
		// The signKey value is masked in the log; the other fields are logged as they are.
		Logger.log(TAG, "http--->"+httpInfo+"\n_signKey--->***"+"\n_sysid--->"+sysId+"\n_ssoid--->"+ssoId+"\nserviceName--->"+serviceName+"\nmethodName--->"+methodName+"\nparams--->"+args);
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getString(R.string.isNetworkAvailable),
					Toast.LENGTH_SHORT).show();
		} else {
			if (showDialog) {
				progressDialog.show();
			}
			try {
				JsonObject request = new JsonObject(); // ServiceTask采用JSON方式传递参数
				HttpClient client = new HttpClient(); // 创建一个HttpClient实例

				client.setUrl(httpInfo); // 设置URL
				client.setSignKey(signKey); // 设置秘钥字符串
				client.setSysId(sysId); // 设置系统ID
				client.setSsoId(ssoId); // 设置ssoID

				request.put("client", client); // 保存client对象
				request.put("service", serviceName);// 保存service名称
				request.put("method", methodName);// 保存method名称
				request.put("args", args); // 保存params参数

				task = new ServiceTask(ServiceRequest.this);// 创建线程对象
				task.execute(request);// 开启线程请求
			} catch (Exception e) {

				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 
	 * @Title: requestSignedArray
	 * @Description: 上送方法，列表
	 * @param serviceName
	 * @param methodName
	 * @param args
	 *            void 返回类型
	 */
	public void requestSignedArray(String serviceName, String methodName,
			JsonArray args) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getString(R.string.isNetworkAvailable),
					Toast.LENGTH_SHORT).show();
		} else {
			if (showDialog) {
				progressDialog.show();
			}

			try {
				JsonObject request = new JsonObject(); // ServiceTask采用JSON方式传递参数
				HttpClient client = new HttpClient(); // 创建一个HttpClient实例

				client.setUrl(httpInfo); // 设置URL
				client.setSignKey(signKey); // 设置秘钥字符串
				client.setSysId(sysId); // 设置系统ID
				client.setSsoId(ssoId); // 设置ssoID
				// Only the two signed methods set the sign type; the unsigned ones leave the
				// client's own setting.
				client.setSignType("MD5");// 加密标志，MD5为MD5加密

				request.put("client", client); // 保存client对象
				request.put("service", serviceName);// 保存service名称
				request.put("method", methodName);// 保存method名称
				request.put("args", args); // 保存params参数

				task = new ServiceTask(ServiceRequest.this);// 创建线程对象
				task.execute(request);// 开启线程请求
			} catch (Exception e) {

				progressDialog.dismiss();
			}
		}

	}

	/**
	 * 
	 * @Title: requestSignedObject
	 * @Description: 上送方法，对象
	 * @param serviceName
	 * @param methodName
	 * @param args
	 *            void 返回类型
	 */
	public void requestSignedObject(String serviceName, String methodName,
			JsonObject args) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getString(R.string.isNetworkAvailable),
					Toast.LENGTH_SHORT).show();
		} else {
			if (showDialog) {
				progressDialog.show();
			}

			try {
				JsonObject request = new JsonObject(); // ServiceTask采用JSON方式传递参数
				HttpClient client = new HttpClient(); // 创建一个HttpClient实例

				client.setUrl(httpInfo); // 设置URL
				client.setSignKey(signKey); // 设置秘钥字符串
				client.setSysId(sysId); // 设置系统ID
				client.setSsoId(ssoId); // 设置ssoID
				client.setSignType("MD5");// 加密标志，MD5为MD5加密

				request.put("client", client); // 保存client对象
				request.put("service", serviceName);// 保存service名称
				request.put("method", methodName);// 保存method名称
				request.put("args", args); // 保存params参数

				task = new ServiceTask(ServiceRequest.this);// 创建线程对象
				task.execute(request);// 开启线程请求
			} catch (Exception e) {

				progressDialog.dismiss();
			}
		}

	}

	/**
	 * 
	 * @Title: handleSuccess
	 * @Description: 成功回调方法
	 * @param response
	 *            void 返回类型
	 */
	public void handleSuccess(JsonObject response) {
		// response is never null here, since ServiceTask.deliverResult reads its status before
		// calling.
		if (showDialog) {
			progressDialog.dismiss();
		}
		Logger.log(TAG, "response--->"+response.toString());
		if (callback != null) {
			// requestId is handed back so one callback can tell several requests apart.
			callback.onSuccess(response, requestId);
		}
	}

	/**
	 * 
	 * @Title: handleFailure
	 * @Description: 失败回调方法
	 * @param response
	 *            void 返回类型
	 */
	public void handleFailure(JsonObject response) {
		// Receives both responses whose status is not "OK" and the error objects ServiceTask
		// builds itself, whose status is "error".
		if (showDialog) {
			progressDialog.dismiss();
		}
		Logger.log(TAG, "response--->"+response.toString());
		if (callback != null) {
			callback.onFailure(response, requestId);
		}
	}

	/**
	 * @ClassName: ResponseCallback
	 * @Description: 任务结果反馈回调方法
	 */
	public interface ResponseCallback {
		/**
		 * 
		 * @Title: onStatus
		 * @Description: 任务状态事件
		 * @param status
		 *            void 返回类型
		 */
		public void onStatus(String status);

		/**
		 * 
		 * @Title: onSuccess
		 * @Description: 成功事件
		 * @param response
		 * @param requestId
		 *            void 返回类型
		 */
		public void onSuccess(JsonObject response, String requestId);

		/**
		 * 
		 * @Title: onFailure
		 * @Description: 失败事件
		 * @param error
		 * @param requestId
		 *            void 返回类型
		 */
		public void onFailure(JsonObject error, String requestId);
	}

}
