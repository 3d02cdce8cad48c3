/*
 * Lists a user's purchases of one fixed-term product in two tabs, current (statuses "1|2|3") and
 * history ("4"), each with its own list, adapter, page counter and pull-to-refresh view. Every
 * query goes through queryTrans with an action tag made of "cur" or "history" plus "up" (reload
 * from page 1, replacing the list) or "down" (next page, appended). onSuccess routes on those
 * substrings and updates the list, the empty view and the refresh mode. On a current reload it
 * also updates the asset and expected-return totals. The "assets" extra must hold a
 * PersonalAssetsVo; without it the activity finishes before any query.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.DjsTransListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.adapter.bean.ProductPurchase;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** 
*定期理财申购记录列表
*/
public class DJSTransListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ApiCallback {

	//===头部板块===//
	/**
	 * 当前标签
	 */
	private TextView tvCurTitle;
	/**
	 * 历史标签
	 */
	private TextView tvHistoryTitle;
	/**
	 * 当前分页标题下划线
	 */
	private View curLine;
	/**
	 * 历史分页标题下划线
	 */
	private View historyLine;
	/**
	 * 当前交易列表
	 */
	private PullToRefreshListView curListView;
	/**
	 * 历史交易列表
	 */
	private PullToRefreshListView historyListView;
	
	//===底部板块===//
	/**
	 * 无数据提示布局
	 */
    private LinearLayout emptyLayout;
    /**
     * 红利信息区域
     */
    private RelativeLayout bonusInfoLayout;
    /**
     * 当前资产
     */
	private TextView tvTotalMoney;
	/**
	 * 预期收益
	 */
	private TextView tvYqsy;
	
	/**
	 * Product whose CPDM is sent with every query. queryTrans reads it, so it must be set before
	 * any request, which setUpViews ensures.
	 */
	private PersonalAssetsVo assets;
	/**
	 * 全局变量
	 */
	private AipApplication app;
	/**
	 * 当前交易列表
	 */
	private List<ProductPurchase> curList = new ArrayList<ProductPurchase>();
	/**
	 * 历史交易列表
	 */
	private List<ProductPurchase> historyList = new ArrayList<ProductPurchase>();
	
	/**
	 * Each adapter wraps one of curList and historyList. After changing a list, onSuccess calls
	 * notifyDataSetChanged on the matching adapter.
	 */
	private DjsTransListAdapter curAdapter;
	private DjsTransListAdapter historyAdapter;
	
