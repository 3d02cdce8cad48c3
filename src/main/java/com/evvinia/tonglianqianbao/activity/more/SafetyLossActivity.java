/*
 * Account loss report. A tap on the single row asks for confirmation, then sends a lock request
 * with status "03" for the current user. On success a one-button dialog appears, and only its OK
 * tap signs the user out: the push alias and tags are removed, the cached login data and the saved
 * password are cleared, and the task restarts at HomeActivity.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class SafetyLossActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	private AipApplication app;
	private RelativeLayout lossRLayout = null;

	@Override
	public void initContentView() {
		// 设置Activity视图
		this.setContentViewWithTitlebar(R.layout.activity_safety_loss, 3);
	}

	@Override
	public void setUpViews() {
		// 设置标题
		this.getTitlebarView().setTitle(R.string.safety_loss_title);
		app = (AipApplication)getApplication();
		//挂失解挂
		lossRLayout = this.findViewById(R.id.safety_loss_001);
		// 设置监听
		lossRLayout.setOnClickListener(this);
	}

	/**
	 * No id check is needed because lossRLayout is the only view given this listener.
	 */
	@Override
	public void onClick(View v) {
		CustomDialog cDialog = new CustomDialog(activity);
		// 弹出框
		cDialog.showDoubleButtonWithSubtitle("",getString(R.string.safety_loss_alert_label_01) , "取消", "确认",
				new CustomDialog.DoubleButtonListener() {

					@Override
					public void onLeftBtnListener() {

					}

					@Override
					public void onRightBtnListener() {
						// 锁定
						lockMember();
					}
				});
	}
	
	private void lockMember() {
		JsonObject json = new JsonObject();
		json.put("userId",app.constants.userId);
		json.put("status", "03");
		// 网络交易
		WalletApi.invokeR1008_1003_01(activity, json,new ActionResponseHandler(this, "lockMember"));
	}

	@Override
	public void onSuccess(JsonObject json, String action) {
		// 显示信息
		new CustomDialog(activity).showSingleButtonSimple("挂失成功", "确定", new CustomDialog.SingleButtonListener() {
			
			@Override
			public void onOkListener() {
				// 退出登录
			    //移除aliase和tags
			    JPushInterface.deleteAlias(getApplicationContext(), 0);
			    JPushInterface.cleanTags(getApplicationContext(), 1);
			    // 清除的登录的信息
			    app.constants.clearLoginInfo();
			    // 清除密码
				CommonUtils.setPrefString(activity, "password", "");
			    //跳转至首页
			    Intent intent = new Intent();
	            intent.setClass(activity, HomeActivity.class);
	            // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
	            // Back cannot return to screens from the signed-out session.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(intent);
			}
		});
	}

	@Override
	public void onFailure(JsonObject json, String action) {
		// 提示错误信息
		CustomDialog.showMessage(activity,json.getString("message"));
	}

	@Override
	public void onResponse(String errorMsg) {
		// 显示超时消息
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onRequestStart() {
		this.showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}
}
