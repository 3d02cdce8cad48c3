/*
 * Hosts the app's four main tabs as fragments. During setup it also starts the app-config and
 * start-page-image requests, location tracking, push registration and a screen-state receiver. The
 * tab bar calls canCheck, which either sends a user without a session to login for tab 3 or swaps
 * fragments by hide/show, so each fragment is added once and kept. WalletApi replies return to
 * onSuccess by method tag: the version reply may show an update dialog, after which
 * openPendingPage consumes a userId or token waiting on the application. Location results report
 * the login address and derive city push tags, which, like the alias, reach JPush through
 * messageHandler, whose callbacks re-queue after 60 s on timeout.
 */
package com.evvinia.tonglianqianbao.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.MyCouponsListActivity;
import com.evvinia.tonglianqianbao.activity.account.QRmerchantActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.ScreenBroadcast;
import com.evvinia.tonglianqianbao.activity.trans.TransToAccountActivity;
import com.evvinia.tonglianqianbao.adapter.bean.AppUpdateInfo;
import com.evvinia.tonglianqianbao.adapter.bean.LabeledValue;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.UserInfo2;
import com.evvinia.tonglianqianbao.customview.TabbarView;
import com.evvinia.tonglianqianbao.fragment.AccountCloudFragment;
import com.evvinia.tonglianqianbao.fragment.FinanceFragment;
import com.evvinia.tonglianqianbao.fragment.HuiLifeFragment;
import com.evvinia.tonglianqianbao.fragment.QualityGoodsFragment;
import com.evvinia.tonglianqianbao.fragment.Refreshable;
import com.evvinia.tonglianqianbao.location.LocationHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.push.PushHelper;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.VersionNameUtil;
import com.baidu.location.BDLocation;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements
		TabbarView.OnTabCheckListener, ApiCallback,
		LocationHelper.LocationCallback {
	private static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * What codes handled by messageHandler for the alias and tag updates.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private static final int MSG_RESERVED = 2000;
	private TabbarView tabbarView;
	private AipApplication app;
	ScreenBroadcast screenBroadcast;
	private CustomDialog updateDialog;
	/**
	 * Indexed by tab position 0 to 3; the same instances live as long as the activity, so
	 * switchFragment can hide and show them rather than recreate them.
	 */
	private Fragment[] fragments = { new HuiLifeFragment(),
			new QualityGoodsFragment(), new FinanceFragment(),
			new AccountCloudFragment() };

	/**
	 * Index of the tab now shown; switchFragment hides this fragment before showing the new one,
	 * so it must always name a fragment that has already been added.
	 */
	private int currentPage;
	private LocationHelper locationHelper = null;
	/**
	 * Set together by applyCityTags from the first matching region entry; doQueryUserTags adds
	 * them to the tag set only when both are non-null.
	 */
	private String cityAlias = null;
	private String cityTag = null;
	/**
	 * Insertion-ordered tags sent to JPush; this same instance is the object of each MSG_SET_TAGS
	 * message, so later changes to it are seen by messages still queued.
	 */
	private Set<String> userTags = new LinkedHashSet<String>();

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		tabbarView = findViewById(R.id.tabbar_view);
		tabbarView.setOnCheckedChangeListener(this);
		// The launch intent's toPage picks the first tab, e.g. start(context, 2) opens
		// FinanceFragment; out-of-range values fall back to 0 in showPage.
		int toPage = 0;
		if (getIntent() != null)
			toPage = getIntent().getIntExtra("toPage", 0);
		showPage(toPage);

		// 请求app配置信息
		if (app.loginInfo == null) {
			showLoadingDialog();
			requestAppConfig("getAppVersion");
		} else {
			showVersionUpdate(app.loginInfo);
		}

		initLocation();
		initPush();
		screenBroadcast = new ScreenBroadcast();
		// The receiver registered here is unregistered in onDestroy.
		registerReceiver(screenBroadcast, createScreenFilter());
		requestOpenLogo();
	}

	@Override
	public boolean canCheck(int position) {
		boolean canCheck = true;
		// Tab 3 needs a session: with an empty sessionId the login screen opens and false is
		// returned for that tab. Every other case switches at once and returns true.
		if (ObjectUtils.isEmpty(app.constants.sessionId)
				&& 3 == position) {
			LoginActivity.start(activity, HomeActivity.class.getSimpleName());
			canCheck = false;
		} else {
			switchFragment(position);
		}
		return canCheck;
	}

	private void showPage(int pageNo) {
		// Clamps to the valid range, so -1 or 4 becomes 0.
		if (pageNo < 0 || pageNo > fragments.length - 1) {
			pageNo = 0;
		}
		tabbarView.setCheckedItem(pageNo);
		currentPage = pageNo;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only the first tab is added here, with add rather than replace so later switches can
		// hide it; the other tabs are added lazily by switchFragment.
		transaction.add(R.id.fl_content, fragments[pageNo]);
		transaction.commit();
	}

	private void switchFragment(int currentId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// The manager's list tells whether the target was added yet; adding the same instance a
		// second time would make the fragment manager throw.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments == null
				|| !fragments.contains(this.fragments[currentId])) {
			transaction.add(R.id.fl_content, this.fragments[currentId]);
		}
		// Hides the previous tab through currentPage, which is why currentPage is updated only
		// after the commit; picking the current tab hides and then shows the same fragment.
		transaction.hide(this.fragments[currentPage]);
		transaction.show(this.fragments[currentId]);
		// commitNow runs the transaction synchronously, so the fragment is attached before refresh
		// is called below.
		transaction.commitNow();

		currentPage = currentId;
		refreshTabBadges();
		// Fragments that implement Refreshable get the tab index on every switch.
		if (this.fragments[currentId] instanceof Refreshable) {
			((Refreshable) this.fragments[currentId]).refresh(currentId);
		}
	}

	private long lastBackPressTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Double press to exit: a press more than 2000 ms after the last one only records the
			// time and shows a hint, while one within 2000 ms finishes and exits the app. Presses
			// at t=0 and t=1500 exit; at t=0 and t=2500 the second just shows the hint again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
				showLongToast(R.string.exit_app_hint);
			} else {
				finish();
				((AipApplication) getApplication()).exitApp();
			}
		} else {
			// Other keys and held-back repeats go to the default handling; the back branches above
			// consume the event by returning true.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 清理卡片信息
		CommonUtils.setPrefString(activity,
				app.constants.phoneNumber + "", "");
		CommonUtils.setPrefString(activity, app.constants.userId
				+ "_kp_username", "");
		CommonUtils.setPrefString(activity, app.constants.userId
				+ "_kp_revMakeTime", "");
		CommonUtils.setPrefString(activity, app.constants.userId
				+ "_kp_userRemark", "");
		CommonUtils.setPrefString(activity, app.constants.phoneNumber
				+ "", "");
		CommonUtils.setPrefString(activity, app.constants.userId
				+ "_kpMerchantId", "");
		CommonUtils.setPrefString(activity, app.constants.userId
				+ "_kpMerchantName", "");
		CommonUtils.setPrefBoolean(activity, app.constants.userId
				+ "_kpCompVo_fromCache", false);
		CommonUtils.setPrefString(activity, app.constants.phoneNumber
				+ "", "");
		refreshTabBadges();
	}

	@Override
	protected void onDestroy() {
		// Stops location only if onLocation or onFailure has not already done so; both null the
		// helper after stopping it.
		if (locationHelper != null) {
			locationHelper.stop();
			locationHelper = null;
		}
		if (screenBroadcast != null) {
			// 注销动态广播
			Logger.debug(TAG, "");
			unregisterReceiver(screenBroadcast);
		}
		super.onDestroy();
	}

	private void refreshTabBadges() {
		// Tab 0 gets a badge when the cached transfer notification array for the last login name
		// is non-empty, and tab 3 when the cached coupon flag is true. Runs on resume and after
		// every tab switch.
		JsonArray notifiTransMoneyKeys = CacheUtils
				.getJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName);
		// 转账通知
		if (notifiTransMoneyKeys != null && notifiTransMoneyKeys.length() > 0) {
			tabbarView.showSign(0);
		} else {
			tabbarView.hideSign(0);
		}
		// 卡券提示
		boolean needNotifiCoupon = CacheUtils.getBoolean(
				"notifiCouponMsgKey", false);
		if (needNotifiCoupon) {
			tabbarView.showSign(3);
		} else {
			tabbarView.hideSign(3);
		}
	}

	private void showVersionUpdate(final AppUpdateInfo updateInfo) {
		// With an update, the dialog's buttons decide what happens next; with none, the pending
		// page opens at once if a userId or token is waiting on the application.
		if (updateInfo != null && updateInfo.isHasUpdate()) {
			CustomDialog.DoubleButtonListener listener = createUpdateListener(updateInfo);
			updateDialog = new CustomDialog(this);
			updateDialog.showVersionDialog("", updateInfo.getVersion() + "",
					updateInfo.getDescription(), updateInfo.getUpdateFlag() ? "" : "", "", listener);
		} else { // 无更新
			if (!ObjectUtils.isEmpty(app.userId) || !ObjectUtils.isEmpty(app.token)) {
				openPendingPage();
			}
		}
	}

	private CustomDialog.DoubleButtonListener createUpdateListener(
			final AppUpdateInfo updateInfo) {
		return new CustomDialog.DoubleButtonListener() {

			@Override
			public void onLeftBtnListener() {
				// 如果强制更新直接关闭当前页面
				if (updateInfo.getUpdateFlag()) {
					finish();
				} else {
					if (!ObjectUtils.isEmpty(app.userId)
							|| !ObjectUtils.isEmpty(app.token)) {
						openPendingPage();
					}
				}
			}

			@Override
			public void onRightBtnListener() {
				String url = updateInfo.getUrl();
				// A URL not containing "http" only shows a toast, and neither the browser nor the
				// pending page opens.
				if (!url.contains("http")) {
					showToast("下载地址异常，不能正常下载");
				} else {
					Uri uri = Uri.parse(updateInfo.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

					// 如果强制更新直接关闭当前页面
					if (updateInfo.getUpdateFlag()) {
						finish();
					} else {
						if (!ObjectUtils.isEmpty(app.userId)
								|| !ObjectUtils.isEmpty(app.token)) {
							openPendingPage();
						}
					}
				}

			}

		};
	}

	private void showCouponPopup() {
		View parent = LayoutInflater.from(activity).inflate(
				R.layout.popu_home_coupon, null);
		// Full-screen popup centred over the tab bar; the close icon dismisses it, and the coupon
		// list button dismisses it and then opens the coupon list.
		final PopupWindow popupWindow = new PopupWindow(parent,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		parent.findViewById(R.id.iv_close_popu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		parent.findViewById(R.id.btn_coupon_list).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null)
							popupWindow.dismiss();
						MyCouponsListActivity.start(activity);
					}
				});
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.anim_home_coupon);
		// The linear interpolator keeps the hint image's animation at an even speed.
		animation.setInterpolator(new LinearInterpolator());
		parent.findViewById(R.id.iv_hint_info).startAnimation(animation);

		popupWindow.setOutsideTouchable(true);
		// Not focusable, so key events such as back still reach the activity while the popup is
		// up.
		popupWindow.setFocusable(false);
		popupWindow.update();
		popupWindow.showAtLocation(tabbarView, Gravity.CENTER, 0, 0);
	}

	private void initLocation() {
		// The helper reports back through onLocation or onFailure on this activity.
		locationHelper = LocationHelper.getInstance(this);
		locationHelper.setCallback(this);
		locationHelper.initClient();
		locationHelper.start();
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onSuccess(JsonObject result, String method) {
		// Replies are routed by the tag given to each ActionResponseHandler; setLoginAddress
		// replies match no branch and are ignored here.
		if ("getAppVersion".equals(method)) {
			showVersionUpdate(new AppUpdateInfo(result));
		} else if ("getOpenLogo".equals(method)) {
			// optString stores an empty string when the reply has no openLogoURL.
			CacheUtils.putString("startPageImageUrl", result.optString(
					"openLogoURL", ""));
		} else if ("doQueryUserTags".equals(method)) {
			// 查询用户已有标签
			JsonArray userTagJArray = result
					.getJsonArray("");
			// The set is rebuilt from the server list; one invalid tag aborts the update with
			// nothing sent and leaves the set partly filled.
			userTags.clear();
			if (userTagJArray != null) {
				for (int i = 0; i < userTagJArray.length(); i++) {
					JsonObject tagJObj = userTagJArray.getJsonObject(i);
					String tagStr = tagJObj.getString("");
					if (!PushHelper.isValidTag(tagStr)) {
						Logger.debug(TAG, getResources().getString(R.string.error_tag_gs_empty));
						return;
					}
					userTags.add(tagStr);
				}
			}

			// City tags are added here only if location has already resolved; if it resolves
			// later, applyCityTags adds and sends them itself.
			if (cityAlias != null && cityTag != null) {
				userTags.add(cityAlias);
				userTags.add(cityTag);
			}

			// 开始异步更新当前用户标签
			messageHandler.sendMessage(messageHandler.obtainMessage(
					MSG_SET_TAGS, userTags));
		}

	}

	@Override
	public void onFailure(JsonObject error, String method) {
	}

	@Override
	public void onResponse(String method) {
	}

	@Override
	public void onRequestFinish() {
		// Runs after every request this activity makes; clearing the bank-user flag first makes
		// the coupon popup appear once. The dismiss pairs with showLoadingDialog in setUpViews.
		if (app.constants.bankUserFlag) {
			app.constants.bankUserFlag = false;
			showCouponPopup();
		}
		dismissLoadingDialog();
	}

	private void openPendingPage() {
		// userId takes precedence over token, and each is cleared once used so the page opens only
		// once; reservedFlag is set on both paths.
		if (!ObjectUtils.isEmpty(app.userId)) {
			app.constants.reservedFlag = true;
			QRmerchantActivity.start(activity, app.userId, app.userName, "");
			app.userId = "";
			app.userName = "";
		} else if (!ObjectUtils.isEmpty(app.token)) {
			app.constants.reservedFlag = true;
			Bundle bundle = new Bundle();
			bundle.putString("uuid", app.token);
			startActivity4(TransToAccountActivity.class, bundle, false);
			app.token = "";
		}

	}

	@Override
	public void onLocation(BDLocation location) {
		// Results without a district are ignored and the helper keeps running; the first usable
		// result stops it, and the null check drops any later callbacks.
		if (locationHelper == null || location == null
				|| ObjectUtils.isEmpty(location.getDistrict()))
			return;

		locationHelper.stop();
		locationHelper = null;
		app.location = location;

		// The login address is reported only when a session exists.
		if (!ObjectUtils.isEmpty(app.constants.sessionId)) {
			reportLoginAddress(location);
		}

		applyCityTags(location.getCity());

		// Refreshes the first tab with the location only if that fragment has been added to the
		// manager.
		if (getSupportFragmentManager().getFragments() != null
				&& getSupportFragmentManager().getFragments().contains(fragments[0])
				&& fragments[0] instanceof Refreshable) {
			((Refreshable) fragments[0]).refresh(location);
		}
	}

	@Override
	public void onFailure() {
		// Location failure stops tracking with no retry, so no city tags are derived.
		locationHelper.stop();
		locationHelper = null;
	}

	/**
	 * 请求app配置信息
	 */
	private void requestAppConfig(String method) {
		JsonObject param = new JsonObject();
		param.put("version", VersionNameUtil.getVersionName(activity));
		param.put("platform", "Android");
		param.put("fullmobiletype", Build.MODEL);
		param.put("", DeviceInfo.getSystemInfo());
		int[] screenInfo = DeviceInfo.getScreenSize(activity);
		// Resolution is sent as first*second, e.g. 1080*1920, only when the screen size has
		// exactly two entries.
		if (screenInfo != null && screenInfo.length == 2) {
			param.put("resolution", screenInfo[0] + "*" + screenInfo[1]);
		}

		WalletApi.getAppVersion(activity, param, new ActionResponseHandler(this, method));
	}

	private void requestOpenLogo() {
		JsonObject param = new JsonObject();
		int[] screenParams = DeviceInfo.getScreenSize(activity);
		// Both screen dimensions are sent as strings.
		param.put("phoneWide", "" + screenParams[0]);
		param.put("phoneLength", "" + screenParams[1]);
		param.put("pictureType", "1");
		WalletApi.getOpenLogo(activity, param, new ActionResponseHandler(
				this, "getOpenLogo"));
	}

	/**
	 * 上报登录地址
	 */
	private void reportLoginAddress(BDLocation location) {
		if (location == null) {
			Logger.debug(TAG, "");
			return;
		}
		if (ObjectUtils.isEmpty(location.getDistrict())) {
			Logger.debug(TAG, "获取定位省份为空");
			return;
		}
		Logger.debug(TAG, location.getCity() + location.getDistrict());
		// City and district are joined with no separator, each only when non-empty; city "A" and
		// district "B" give "AB".
		String loginAddress = "";
		if (!ObjectUtils.isEmpty(location.getCity())) {
			loginAddress += location.getCity();
		}
		if (!ObjectUtils.isEmpty(location.getDistrict())) {
			loginAddress += location.getDistrict();
		}
		JsonObject param = new JsonObject();
		param.put("userId", app.constants.userId);
		param.put("loginAddress", loginAddress);
		WalletApi.setLoginAddress(activity, param, new ActionResponseHandler(this, "setLoginAddress"));
	}

	/**
	 * ==========================Push
	 */
	private void initPush() {
		// JPush is initialised before any alias or tag call; tags are queried only for a logged-in
		// user, and the alias is taken from the phone number.
		JPushInterface.init(getApplicationContext());
		initUserTags();
		setPushAlias();
		setPushNotification();
		setPushTimeRange();
	}

	private void applyCityTags(String currentCity) {
		// The first region whose label contains the city supplies cityTag (its value) and
		// cityAlias (its extra). Tags are sent only when neither is already in the set, so a
		// repeated city does not resend them.
		for (LabeledValue item : AppConstants.regionList) {
			if (item.getLabel().contains(currentCity)) {
				cityTag = item.getValue();
				cityAlias = item.getExtra();
				if (!userTags.contains(cityTag) && !userTags.contains(cityAlias)) {
					userTags.add(cityAlias);
					userTags.add(cityTag);
					// 开始异步更新当前用户标签
					messageHandler.sendMessage(messageHandler.obtainMessage(
							MSG_SET_TAGS, userTags));
				}
				break;
			}
		}
	}

	private void initUserTags() {
		boolean isLogin = !ObjectUtils.isEmpty(app.constants.sessionId);
		if (!isLogin)
			return;

		requestUserTags();
	}

	private void requestUserTags() {
		// 请求推送标签URL
		JsonObject param = new JsonObject();
		param.put("", app.constants.userId);
		WalletApi.invokeR1006_0004_38(activity, param, new ActionResponseHandler(this, "doQueryUserTags"));
	}

	private void setPushAlias() {
		// 设置当前推送账户alias， 必须是登录账户
		String alias = app.constants.phoneNumber.toString().trim();
		if (TextUtils.isEmpty(alias)) {
			Logger.info(TAG, getResources().getString(R.string.error_alias_empty));
			return;
		}
		if (!PushHelper.isValidTag(alias)) {
			Logger.info(TAG, getResources().getString(R.string.error_tag_gs_empty));
			return;
		}
		messageHandler
				.sendMessage(messageHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private void setPushNotification() {
		// Uses the custom notification layout's icon, title and text views, with the launcher icon
		// in both the status bar and the layout.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				self(), R.layout.customer_notitfication_layout, R.id.icon,
				R.id.title, R.id.text);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		Logger.debug(TAG, "Basic Builder - 2");
	}

	private void setPushTimeRange() {
		// Days 0 to 6 cover the whole week; pushes are allowed from hour 0 to 23, with a silent
		// period from 23:00 to 08:00.
		Set<Integer> days = new HashSet<Integer>();
		days.add(0);
		days.add(1);
		days.add(2);
		days.add(3);
		days.add(4);
		days.add(5);
		days.add(6);
		JPushInterface.setPushTime(getApplicationContext(), days, 0, 23);
		JPushInterface.setSilenceTime(getApplicationContext(), 23, 0, 8, 0);
	}

	// 注册开屏广播
	private IntentFilter createScreenFilter() {
		Logger.debug(TAG, "启动屏幕监听");
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addCategory(getPackageName());
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Listens for screen on, screen off and user-present broadcasts at the highest priority.
		intentFilter.setPriority(Integer.MAX_VALUE);
		return intentFilter;
	}

	private final TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// 0 means success; 6002 is a timeout, retried after 60 s (1000 * 60 ms) only when the
			// network is available; any other code is only logged.
			switch (code) {
			case 0:
				logs = "Set alias success";
				Logger.info(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias due to timeout. Try again after 60s.";
				Logger.info(TAG, logs);
				if (PushHelper.isNetworkAvailable(getApplicationContext())) {
					messageHandler.sendMessageDelayed(
							messageHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Logger.debug(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Logger.error(TAG, logs);
			}
		}

	};

	private final TagAliasCallback tagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "";
				Logger.debug(TAG, "Set tag success");
				break;
			case 6002:
				logs = "";
				Logger.debug(TAG,
						"Failed to set tags due to timeout. Try again after 60s.");
				// Retries with the same tag set that the callback received.
				if (PushHelper.isNetworkAvailable(getApplicationContext())) {
					messageHandler.sendMessageDelayed(
							messageHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Logger.debug(TAG, "No network");
				}
				break;
			default:
				logs = code + "";
				Logger.error(TAG, logs);
			}
			Logger.debug(TAG, logs);
		}
	};

	/**
	 * Created without a looper argument, so it runs on the creating thread; each message kind
	 * calls setAliasAndTags with null in place of the other argument.
	 */
	final Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_SET_ALIAS:
				Logger.verbose(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, aliasCallback);
				break;
			case MSG_SET_TAGS:
				Logger.verbose(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, tagsCallback);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * toPage is read in setUpViews to choose the first tab.
	 */
	public static void start(Context context, int toPage) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("toPage", toPage);
		context.startActivity(intent);
	}
}
