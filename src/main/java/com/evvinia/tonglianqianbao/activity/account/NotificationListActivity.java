/*
 * Shows one category's messages from the local database, ten per page. The newest page is shown
 * first, and each pull-down loads the next older page onto the top. For messages with missing
 * content or picture it asks the server for details and writes the replies back to the database.
 * Deletions happen in memory right away, but the database rows are removed only in onDestroy. A
 * counter keeps a single loading dialog shown across overlapping requests.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.NotificationListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.NotificationInfo;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 * 
 */
public class NotificationListActivity extends BaseActivity implements ApiCallback {

	private AipApplication app;
	private int messageType;
	private PullToRefreshListView listView;
	private LinearLayout emptyHint;
	private NotificationListAdapter adapter;
	private NotificationCenterDao notificationDb;
	private List<NotificationInfo> messages = new ArrayList<NotificationInfo>();
	/**
	 * 0 is the first page. It is incremented before each pull-down query, so the second page is
	 * index 1.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Ids removed from the screen. They are deleted from the database only in onDestroy.
	 */
	private List<String> deletedIds = new ArrayList<String>();
	/**
	 * The number of requests in flight, used by onRequestStart and onRequestFinish to show one
	 * loading dialog.
	 */
	private int loadingCount = 0;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_notification_list, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("消息中心");
		
		app = (AipApplication) getApplication();
		emptyHint = findViewById(R.id.ll_nodata_hint);
		listView = findViewById(R.id.lv_notification);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(refreshListener );
		// The category type from the "mt" extra set by start, or -1 if the extra is missing.
		messageType = getIntent().getIntExtra("mt", -1);
		notificationDb = new NotificationCenterDao(NotificationListActivity.this, app.constants.phoneNumber);
		adapter = new NotificationListAdapter(NotificationListActivity.this, messages);
		adapter.setListener(itemClickListener);
		listView.setAdapter(adapter);
		List<NotificationInfo> items = notificationDb.queryMessages(app.constants.phoneNumber, messageType, pageIndex, pageSize);
		appendMessages(items);
		ListView contentView = listView.getRefreshableView();
		// Selecting the last row scrolls to the bottom of the list, where the first page's items
		// end up.
		contentView.setSelection(adapter.getCount() - 1);
	}

	private void appendMessages(List<NotificationInfo> items) {
		// The refresh indicator is completed 500 ms later on every call, including the null case,
		// so a pull never stays spinning.
		refreshHandler.sendEmptyMessageDelayed(0, 500L);
		if (items == null) {
			updateEmptyView();
			return;
		}
		// A short page means there is nothing older, so pulling is disabled. For example, 7 items
		// against a page size of 10 turns pulling off. A full page of exactly 10 keeps it on, and
		// if the next query returns nothing, that call then turns it off.
		if (items.size() < pageSize) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		for (NotificationInfo item : items) {
			// Inserting each item at index 0 reverses the page's order and puts it above what is
			// already shown. For example, items [a, b, c] become [c, b, a, ...].
			messages.add(0, item);
		}
		// This checks the whole list, not just the new page, so messages from earlier pages that
		// still lack details are requested again.
		requestNotificationCounts(messages);
		adapter.notifyDataSetChanged();

		updateEmptyView();
	}
	
	private void updateEmptyView() {
		if (messages.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);
		}
	}

	private void confirmDelete(final int position) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.showDoubleButton("确认删除", "取消", "确认", new CustomDialog.DoubleButtonListener() {
			@Override
			public void onRightBtnListener() {
				// The id is read before the removal, because the removal shifts later positions
				// down.
				deletedIds.add(messages.get(position).getMessageId());
				messages.remove(position);
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
			
			@Override
			public void onLeftBtnListener() {
			}
		});
	}

	/**
	 * 内容或图片缺失的消息需要重新请求详情
	 */
	private void requestNotificationCounts(List<NotificationInfo> messages) {
		// Display type 1 needs content and type 2 needs a picture. Types 3 and 4 need both, so
		// either one missing triggers a request.
		for (NotificationInfo info : messages) {
			if (1 == info.getDisplayType()
					&& ObjectUtils.isEmpty(info.getContent())) {
				requestUnreadCount(info.getMessageId());
			} else if (2 == info.getDisplayType()
					&& ObjectUtils.isEmpty(info.getPicture())) {
				requestUnreadCount(info.getMessageId());
			} else if (3 == info.getDisplayType()
					|| 4 == info.getDisplayType()) {
				if (ObjectUtils.isEmpty(info.getContent())
						|| ObjectUtils.isEmpty(info.getPicture())) {
					requestUnreadCount(info.getMessageId());
				}
			}
		}
	}

	private void requestUnreadCount(String messageId) {
		JsonObject dataJson = new JsonObject();
		dataJson.putString("XXID", messageId);
		// Every detail request uses the same method name. onSuccess does not check the method name
		// and treats every reply as a detail result.
		WalletApi.invokeR1006_0001_32(activity, dataJson, new ActionResponseHandler(this, "doGetNotificationCount"));
	}

	@Override
	public void onRequestStart() {
		// The dialog is shown only on the first of several overlapping requests and dismissed when
		// the count returns to 0.
		if (loadingCount == 0) {
			showLoadingDialog();
		}
		loadingCount++;
	}

	@Override
	public void onRequestFinish() {
		loadingCount--;
		if (loadingCount == 0) {
			dismissLoadingDialog();
		}
	}

	@Override
	public void onSuccess(JsonObject result, String method) {
		// The reply is written to the database only. The in-memory messages list and the adapter
		// are not updated here.
		notificationDb.updateContent(result.getString("XXID"), result.getString("XXNR"), result.getString("XXTP_URL"));
	}

	@Override
	public void onFailure(JsonObject result, String method) {
	}

	@Override
	public void onResponse(String method) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending deletions are applied once, when the screen is destroyed.
		notificationDb.deleteMessages(app.constants.phoneNumber, deletedIds);
	}

	private NotificationListAdapter.OnItemActionListener itemClickListener = new NotificationListAdapter.OnItemActionListener() {
		@Override
		public void onClick(View caller, int position) {
			// Row actions are told apart by the id of the view that was tapped.
			if (R.id.iv_delete == caller.getId()) {
				confirmDelete(position);
			} else if (R.id.rl_detail == caller.getId()) {
				FunctionJumper functionJumper = new FunctionJumper(NotificationListActivity.this);
				// The tapped message's short name and subtitle are passed to FunctionJumper to
				// find a destination.
				functionJumper.queryFunctionMapping(messages.get(position).getShortName(), messages.get(position).getSubtitle());
			}
		}
	};
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
			// The index is advanced before the query, so each pull loads the next older page.
			List<NotificationInfo> items = notificationDb.queryMessages(app.constants.phoneNumber, messageType, ++pageIndex, pageSize);
			appendMessages(items);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
		}
	};
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs
	 * handleMessage on that thread's looper.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
		}
	};

	public static void start(Activity context, int messageType) {
		Intent intent = new Intent(context, NotificationListActivity.class);
		intent.putExtra("mt", messageType);
		context.startActivity(intent);
	}
	
}
