/*
 * Shows one merchant's address, opening time, phone and wifi, all taken from a serialised
 * MerchantInfoVo in the Intent, and turns taps into actions. setUpViews fills the views and
 * attaches this activity as click listener only to the parts that have data. onClick then opens
 * the map screen, opens the phone dialer, or copies the wifi password and offers the system wifi
 * settings.
 */
package com.evvinia.tonglianqianbao.activity.merchant;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantInfoVo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * 商户详情
 */
public class MerchantDetailActivity extends BaseActivity implements View.OnClickListener{
	private MerchantInfoVo merchantInfo;
	private RelativeLayout addressLayout,wifiLayout;
	private TextView addressView, workTimeView, wifiNameView;
	private ImageView phoneIcon;
	private View verticalLine,wifiLine;
	private Button btnCopyPwd;
	@Override
	public void initContentView() {
		this.setContentViewWithTitlebar(R.layout.activity_merchant_detail, 3);
	}

	//初始化数据以及控件
	@Override
	public void setUpViews() {
		// Without an Intent the screen shows a toast and finishes, and merchantInfo is never read
		// on this path.
		if (getIntent() == null){
			showShortToast("intent数据为空");
			finish();
		}else{
			// Every later step and onClick read this object, so the caller must have put it under
			// the key merchantInfo.
			merchantInfo = (MerchantInfoVo) getIntent().getSerializableExtra("merchantInfo");
			getTitlebarView().getTextView().setTextSize(16);
			getTitlebarView().setTitle(merchantInfo.getName() == null ? ""
								 							   : merchantInfo.getName());
			//地址布局
			addressLayout = findViewById(R.id.rl_mer_address);
			//地址View
			addressView = findViewById(R.id.tv_address);
			//工作时间View
			workTimeView = findViewById(R.id.tv_work_time);
			//Wifi名称
			wifiNameView = findViewById(R.id.tv_wifi_name);
			//拨打电话的icon
			phoneIcon = findViewById(R.id.iv_phone);
			//工作时间与拨打电话之间的竖线
			verticalLine = findViewById(R.id.v_vertical_line_one);
			//复制密码按钮
			btnCopyPwd = findViewById(R.id.btn_copy_pwd);
			//wifi布局
			wifiLayout = findViewById(R.id.rl_wifi);
			//wifi下的线
			wifiLine = findViewById(R.id.v_wifi_line);
			//地址信息填充
			addressView.setText(ObjectUtils.isEmpty(merchantInfo.getAddress()) ? ""
																		 : merchantInfo.getAddress());
			//上班时间信息填充
			workTimeView.setText("营业时间 " + merchantInfo.getWorkTimeStart());
			// The icon gets a click listener only when a number exists, so the iv_phone case in
			// onClick never runs with an empty phone.
			if (ObjectUtils.isEmpty(merchantInfo.getPhone())){
				//电话为空则不显示电话icon
				phoneIcon.setVisibility(View.GONE);
				verticalLine.setVisibility(View.GONE);
			}else{
				//显示电话icon
				phoneIcon.setVisibility(View.VISIBLE);
				verticalLine.setVisibility(View.VISIBLE);
				phoneIcon.setOnClickListener(this);
			}
			// With no wifi name, the whole wifi block and its divider are hidden and the copy
			// button gets no listener.
			if (ObjectUtils.isEmpty(merchantInfo.getWifiName())){
				wifiLayout.setVisibility(View.GONE);
				wifiLine.setVisibility(View.GONE);
			}else{
				//wifi名称信息填充
				String text = "本店WIFI：" +merchantInfo.getWifiName();
				wifiNameView.setText(ObjectUtils.isEmpty(merchantInfo.getWifiName()) ? "本店WIFI：samplewifi1234"
																			   : text);
				//复制密码按钮
				btnCopyPwd.setOnClickListener(this);
			}
			//地址布局的点击
			addressLayout.setOnClickListener(this);
		 }
	 }

	 @SuppressLint("NewApi")
	 @Override
	 public void onClick(View v) {
		 switch (v.getId()){
			 case R.id.rl_mer_address://点击地址打开地图
				 // Zero or negative coordinates open nothing, so BaiduMapActivity only ever
				 // receives positive values from this screen.
				 if ((merchantInfo.getLongitude() <= 0)||
					 merchantInfo.getLatitude() <= 0){
					 break;
				 }else{
					 BaiduMapActivity.start(activity,merchantInfo.getLongitude(),
													 merchantInfo.getLatitude(),merchantInfo
																				.getName()==null?""
																								 :merchantInfo
																								  .getName());
				 }
				 break;
			 case R.id.iv_phone://拨打电话
				 Intent intent=new Intent();
				 intent.setAction(Intent.ACTION_DIAL);
				 // ACTION_DIAL only opens the dialer with the number filled in; the user still
				 // places the call, so no call permission is involved.
				 intent.setData(Uri.parse("tel:"+merchantInfo.getPhone()));
				 startActivity(intent);
				 break;
			 case R.id.btn_copy_pwd:
				 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.
																				 CLIPBOARD_SERVICE);
				 // The password is on the clipboard, labelled wifiPwd, before the dialog appears.
				 // The left button's handler does nothing, and the right one opens the system wifi
				 // settings so the user can paste the password there.
				 cmb.setPrimaryClip(ClipData.newPlainText("wifiPwd", merchantInfo
																		 .getWifiPwd()));
				 new CustomDialog(activity).showDoubleButtonWithTitles("","", "已复制WIFI密码\n请选择商户WIFI并粘贴密码",
											   "取消","WIFI设置",
											   new CustomDialog.DoubleButtonListener() {
												   @Override
												   public void onLeftBtnListener() {

												   }

												   @Override
												   public void onRightBtnListener() {
													   startActivity(new Intent(Settings.
																						ACTION_WIFI_SETTINGS));
												   }
											   });
				 break;
		 }
	 }
}