	/**
	 * 每页条数
	 */
	private int pageSize = 10;
	/**
	 * Last page loaded into each list. Pull-down resets it to 1. A failed pull-up leaves it
	 * unchanged, so the same page is asked for again on the next pull.
	 */
	private int curPage = 1;
	private int historyPage = 1;
	/**
	 * 当前交易列表查询状态
	 */
	private String curStatuses = "1|2|3";
	/**
	 * 历史交易列表查询状态
	 */
	private String historyStatuses = "4";


	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_djs_trans_list, 3);
	}

	@Override
	public void setUpViews() {
		//设置头部标题
		getTitlebarView().setTitle("定期理财");
		app = (AipApplication)getApplication();
		
		//初始化头部
		tvCurTitle = findViewById(R.id.tv_cur_title);
		tvHistoryTitle = findViewById(R.id.tv_history_title);
		curLine = findViewById(R.id.v_cur_line);
		historyLine = findViewById(R.id.v_history_lin);
		
		curListView = findViewById(R.id.lv_cur_trans);
		historyListView = findViewById(R.id.lv_history_trans);
		
		//初始化底部
		emptyLayout = findViewById(R.id.ll_empty_data);
		bonusInfoLayout = findViewById(R.id.rl_bouns_info);
		tvTotalMoney = findViewById(R.id.tv_total_money);
		tvYqsy = findViewById(R.id.tv_yqsy);

		//初始化头部监听事件
		tvCurTitle.setOnClickListener(this);
		tvHistoryTitle.setOnClickListener(this);
		//初始化listView
		curAdapter = new DjsTransListAdapter(activity, curList);
		curListView.setAdapter(curAdapter);
		curListView.setOnItemClickListener(this);
		historyAdapter = new DjsTransListAdapter(activity, historyList);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(this);
		//初始化分页加载
		if(getIntent().getExtras() != null&&getIntent().getSerializableExtra("assets") instanceof PersonalAssetsVo){
			assets = (PersonalAssetsVo) getIntent().getSerializableExtra("assets");
			curListView.setShowIndicator(false);
			curListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			curListView.setOnRefreshListener(curRefreshListener);
			historyListView.setShowIndicator(false);
			historyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			historyListView.setOnRefreshListener(historyRefreshListener);
		    queryTrans(curStatuses,curPage,"cur_up");
		}else {
			// Without the assets extra the screen closes, since queryTrans could not build a
			// request.
			finish();
		}

	}
	
	//头部点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cur_title:
			//设置字体颜色和分界线颜色
			tvCurTitle.setTextColor(getResources().getColor(R.color.ime_text_color0));
			curLine.setBackgroundResource(R.color.ime_text_color0);
			tvHistoryTitle.setTextColor(getResources().getColor(R.color.ime_text_color));
			historyLine.setBackgroundResource(R.color.ime_text_color);
			//对listView数据进行动态选择
			if (curList.isEmpty()) {
				showEmptyLayout();
				queryTrans(curStatuses,curPage,"cur_up");
			}else{
				emptyLayout.setVisibility(View.GONE);
				curListView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.GONE);
				bonusInfoLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_history_title:
			//设置字体颜色和分界线颜色
			tvCurTitle.setTextColor(getResources().getColor(R.color.ime_text_color));
			curLine.setBackgroundResource(R.color.ime_text_color);
			tvHistoryTitle.setTextColor(getResources().getColor(R.color.ime_text_color0));
			historyLine.setBackgroundResource(R.color.ime_text_color0);
			//对listView数据进行动态选择
			if (historyList.isEmpty()) {
				showEmptyLayout();
				queryTrans(historyStatuses,historyPage,"history_up");
			}else{
				emptyLayout.setVisibility(View.GONE);
				curListView.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				bonusInfoLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	//设置上拉加载更多监听
	PullToRefreshBase.OnRefreshListener2<ListView> curRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from page 1. The "up" tag makes onSuccess clear the list before
			// adding the new page.
			curPage = 1;
			queryTrans(curStatuses,curPage,"cur_up");
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is requested and the counter advances on success. The "down" tag makes
			// the result append to the list.
			queryTrans(curStatuses,curPage + 1,"cur_down");
		}
		
	};

	PullToRefreshBase.OnRefreshListener2<ListView> historyRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			historyPage = 1;
			queryTrans(historyStatuses,historyPage,"history_up");
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// As with the current list, historyPage advances only in onSuccess.
			queryTrans(historyStatuses,historyPage + 1,"history_down");
		}
		
	};


	//listview的item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The visible list decides which data backs the click. position is reduced by one, so
		// position 1 maps to the first entry. The detail screen receives the entry's
		// getRedemptionOrder value as its order number.
		if(curListView.isShown()){
			DJSPurchaseResultDetailActivity.start(activity, curList.get(position - 1).getRedemptionOrder());
		}else{
			DJSPurchaseResultDetailActivity.start(activity, historyList.get(position - 1).getRedemptionOrder());
		}
	}
	
	/**
	 * 查询交易记录报文请求
	 * @param status 查询状态，当前为1|2|3，历史为4
	 * @param page 请求的页数
	 * @param type 上拉下拉的标记  
	 */
	private void queryTrans(String status,int page,String type) {
		JsonObject params = new JsonObject();
		// Request fields: YHBH from the user id, CPDM from the product, DQZT as the status filter,
		// YEMA as the page and MYBS as the page size of 10.
		params.put("YHBH", app.constants.userId);
		params.put("CPDM", assets.getCPDM());
		params.put("DQZT",status);
		params.putInt("YEMA",page);
		params.putInt("MYBS",pageSize);
		
		// The type string comes back as the action in every callback, which is how onSuccess tells
		// the tab and direction apart.
		WalletApi.invokeR1007_0002_03(activity, params, new ActionResponseHandler(this, type));
	}


	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}


	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
		// Both refresh views are completed because this callback does not know which one started
		// the request.
		curListView.onRefreshComplete();
		historyListView.onRefreshComplete();
	}


	@Override
	public void onSuccess(JsonObject response, String action) {
		//当前记录成功返回
		if (action.contains("cur")) {
			if(action.contains("up")){
				curList.clear();
			}else{
				curPage++;
			}
			// ZJL is the server's total record count, used below to decide whether more pages
			// remain.
			int zjl = response.getInt("ZJL");
			JsonArray array = response.getJsonArray("GMJL");
			// A missing or empty GMJL array adds nothing. On a reload the list was already
			// cleared, so the empty layout then shows.
			if (!ObjectUtils.isEmpty(array)&&array.length() > 0) {
				curListView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);

				for (int i = 0; i < array.length(); i++) {
					curList.add(new ProductPurchase(array.getJsonObject(i)));
				}
			}

			if (curList.isEmpty()) {
				showEmptyLayout();
			}else{
				curAdapter.notifyDataSetChanged();
				//初始页面返回更新底部个人资产和预期收益
				if (action.contains("up")) {
					//添加红利信息
					bonusInfoLayout.setVisibility(View.VISIBLE);
					tvTotalMoney.setText("当前资产（元）"+MoneyFormat.fenToYuan(response.getString("DQZJE")));
					tvYqsy.setText(MoneyFormat.fenToYuan(response.getString("YJZSY")));
				}
				//集合大小大于总数停止上拉更多
				if (curList.size() >= zjl) {
					curListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					curListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		}else if (action.contains("history")) {
			// Same flow as the current branch, without the totals area.
			if(action.contains("up")){
				historyList.clear();
			}else{
				historyPage++;
			}
			int zjl = response.getInt("ZJL");
			JsonArray array = response.getJsonArray("GMJL");
			if (!ObjectUtils.isEmpty(array)&&array.length() > 0) {
				curListView.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				for (int i = 0; i < array.length(); i++) {
					historyList.add(new ProductPurchase(array.getJsonObject(i)));
				}
			}
			if (historyList.isEmpty()) {
				showEmptyLayout();
			}else{
				historyAdapter.notifyDataSetChanged();
				if (historyList.size() >= zjl) {
					historyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					historyListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		}
	}


	@Override
	public void onFailure(JsonObject response, String action) {
		// Shows the "message" field of the failed response.
		CustomDialog.showMessage(activity, response.getString("message"));
	}


	@Override
	public void onResponse(String action) {
		//取消交易
		showShortToast(R.string.cancel);
	}
	
	/**
	 * 查询数据为空时显示空数据布局
	 */
	private void showEmptyLayout() {
		// Hides both lists and the totals area so that only the empty layout shows.
		curListView.setVisibility(View.GONE);
		historyListView.setVisibility(View.GONE);
		bonusInfoLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 页面入口.
	 * @param activity 上下文环境
	 * @param assets 个人资产信息
	 */
	public static void start(Activity activity,PersonalAssetsVo assets) {
		// The key "assets" must match the one setUpViews checks. The value arrives there through
		// getSerializableExtra.
		Intent intent = new Intent(activity, DJSTransListActivity.class);
		intent.putExtra("assets", assets);
		activity.startActivity(intent);
	}

}
