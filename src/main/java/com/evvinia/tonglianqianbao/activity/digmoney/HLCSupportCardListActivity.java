/*
 * Lists the banks supported for debit or credit cards, with each bank's single and daily limits,
 * for the bank code passed as "SHBH". When that code is empty it uses the application's default.
 * One ListView switches between two adapters, each over its own list. setUpViews starts on the
 * debit list and queries it, and the tab bar for switching to credit and back is shown only when
 * the "isCredit" extra is true. Both queries call the same API with KZLB "01" or "00" and differ
 * only in their action tag, which onSuccess uses to pick the list to refill.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.CardItem;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持银行列表页
 */
public class HLCSupportCardListActivity extends BaseActivity implements View.OnClickListener,ApiCallback {
	/**借记卡*/
	private TextView tvDepositCard;
	/**
	 * Underline of the debit tab, coloured active or gray by onClick like creditLine for the
	 * credit tab.
	 */
	private View depositLine;
	/**信用卡*/
	private TextView tvCreditCard;
	/**标题父布局*/
	private LinearLayout tabLayout;
	private View creditLine;
	/**全局变量*/
	private AipApplication app;
	/**卡列表*/
	private ListView cardListView;
	/**借记卡列表数据源*/
	private List<CardItem> depositCards = new ArrayList<CardItem>();
	/**信用卡列表数据源*/
	private List<CardItem> creditCards = new ArrayList<CardItem>();
	/** 借记卡 列表适配器 **/
	private CardAdapter depositAdapter;
	/** 信用卡 列表适配器 **/
	private CardAdapter creditAdapter;
	/**查询用的SHBH参数*/
	private String bankCode = "";
	/**是否查询信用卡*/
	private boolean isCredit = false;
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_hlc_support_card_list, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("支持银行列表");
		app = (AipApplication) getApplication();
		// isCredit defaults to false when the extra is missing, which hides the tab bar.
		if(getIntent().getExtras() != null){
			bankCode = getIntent().getStringExtra("SHBH");
			isCredit = getIntent().getBooleanExtra("isCredit", false);
		}
		// Covers both a missing extra and an empty SHBH value.
		if(ObjectUtils.isEmpty(bankCode)){
			bankCode = app.constants.defaultBankCode;
		}
		tvDepositCard = findViewById(R.id.tv_deposit_card);
		tvDepositCard.setOnClickListener(this);
		tvCreditCard = findViewById(R.id.tv_credit_card);
		tvCreditCard.setOnClickListener(this);
		depositLine = findViewById(R.id.v_deposit_card);
		creditLine = findViewById(R.id.v_credit_card);
		tabLayout = findViewById(R.id.ll_title_tab);//是否需要显示标签
		cardListView = findViewById(R.id.lv_hlc_support_card);
		
