/*
 * Shows one saved invoice company, read from the intent extra "companyInfo", builds a QR code from
 * its fields on the device, and offers share, modify, correct and delete actions in a bottom
 * popup. setUpViews binds the views, fills them from the KpCompanyVo, starts QR generation through
 * sendCompanyInfo and builds the popup. The popup's buttons use the same onClick as the title
 * buttons. Server results come back through the ApiCallback methods, which tell requests apart by
 * their tag string. The companyVo field is set in setUpViews and read by later handlers, so they
 * depend on setUpViews having run first.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.common.MessageSender;
import com.evvinia.tonglianqianbao.common.MessageSender.QRCodeCallback;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.ui.CustomDialog.DoubleButtonListener;
import com.evvinia.tonglianqianbao.util.BarcodeBitmapUtils;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MyKpCompanyDetailActivity extends BaseActivity implements
		OnClickListener, QRCodeCallback, ApiCallback {
	private static final String TAG = MyKpCompanyDetailActivity.class
			.getSimpleName();

	private AipApplication app;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_my_kp_company_detail);
	}

	@Override
	public void setUpViews() {
		// The findViewById calls below only find views once the layout from initContentView has been set.
		app = (AipApplication) getApplication();
		// Below KitKat (API 19) the v_title view is hidden; on 19 and above it keeps its layout
		// visibility.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.v_title).setVisibility(View.GONE);
		}
		llSpecialTypeInfo= findViewById(R.id.ll_special_type_info);
		btnLeft = ((Button) findViewById(R.id.btn_left));
		btnLeft.setOnClickListener(this);
		btnRight = ((Button) findViewById(R.id.btn_right));
		btnRight.setOnClickListener(this);

		tvTitle = findViewById(R.id.tv_title_name);
		tvTitle.setText("\u67e5\u770b\u53d1\u7968\u4fe1\u606f");
		
		// This edits the params object the button already holds, so the button sizes to its text;
		// the setText call that follows requests a new layout.
		RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams) btnRight.getLayoutParams();
		rl.width=LayoutParams.WRAP_CONTENT;
		btnRight.setText("\u66f4\u591a");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		tvCompanyName= findViewById(R.id.tv_company_name);
		tvCompoName= findViewById(R.id.tv_compo_name);
		tvTaxNum= findViewById(R.id.tv_tax_num);
		tvPhoneNum= findViewById(R.id.tv_phone_num);
		tvCompAddr= findViewById(R.id.tv_comp_addr);
		tvBankName= findViewById(R.id.tv_bank_name);
		tvBankNum= findViewById(R.id.tv_bank_num);

		ivCompanyLogo= findViewById(R.id.iv_company_logo);
		ivCertified= findViewById(R.id.iv_certified);
		ivCompanyQrcode= findViewById(R.id.iv_company_qrcode);
		ivShadowHint= findViewById(R.id.iv_shadow_hint);
		// the shadow hint is shown only once per user
		boolean isExist=CommonUtils.getPrefBoolean(application, app.constants.userId+"_hideShadow");
		if(!isExist){
			ivShadowHint.setVisibility(View.VISIBLE);
			CommonUtils.setPrefBoolean(application, app.constants.userId+"_hideShadow", true);
			ivShadowHint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ivShadowHint.setVisibility(View.GONE);
				}
			});
		}

		if(getIntent()==null){
			this.showShortToast("\u8bf7\u6c42\u6570\u636e\u4e3a\u7a7a");
			finish();
			
		}
		// The cast needs a KpCompanyVo stored under "companyInfo"; companyVo is read by every
		// later step in this class.
		companyVo=(KpCompanyVo) getIntent().getExtras().getSerializable("companyInfo");
		// Only the ll_special_type_info block is hidden when the bank account number is empty; all
		// the text views below are still filled.
		if(ObjectUtils.isEmpty(companyVo.getCompBankNo())){
			llSpecialTypeInfo.setVisibility(View.GONE);
		}
		tvCompanyName.setText(companyVo.getCompName());
		tvCompoName.setText(companyVo.getCompName());
		tvTaxNum.setText(CardNumberFormatter.formatWithSpaces(companyVo.getTaxNum()));
		tvPhoneNum.setText(companyVo.getCompTel());
		tvCompAddr.setText(companyVo.getCompAddr());
		tvBankName.setText(companyVo.getCompBank());
		tvBankNum.setText(CardNumberFormatter.formatWithSpaces(companyVo.getCompBankNo()));

		// The prefix depends on isFromCache: the native path when cached, else the remote path,
		// with the logo image name appended; e.g. "/cache/" + "logo.png" gives "/cache/logo.png".
		String logoUrl=(companyVo.isFromCache()?companyVo.getNativePath():companyVo.getZhexiangPath())+companyVo.getLogoImage();
		Logger.log(TAG, "logo\u56fe\u7247\u52a0\u8f7d\u5730\u5740--->"+logoUrl);
		ImageLoader.getInstance().displayImage(logoUrl, ivCompanyLogo, imageOptions);
		// status 1 marks a certified company
		if (companyVo.getCompStatus() == 1) {
			ivCertified.setVisibility(View.VISIBLE);
		}else{
			ivCertified.setVisibility(View.GONE);
		}
		
		// QR generation runs asynchronously; its bitmap arrives later in onQrCodeGenerated and
		// fills ivCompanyQrcode.
		sendCompanyInfo(); 
		initPopupWindow();

	}

	// builds the invoice info text that is turned into the company's QR code
	private void sendCompanyInfo() {
		// Payload: "11" + name, then "2" + tax number, "3" + address and phone, "4" + bank and
		// account, then "EVVINIA_". Each part ends with the same separator character.
		// StringBuilder writes a null field as the text "null".
		StringBuilder sb = new StringBuilder();
		// Example: name "A", tax "T", address "Ad", phone "P", bank "B", account "N" give "11A",
		// sep, "2T", sep, "3Ad P", sep, "4B N", sep, "EVVINIA_", sep.
		sb.append("11").append(companyVo.getCompName()).append("\u21922")
		.append(companyVo.getTaxNum()).append("\u21923")
		.append(companyVo.getCompAddr()).append(" ").append(companyVo.getCompTel()).append("\u21924")
		.append(companyVo.getCompBank()).append(" ").append(companyVo.getCompBankNo()).append("\u2192")
		.append("EVVINIA_").append("\u2192");

		sendText(sb.toString());
	}

	private void sendText(String text) {
		// A new sender is made per call. This activity is the callback, so the result reaches
		// onQrCodeGenerated or onFailure().
		MessageSender sender = new MessageSender(this);
		sender.setQrCodeCallback(this);
		sender.generateQrCode(text, this);
	}

	private void initPopupWindow() {
		// The popup gets a background drawable together with outside-touchable and focusable, so a
		// touch outside it or the back key dismisses it.
		ColorDrawable cd = new ColorDrawable(0x66000000);
		popupView = LayoutInflater.from(activity).inflate(
				R.layout.item_modify_share_popwindows, null);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setFocusable(true);
		popupWindow.update();
		// A tap on the popup's parent area reaches the R.id.parent case in onClick, which
		// dismisses the popup.
		popupView.findViewById(R.id.parent).setOnClickListener(this);

		((Button) popupView.findViewById(R.id.item_btn_share))
				.setOnClickListener(this);
		((Button) popupView.findViewById(R.id.item_btn_modify))
				.setOnClickListener(this);
		((Button) popupView.findViewById(R.id.item_btn_delete))
				.setOnClickListener(this);
		((Button) popupView.findViewById(R.id.item_btn_correct))
				.setOnClickListener(this);
	}

	/**
	 * Sends uuid and compId under the tag "doGetKPQrcode"; onFailure treats error "c1004" for that
	 * tag as a QR image URL. An empty uuid shows a dialog and sends nothing.
	 */
	private void requestQrcode() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", app.constants.uuid);
		if(ObjectUtils.isEmpty(app.constants.uuid)){
			CustomDialog.showMessage(activity, "uuid\u4e3a\u7a7a,\u8bf7\u91cd\u65b0\u767b\u5f55");
		}else{
			params.put("compId", companyVo.getCompId());
			ServiceGateway.shareMyCompQr(activity, params,
					new SoaResponseHandler(this, "doGetKPQrcode"));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		case R.id.btn_right:
			// Certified companies get the correct button in place of modify; companyVo is not
			// reassigned after setUpViews, so the swap stays in place on later opens.
			if (companyVo.getCompStatus() == 1) {
				((Button) popupView.findViewById(R.id.item_btn_modify))
				.setVisibility(View.GONE);
				((Button) popupView.findViewById(R.id.item_btn_correct))
				.setVisibility(View.VISIBLE);
			}
			popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.item_btn_correct:
			// This screen is closed after the next one starts, so going back from it does not
			// return here.
			CorrectCertifiedCompanyActivity.start(activity, companyVo);
			finish();
			break;
		case R.id.item_btn_share:
			shareHelper = new ShareHelper(this);
			// Example: base URL ".../" with uuid "u1" and compId 7 gives ".../u1/7".
			String shareUrl=AppConstants.invoiceShareUrl+app.constants.uuid+"/"+companyVo.getCompId();
			shareHelper.setContentWithImageRes(companyVo.getCompName(), "\u60a8\u6536\u5230\u4e86\u597d\u53cb\u5206\u4eab\u7684\u516c\u53f8\u62ac\u5934\uff0c\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801\u4e00\u952e\u6dfb\u52a0\uff0c\u7ed3\u8d26\u65f6\u5373\u53ef\u514d\u8d39\u4f53\u9a8c\u6025\u901f\u5f00\u7968\u3002", shareUrl, R.drawable.huilife_icon_skfp);
			shareHelper.showWeixinShareBoard();
			break;
		case R.id.item_btn_modify:
			AddKpCompanyActivity.launch(activity,companyVo,2);
			finish();
			break;
		// delete asks for confirmation, then the popup is dismissed as well
		case R.id.item_btn_delete:
			confirmDelete();
		case R.id.parent:
			popupWindow.dismiss();
		default:
			break;
		}
	}

	protected void confirmDelete(){
		// Only the right button sends a request; it deletes by uuid and compId under the tag
		// "deleteMyBindCompany", which onSuccess checks.
		new CustomDialog(activity).showDoubleButtonWithTitles("", "", "\u60a8\u786e\u5b9a\u8981\u5220\u9664\u8be5\u516c\u53f8\u5417\uff1f", "\u53d6\u6d88", "\u786e\u5b9a", new DoubleButtonListener() {
			@Override
			public void onRightBtnListener() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uuid", app.constants.uuid);
				params.put("compId", companyVo.getCompId());
				ServiceGateway.delMatchedComp(activity, params,new SoaResponseHandler(MyKpCompanyDetailActivity.this,"deleteMyBindCompany"));
			}

			@Override
			public void onLeftBtnListener() {
			}
		});
	}

	@Override
	public void onRequestStart() {
		this.showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response,String JsonTag) {
		// Success for any other tag does nothing here.
		if("deleteMyBindCompany".equals(JsonTag)){
			this.startActivity3(MyKpCompanyActivity.class, true);
		}
	}

	@Override
	public void onFailure(JsonObject response,String JsonTag) {
		// The "c1004" code for the QR request is handled as a result, not an error: its message
		// holds the image URL. Every other failure shows its message in a dialog.
		String errorCode = response.getString("errorCode");
		if (errorCode.equals("c1004") && "doGetKPQrcode".equals(JsonTag)) {
			String qrcodePath = response.getString("message");
			Logger.log(TAG, "\u4e8c\u7ef4\u7801\u56fe\u7247\u52a0\u8f7d\u5730\u5740--->"+qrcodePath);
			if(!ObjectUtils.isEmpty(qrcodePath)){
				ImageLoader.getInstance().displayImage(qrcodePath, ivCompanyQrcode,imageOptions);
			}
		} else {
			CustomDialog.showMessage(activity, response.getString("message"));
		}
	}

	@Override
	public void onResponse(String response) {
		this.showShortToast(R.string.cancel);  
	}

	@Override
	public void onQrCodeGenerated(Bitmap qrBitmap) {
		// A null bitmap leaves the QR view unchanged; otherwise the qr_launcher drawable is turned
		// into a bitmap and overlaid on the code before display.
		if (qrBitmap != null) {
			Bitmap logoBitmap = BarcodeBitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.qr_launcher));
			qrBitmap = BarcodeBitmapUtils.overlayLogo(qrBitmap, logoBitmap);
			ivCompanyQrcode.setImageBitmap(qrBitmap);
		}
	}

	/**
	 * The QR callback's failure does nothing, so the QR view keeps its current content.
	 */
	@Override
	public void onFailure() {

	}

	
	
	private TextView tvCompanyName;
	private TextView tvCompoName;
	private TextView tvTaxNum;
	private TextView tvPhoneNum;
	private TextView tvCompAddr;
	private TextView tvBankName;
	private LinearLayout llSpecialTypeInfo;
	private TextView tvBankNum;

	private ImageView ivCompanyLogo;
	private ImageView ivCertified;
	private ImageView ivCompanyQrcode;
	private ImageView ivShadowHint;
	

	Button btnLeft;
	Button btnRight;
	TextView tvTitle;

	/**
	 * Created once in initPopupWindow; onClick finds the popup's buttons through popupView each
	 * time.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private ShareHelper shareHelper;
	private KpCompanyVo companyVo;
	
	/**
	 * Used for both the logo and the server QR image: the default logo shows while loading and on
	 * failure, and RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.invoice_storelist_mrlogo)
	.showImageOnFail(R.drawable.invoice_storelist_mrlogo)
	.cacheInMemory(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true).build();
}
