/*
 * Shows the outcome of a fixed-term purchase using values passed in by start. It displays the
 * amount converted from fen to yuan, the expected yield, the due date and the payment channel. The
 * share icon appears only when the product allows sharing; tapping it shares a product link that
 * carries the merchant, the organisation and the user token. The detail button opens the order
 * detail page and closes this screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.DJSProductDetailVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.ShareHelper;

/**
 * 定期理财:购买结果页面
 */
public class DJSPurchaseResultActivity extends BaseActivity implements View.OnClickListener {
	private static  final String TAG = DJSPurchaseResultActivity.class.getSimpleName();
	
	private String investAmount;//投资金额
	private String estimatedInvennue;//预期收益
	private String endDate;//到期时间
	private String payChannel;//渠道
	private String orderId;//订单号
	private ImageView shareImage;//分享
	private TextView investAmountText;
	private TextView estimatedInvennueText;
	private TextView endDateText;
	private TextView payChannelText;
	private Button checkDetailButton;//查看详情
	/**
	 * shbh and orgCode come from the SHBH and JGID extras and are used only to build the share
	 * link.
	 */
	private String shbh,orgCode;
	private DJSProductDetailVo product;
	private AipApplication app;
	@Override
	public void initContentView() {
		setContentLayout(R.layout.activity_djs_purchase_result, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("定期理财");
		app = (AipApplication) getApplication();
		// Without extras nothing is bound and no click listeners are attached, so the views keep
		// their layout defaults.
		if (getIntent().getExtras() != null) {
			investAmount = getIntent().getStringExtra("DDJE");//投资金额
			estimatedInvennue = getIntent().getStringExtra("YQSY");;//预期收益
			endDate = getIntent().getStringExtra("DQSJ");//到期时间
			payChannel = getIntent().getStringExtra("ZFFS");//渠道
			orderId = getIntent().getStringExtra("ZFDD");;//订单号
			shbh = getIntent().getStringExtra("SHBH");;
			orgCode = getIntent().getStringExtra("JGID");;
			shareImage = findViewById(R.id.iv_djs_share);
			product = (DJSProductDetailVo) getIntent().getSerializableExtra("PRODUCT");
			// Sharing is offered only when the product's isSFFX flag is true. The listener set
			// below stays on a GONE view, which cannot be tapped.
			if(!product.isSFFX()){
				shareImage.setVisibility(View.GONE);
			}
			shareImage = findViewById(R.id.iv_djs_share);
			shareImage.setOnClickListener(this);
			investAmountText = findViewById(R.id.tv_invest_amount);
			estimatedInvennueText = findViewById(R.id.tv_estimate_invennue);
			endDateText = findViewById(R.id.tv_end_date);
			payChannelText = findViewById(R.id.tv_pay_channel);
			checkDetailButton = findViewById(R.id.btn_check_detail);
			checkDetailButton.setOnClickListener(this);
			// investAmount is in fen and is converted to yuan. estimatedInvennue is shown as
			// received, with "元" appended.
			investAmountText.setText(MoneyFormat.fenToYuan(investAmount) + "元");
			estimatedInvennueText.setText(estimatedInvennue + "元");
			// endDate is converted from the compact date pattern to the display date pattern.
			endDateText.setText(DateTimeUtils.reformatDate(DateTimeUtils.COMPACT_DATE_PATTERN, 
					DateTimeUtils.DATE_PATTERN, endDate));
			payChannelText.setText(payChannel);
		} 
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_djs_share://分享
		 ShareHelper share = new ShareHelper(DJSPurchaseResultActivity.this);
		 // The link is djsProductDetailUrl with CPDM, CPLX, JGID, SHBH and the user token as
		 // recommendUuid appended as query parameters.
		 share.setContent("星河宝精选理财，邀请“壕”友，享分润", "多重保障，严选资产，安全防范，慧理财给您最贴心的理财服务", 
				 AppConstants.djsProductDetailUrl+"?CPDM="+product.getCPDM() + "&CPLX="+
						 product.getCPLX()+"&JGID="+orgCode+"&SHBH="+shbh+"&recommendUuid="+app.constants.token);
		 share.showShareBoardWithSms();
			break;
		case R.id.btn_check_detail://查看详情
			// Because this screen finishes after opening the detail page, going back from the
			// detail page skips it.
			DJSPurchaseResultDetailActivity.start(activity, orderId);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The arguments map in order to the extras DDJE, YQSY, DQSJ, ZFFS, ZFDD, SHBH, JGID and
	 * PRODUCT, which setUpViews reads back.
	 */
	public static void start(Activity a, String ddje, String yqsy, String dqsj, String zffs, String zfdd,String shbh,String jgid,DJSProductDetailVo dpvo) {
		 Intent i = new Intent(a, DJSPurchaseResultActivity.class);
		 i.putExtra("DDJE", ddje);
		 i.putExtra("YQSY", yqsy);
		 i.putExtra("DQSJ", dqsj);
		 i.putExtra("ZFFS", zffs);
		 i.putExtra("ZFDD", zfdd);
		 i.putExtra("SHBH", shbh);
		 i.putExtra("JGID", jgid);
		 i.putExtra("PRODUCT", dpvo);
		 a.startActivity(i);
	    }
}
