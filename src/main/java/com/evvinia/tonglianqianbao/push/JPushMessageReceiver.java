/*
 * Handles broadcasts from the JPush SDK, choosing a path by the intent's action. For received
 * messages and notifications it parses the EXTRA_EXTRA JSON and branches on its integer "nt"
 * field. Depending on "nt", it stores the payload through NotificationCenterDao, appends to
 * JsonArrays kept in CacheUtils, or rebroadcasts the intent inside the app's own package. When a
 * notification is opened, it writes jump fields onto the shared AipApplication and then starts
 * StartPageActivity. Other actions are only logged.
 */
package com.evvinia.tonglianqianbao.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.evvinia.tonglianqianbao.activity.account.StartPageActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.adapter.bean.NotificationInfo;
import com.evvinia.tonglianqianbao.constant.UserInfo2;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Iterator;

/**
 * 自定义接收器
 */
public class JPushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = JPushMessageReceiver.class
			.getSimpleName();
	public static String UNION_PAY_ACTION = "MyAuthenticationSeniorActivity.JPushUnionPayReceiver";
	/**
	 * Action of the in-app broadcast sent for notifications with nt 2.
	 */
	public static String PAY_CODE_ACTION = "PaycodeActivity.JPushMessagePayReceiver";

	/**
	 * Reassigned at the start of every onReceive; the opened-notification branch writes pushCode
	 * and pushUrl into it.
	 */
	private AipApplication application;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast requires the app's Application class to be an AipApplication.
		application = (AipApplication) context.getApplicationContext();
		Bundle bundle = intent.getExtras();
		Logger.debug(TAG,
				"[JPushMessageReceiver] onReceive action = " + intent.getAction()
						+ ", extras: " + buildExtrasString(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Logger.debug(TAG,
					"接收Registration Id : "
							+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String messageExtra = bundle
					.getString(JPushInterface.EXTRA_EXTRA);
			Logger.debug(TAG, "接收到推送下来的自定义消息: " + messageExtra);
			try {
				JsonObject jsonObject = new JsonObject(messageExtra);
				// Only nt 6, 7 or 8 is persisted here; any other value is parsed and then dropped.
				int nt = jsonObject.optInt("nt");
				if (6 == nt
						|| 7 == nt
						|| 8 == nt) {
					String username = CacheUtils
							.getString("username");
					// The DAO is built per message with the cached username, and the same username
					// is passed to saveMessage.
					NotificationCenterDao notificationCenterDao = new NotificationCenterDao(
							context, username);
					notificationCenterDao.saveMessage(username,
							new NotificationInfo(jsonObject));

				}

			} catch (JSONException e) {
				// A malformed payload is only printed, so nothing is stored.
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			String extrasJson = bundle
					.getString(JPushInterface.EXTRA_EXTRA);
			Logger.debug(TAG, "自定义后端消息通知:" + extrasJson);
			// Empty extras or unparseable JSON end handling here, so none of the nt cases below
			// run.
			if (ObjectUtils.isEmpty(extrasJson)) {
				return;
			}
			JsonObject jsonObject;
			try {
				jsonObject = new JsonObject(extrasJson);
			} catch (JSONException e) {
				return;
			}
			if (ObjectUtils.isEmpty(jsonObject)) {
				return;
			}
			int nt = jsonObject.optInt("nt");
			switch (nt) {
			case 1:
				// The list is kept per user by suffixing the key with UserInfo2.lastLoginName.
				// Each entry is "ty|id": ty "A" and id "42" give "A|42". The array is read,
				// appended and written back with no check, so repeated pushes add duplicate
				// entries.
				JsonArray notifiTransMoneyKeys = CacheUtils.getJsonArray("notifiTransMoneyKeys"
						+ UserInfo2.lastLoginName);
				if (notifiTransMoneyKeys == null) {
					notifiTransMoneyKeys = new JsonArray();
				}
				notifiTransMoneyKeys.put(jsonObject.optString("ty") + "|"
						+ jsonObject.optString("id"));
				CacheUtils.put("notifiTransMoneyKeys"
						+ UserInfo2.lastLoginName, notifiTransMoneyKeys);
				break;
			case 6:
				// Case 6 also sets this flag and then stores the message the same way as cases 7
				// and 8.
				CacheUtils.put("notifiCouponMsgKey", Boolean.valueOf(true));

				String username = CacheUtils
						.getString("username");
				NotificationCenterDao notificationCenterDao = new NotificationCenterDao(
						context, username);
				notificationCenterDao.saveMessage(username,
						new NotificationInfo(jsonObject));
				break;
			case 7:

				// Cases 7 and 8 reuse the variables declared in case 6, because all switch cases
				// share one scope.
				username = CacheUtils
						.getString("username");
				notificationCenterDao = new NotificationCenterDao(context,
						username);
				notificationCenterDao.saveMessage(username,
						new NotificationInfo(jsonObject));
				break;
			case 8:

				username = CacheUtils
						.getString("username");
				notificationCenterDao = new NotificationCenterDao(context,
						username);
				notificationCenterDao.saveMessage(username,
						new NotificationInfo(jsonObject));
				break;
			case 2:
				Intent payIntent = new Intent();
				// Copies every extra of the received intent; setPackage limits delivery to
				// receivers in this app's package.
				payIntent.putExtras(intent);
				payIntent.setAction(PAY_CODE_ACTION);
				payIntent.setPackage(context.getPackageName());
				context.sendBroadcast(payIntent);
				break;
			case 4: 
				// Unlike case 1, this stores the raw extras string, and the key is not suffixed
				// per user.
				JsonArray messages = CacheUtils.getJsonArray("notifiUrgentMsgKeys");
				if (messages == null) {
					messages = new JsonArray();
				}
				messages.put(extrasJson);
				CacheUtils.put("notifiUrgentMsgKeys", messages);
				break;

			// Other nt values, including 3 and 5, do nothing when the notification arrives.
			default:
				break;
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Logger.debug(TAG, "用户点击打开了通知");
			String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (ObjectUtils.isEmpty(jsonString)) {
				return;
			}
			// The empty defaults are what launchStartPage receives for nt 5, for any other value,
			// and after a parse failure.
			String jumpCode = "";
			String jumpSubCode = "";
			try {
				JsonObject jsonObject = new JsonObject(jsonString);
				if (ObjectUtils.isEmpty(jsonObject)) {
					return;
				}
				int nt = jsonObject.optInt("nt");
				if (nt == 5) {
					// For nt 5 only the push code and URL are set on the application; the jump
					// codes stay empty.
					application.pushCode = jsonObject.optString("c");
					application.pushUrl = jsonObject.optString("u");
				} else if (6 == nt
						|| 7 == nt
						|| 8 == nt) {
					jumpCode = jsonObject.optString("jc");
					jumpSubCode = jsonObject.optString("jsc");
				}
			} catch (JSONException e) {
			}
			// Also reached after a JSONException, so opening any notification with non-empty
			// extras starts the start page.
			launchStartPage(context, jumpCode, jumpSubCode);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Logger.debug(TAG,
					"用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Logger.warn(TAG, "[JPushMessageReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Logger.debug(TAG, "[JPushMessageReceiver] Unhandled intent - "
					+ intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String buildExtrasString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is read as an int and the connection flag as a boolean; every other
		// key is read as a string.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Logger.info(TAG,"This message has no Extra data");
					continue;
				}

				try {
					JsonObject json = new JsonObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					// Each JSON field gets its own line prefixed with the bundle key; {"nt":1}
					// yields "key:" + key + ", value: [nt - 1]".
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey
								+ " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// A parse failure is logged, and the loop goes on with the remaining bundle
					// keys.
					Logger.error(TAG,
							"Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Stores args and showPage on the application before the activity starts. The MAIN/LAUNCHER
	 * action and category open it the way the home screen would, and NEW_TASK is needed because a
	 * receiver's context is not an Activity.
	 */
	public void launchStartPage(Context context, String args, String showPage) {
		AipApplication application = (AipApplication) context
				.getApplicationContext();
		application.jumpCode = args;
		application.jumpSubCode = showPage;

		Intent intent = new Intent(context, StartPageActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
}
