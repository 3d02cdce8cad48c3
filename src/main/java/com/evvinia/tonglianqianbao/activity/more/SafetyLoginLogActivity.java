/*
 * Paged login history: each request sends the user id, the current page index and the page size,
 * and onSuccess turns the returned List into LoginDevice rows for DeviceAdapter. The action tag
 * carries the direction: "getLoginLog_up" comes from the first load and from pull-down, which
 * restart paging and clear the list, while "getLoginLog_down" appends the next page. After every
 * success the page index advances, and the list mode decides whether pull-up is still offered.
 * Failures and transport errors only end the refresh animation and show a message.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.DeviceAdapter;
import com.evvinia.tonglianqianbao.adapter.LoginDevice;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全中心>登录日志
 */
public class SafetyLoginLogActivity extends BaseActivity implements ApiCallback{

	private AipApplication app;
	//列表
    private PullToRefreshListView listView = null;
	private DeviceAdapter adapter = null;
	//List对象模型集合
    private List<LoginDevice> items = new ArrayList<LoginDevice>();
    //分页设置
    private Long mPageIndex = Long.valueOf(1);
    /**
     * Server-reported total, compared against the pages loaded to detect the last page.
     */
    private Long mTotalCount = Long.valueOf(0);
	
	@Override
	public void initContentView() {
		// 设置Activity视图
		setContentViewWithTitlebar(R.layout.activity_safety_login_log, 3);
	}
	
	@Override
	public void setUpViews() {
		// 设置标题
		this.getTitlebarView().setTitle(R.string.safety_login_log_title);
		app = (AipApplication)getApplication();
		//实例化并配置刷新列表控件
        listView = findViewById(R.id.pull_to_rfresh_list);
        listView.setShowIndicator(false);
        //为列表绑定自定义数据适配器
		adapter = new DeviceAdapter(this,items);
        listView.setAdapter(adapter);
        //监听刷新和加载过程
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
            	mPageIndex = Long.valueOf(1);
            	loadLoginLog("up",false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
            	loadLoginLog("down",false);
            }
        });
        //初始加载历史记录
        loadLoginLog("up",true);
	}
	
    /**
     * Forces pull-from-start mode and puts the list into its refreshing state, the same route as a
     * manual pull-down.
     */
    public void refreshFromStart() {
        // 开始启动自动刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing();
    }
    
	private void loadLoginLog(String action,boolean isLoading) {
		
		// 网络交易
		JsonObject json = new JsonObject();
		json.put("userId",app.constants.userId);
		json.put("pageIndex", "" + mPageIndex);
		json.put("pageSize", "" + AppConstants.defaultPageSize);
		WalletApi.invokeR1008_1006_02(activity, json, new ActionResponseHandler(
				this, "getLoginLog_"+action));
	}
	
	@Override
	public void onSuccess(JsonObject json, String action) {
		//结束
		listView.onRefreshComplete();
		// 下拉刷新时清空原有数据
		if ("getLoginLog_up".equals(action)) {
			// Only a first-page response clears the list; a next-page response appends.
			items.clear();
		}
		// 获取交易返回的数据
		mTotalCount = json.optLong("totalCount",0L);
		// 登录记录列表
		JsonArray ja = json.getJsonArray("List");
		if (ja != null) {// 至少需要判空
			//获取大小
			int size = ja.length();
			for (int i = 0; i < size; i++) {// 做循环处理
				//获取数组对象
				JsonObject jo = ja.getJsonObject(i);
				if(jo != null){
					//系统类型
					String type = jo.getString("source");
					// 模型对象
					LoginDevice item = new LoginDevice();
					//第一行内容
					item.setType(type);
					//第三行内容
					String lastContent = jo.getString("loginAddress");
					String platformType = jo.getString("platformType");// 手机类型
					String platformName = jo.getString("platformName");// 手机名称
					// 手机类型区分IOS和安卓
					if ("1".equals(platformType)) {
						platformType = "Android";
					} else if ("2".equals(platformType)) {
						platformType = "IOS";
					}
					// 手机名称
					if (!ObjectUtils.isEmpty(platformName)) {
						if (ObjectUtils.isEmpty(platformType)) {
							platformType = platformName;
						} else {
							platformType += "," + platformName;
						}
					}
					//手机位置
					if (!ObjectUtils.isEmpty(lastContent)) {
						if (ObjectUtils.isEmpty(platformType)) {
							platformType = lastContent;
						} else {
							platformType += "," + lastContent;
						}
					}
					item.setName(platformType);
					//第二行内容
					if ("1".equals(type)) {
						type = "电脑登录";
					} else if ("2".equals(type)) {
						type = "手机登录";
					}
					item.setTime(type);
					//第四行内容
					item.setPlace(DateTimeUtils.convertCompactDate("yyyy-MM-dd HH:mm:ss",jo.getString("loginDate")));
					items.add(item);
				}
			}
		}
		
		// 数据刷新
		adapter.notifyDataSetChanged();
		//若小于分页则不能滚动
		mPageIndex++;
		if (((mPageIndex - 1) * AppConstants.defaultPageSize >= mTotalCount)) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onFailure(JsonObject json, String action) {
		//结束
		listView.onRefreshComplete();
		// 提示错误信息
		CustomDialog.showMessage(activity,json.getString("message"));
	}

	@Override
	public void onResponse(String errorMsg) {
		//结束
		listView.onRefreshComplete();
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
