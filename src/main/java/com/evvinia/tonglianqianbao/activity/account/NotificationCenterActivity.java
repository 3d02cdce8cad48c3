/*
 * Shows six fixed message categories, each with its latest message, time and unread count taken
 * from the local notification database. On setup it asks the server for messages newer than the
 * latest stored time, saves them, and rebuilds the list. onResume also rebuilds the list from the
 * database, so counts change after messages are read elsewhere. Tapping a category opens
 * NotificationListActivity for that type and marks its messages with status 2 if any were unread.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.NotificationCenterAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.MessageTypeSummary;
import com.evvinia.tonglianqianbao.adapter.bean.NotificationInfo;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 */
public class NotificationCenterActivity extends BaseActivity implements ApiCallback {

	/**
	 * 0：成功
	 */
	public static int loadStatus = -1;

	/**
	 * Package-private, unlike the other fields.
	 */
	ListView listView;
	private AipApplication app;
	
	/**
	 * The adapter holds this same list object, so the list is cleared and refilled in place.
	 * Assigning a new list would leave the adapter showing the old one.
	 */
	private List<MessageTypeSummary> typeItems = new ArrayList<MessageTypeSummary>();
	private NotificationCenterAdapter typeAdapter;
	private NotificationCenterDao notificationDb;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_notification_center, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("消息中心");
		
		app = (AipApplication) getApplication();
		listView = findViewById(R.id.lv_notification_type);
		typeAdapter = new NotificationCenterAdapter(activity, typeItems);
		listView.setAdapter(typeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NotificationListActivity.start(NotificationCenterActivity.this.activity, typeItems.get(position).getType());
				if(typeItems.get(position).getUnreadCount() > 0){
					// The update runs only when the tapped category has unread messages, and it
					// runs after the list screen has been started.
					notificationDb.updateStatus(app.constants.phoneNumber, typeItems.get(position).getType(), 2);
				}
			}
		});
		
		// onResume and the click listener both use notificationDb, so it has to be created here
		// before either runs.
		notificationDb = new NotificationCenterDao(activity, app.constants.phoneNumber);
		queryNotifications();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so unread counts changed while this screen was
		// hidden show up when the user returns.
		doGetNotifications();
		typeAdapter.notifyDataSetChanged();
	}
	
	private void doGetNotifications() {
		typeItems.clear();
		// Each category starts with an unread count of 0 and its type number, 1 to 6. The database
		// summaries below then override these values.
		typeItems.add(new MessageTypeSummary("理财产品预告", "在这里预告最新的赚钱产品，你的小金库来源！", R.drawable.noti_lcpjnotice, 1, 0));
		typeItems.add(new MessageTypeSummary("特价活动预告", "打折的小道消息都在这里，别怪我没提醒哟！", R.drawable.noti_sale, 2, 0));
		typeItems.add(new MessageTypeSummary("缴费服务提醒", "物业费、党费，所有缴费的通知都在这里！", R.drawable.noti_payment, 3, 0));
		typeItems.add(new MessageTypeSummary("勋章升级提醒", "会员等级又升级啦，赶快查看您的会员特权吧！", R.drawable.noti_medal, 4, 0));
		typeItems.add(new MessageTypeSummary("企业服务通知", "公司每月发福利（或狗粮），来这里查看吧！", R.drawable.noti_enterprise, 5, 0));
		typeItems.add(new MessageTypeSummary("系统消息通知", "关于钱包升级、更新的重要通知，千万别错过哟！", R.drawable.noti_list, 6, 0));
		
		// Summaries are queried with status argument 1 for the current phone number.
		List<MessageTypeSummary> summaries = notificationDb.queryTypeSummaries(app.constants.phoneNumber, 1);
		for (MessageTypeSummary summary : summaries) {
			for (MessageTypeSummary item : typeItems) {
				// Matching is by type number, so a summary for a type outside 1 to 6 changes
				// nothing.
				if (item.getType() == summary.getType()) {
					item.setLatestMessage(summary.getLatestMessage());
					item.setUnreadCount(summary.getUnreadCount());
					item.setLatestTime(summary.getLatestTime());
				}
			}
		}
	}

	private void queryNotifications() {
		JsonObject dataJson = new JsonObject();
		dataJson.putString("YHBH", app.constants.userId);
		dataJson.putString("SJHM", app.constants.phoneNumber);
		// Using the latest stored time as the start time means the server is asked only for
		// messages newer than those already saved.
		dataJson.putString("KSSJ", notificationDb.queryLatestTime(app.constants.phoneNumber));
		dataJson.putString("CXBZ", "1");
		WalletApi.queryServiceList(activity, "1", dataJson, new ActionResponseHandler(this, "queryNotification"));
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject result, String method) {
		// Marked 0 on any successful response, even if it carried no messages.
		loadStatus = 0;
		JsonObject returnValue = result.getJsonObject("returnValue");
		if (!ObjectUtils.isEmpty(returnValue)) {
			JsonArray notificationArray = returnValue.getJsonArray("XXLB");
			
			// With no new messages the list is not rebuilt here, because onResume has already
			// built it from the database.
			if (!ObjectUtils.isEmpty(notificationArray) && notificationArray.length() > 0) {
				for (int i = 0; i < notificationArray.length(); i++) {
					// Each entry is saved with a first constructor argument of 0.
					notificationDb.saveMessage(app.constants.phoneNumber, new NotificationInfo(0, notificationArray.getJsonObject(i)));
				}
				doGetNotifications();
				typeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailure(JsonObject result, String method) {
		CustomDialog.showMessage(activity, result.getString("message"));
	}

	@Override
	public void onResponse(String method) {
	}

	public static void start(Activity context) {
		Intent intent = new Intent(context, NotificationCenterActivity.class);
		context.startActivity(intent);
	}

}