		if(isCredit){
			tabLayout.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.GONE);
		}
		
		// Both adapters are built up front, and onClick swaps which one the list shows.
		depositAdapter = new CardAdapter(activity, depositCards);
		creditAdapter = new CardAdapter(activity, creditCards);
		cardListView.setAdapter(depositAdapter);
		
		queryDepositCards();
	}
	
	/**
	 * 查询借记卡列表
	 */
	private void queryDepositCards() {
		JsonObject jsonObj = new JsonObject();
		jsonObj.put("SHBH", bankCode);
		// ZFFS is "12" for both queries; only KZLB differs.
		jsonObj.put("ZFFS", "12");
		jsonObj.put("KZLB", "01");
		WalletApi.invokeR1006_0002_04(activity, jsonObj, new ActionResponseHandler(this, "doGetSupportDepositCard"));
	}
	
	/**
	 * 查询信用卡列表
	 */
	private void queryCreditCards()
	{
			JsonObject jsonObj = new JsonObject();
			jsonObj.put("SHBH", bankCode);
			jsonObj.put("ZFFS", "12");
			jsonObj.put("KZLB", "00");
			//执行网络异步请求
			WalletApi.invokeR1006_0002_04(activity, jsonObj, new ActionResponseHandler(this, "doGetSupportCreditCard"));
	}
	
	@Override
	public void onSuccess(JsonObject response, String action) {
		// Exact action matching keeps a debit response from filling the credit list and the
		// reverse, even if it arrives after the user switched tabs.
		if("doGetSupportDepositCard".equals(action)){
			JsonArray bankList = response.getJsonArray("YHLB");
			// When ObjectUtils.isEmpty reports the array empty, the list keeps its previous
			// contents. It is cleared only when a new array is present.
			if (!ObjectUtils.isEmpty(bankList)) {
				depositCards.clear();
				for (int i = 0; i < bankList.length(); i++) {
					CardItem cardBankVo = new CardItem(bankList.getJsonObject(i));
					depositCards.add(cardBankVo);
					}
				depositAdapter.notifyDataSetChanged();
				}
		}else if("doGetSupportCreditCard".equals(action)){
			JsonArray bankList = response.getJsonArray("YHLB");
			if (!ObjectUtils.isEmpty(bankList)) {
				creditCards.clear();
				for (int i = 0; i < bankList.length(); i++) {
					CardItem cardBankVo = new CardItem(bankList.getJsonObject(i));
					creditCards.add(cardBankVo);
					}
				creditAdapter.notifyDataSetChanged();
				}
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String action) {
		showShortToast(getString(R.string.cancel));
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_deposit_card://借记卡
			// Each tab click re-queries even if the list already holds data. The inactive
			// underline takes ime_gray_line while its title takes ime_text_color.
			tvDepositCard.setTextColor(getResources().getColor(R.color.ime_text_color0));
			depositLine.setBackgroundResource(R.color.ime_text_color0);
			tvCreditCard.setTextColor(getResources().getColor(R.color.ime_text_color));
			creditLine.setBackgroundResource(R.color.ime_gray_line);
			cardListView.setAdapter(depositAdapter);
			queryDepositCards();
			break;
		case R.id.tv_credit_card://信用卡
			tvCreditCard.setTextColor(getResources().getColor(R.color.ime_text_color0));
			creditLine.setBackgroundResource(R.color.ime_text_color0);
			tvDepositCard.setTextColor(getResources().getColor(R.color.ime_text_color));
			depositLine.setBackgroundResource(R.color.ime_gray_line);
			cardListView.setAdapter(creditAdapter);
			queryCreditCards();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over a list handed in by the activity. onSuccess changes that list and then calls
	 * notifyDataSetChanged.
	 */
	class CardAdapter extends BaseAdapter
	{
		private Context context = null;
		/**银行账户列表信息*/
		private List<CardItem> cards;
		
		
		public CardAdapter(Context context, List<CardItem> cards) {
			super();
			this.context = context;
			this.cards = cards;
		}
		
		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and given the font only when no recycled view is passed in. A
			// reused row takes its holder from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_hlc_support_card_list, null);
				FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
				holder.tvBankName = convertView.findViewById(R.id.tv_support_bank_name);
				holder.tvSingleLimit = convertView.findViewById(R.id.tv_support_singlelimit);
				holder.tvDayLimit = convertView.findViewById(R.id.tv_support_daylimit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CardItem cardBankVo = cards.get(position);
			holder.tvBankName.setText(cardBankVo.getYHMC());
			// Limit text: -1 shows 不限额度. A value of at least 1000000 is divided by 1000000 and
			// shown with 万元; a smaller one is divided by 100 and shown with 元. The divisors differ
			// by 10000, one 万. Example: 5000000 divides to 5 and shows with 万元, and 50000 divides
			// to 500 and shows with 元.
			String dbxe = cardBankVo.getDBXE() == -1 ? "不限额度"
					: cardBankVo.getDBXE() >= 1000000L ? cardBankVo.getDBXE()
							/ (1000000L) + "万元" : cardBankVo.getDBXE() / (100L)
							+ "元";
			holder.tvSingleLimit.setText(dbxe);
			// Same rule for the daily limit.
			String mrxe = cardBankVo.getMRXE() == -1 ? "不限额度"
					: cardBankVo.getMRXE() >= 1000000L ? cardBankVo.getMRXE()
							/ (1000000L) + "万元" : cardBankVo.getMRXE() / (100L)
							+ "元";
			holder.tvDayLimit.setText(mrxe);
			return convertView;
		
		}
		
	}
	
	/**
	 * Holds one row's views so that getView looks them up only once per inflated row.
	 */
	class ViewHolder{
		TextView tvBankName;
		TextView tvSingleLimit;
		TextView tvDayLimit;
	}
	/**
	 * 跳转到当前页
	 * @param context
	 */
	public static void start(Context context,String bankCode,boolean isCredit) {
		// The extras use the keys setUpViews reads, "SHBH" and "isCredit".
		Intent intent = new Intent(context, HLCSupportCardListActivity.class);
		intent.putExtra("SHBH", bankCode);
		intent.putExtra("isCredit", isCredit);
		context.startActivity(intent);
	}
}
