/*
 * Builds and fills a list of the user's assets. setUpViews, onResume, pull-to-refresh and a retry
 * click each rebuild assetItems as placeholder rows with balances of -1, then start a chain of
 * wallet API calls. Every reply is routed by its tag through onSuccess or onFailure. The finance
 * reply, success or failure, triggers the account-info query. That reply swaps the last
 * placeholder row for card rows and fires the per-card balance queries. Handlers find rows in the
 * shared assetItems list by level and by the aType or LCBK of their payload and extra objects,
 * change them in place, then redraw and recompute the level-1 total.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.view.View;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.BalanceAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.FaceVerificationActivity;
import com.evvinia.tonglianqianbao.activity.account.ShitongCardActivity;
import com.evvinia.tonglianqianbao.activity.account.TonglianCardActivity;
import com.evvinia.tonglianqianbao.activity.account.TonlianIntegralActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.DJSTransListActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.LCBFinanceInfoActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.MyFlexibleFinanceActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.XLBActivateRealTimeActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.XLBHomeActivity;
import com.evvinia.tonglianqianbao.activity.fltbonus.RepaymentCardChecker;
import com.evvinia.tonglianqianbao.activity.healthcard.HealthCardActivity;
import com.evvinia.tonglianqianbao.adapter.TotalAssetsAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.adapter.bean.ListItem;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 总资产
 */
public class TotalAssetsActivity extends BaseActivity implements ApiCallback {

	/**
	 * onRefreshComplete is only called in the getAccountInfo branches, so the pull indicator stays
	 * until that reply arrives.
	 */
	private PullToRefreshListView listView;
	private TotalAssetsAdapter adapter;
	/**
	 * The same list instance is handed to TotalAssetsAdapter, so any in-place change here needs
	 * notifyDataSetChanged before it shows. Each ListItem has a level and optional payload and
	 * extra objects, which the find helpers search.
	 */
	private List<ListItem> assetItems = Collections.synchronizedList(new ArrayList<ListItem>());

	/**
	 * Supplies constants.userId, sent as YHBH in every request, and the needsRefresh flag that
	 * onResume checks.
	 */
	private AipApplication app;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_total_assets, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("总资产");
		app = (AipApplication) getApplication();
		listView = findViewById(R.id.prlv_total_assets);
		// The placeholders must exist before the adapter is built, because the adapter is given
		// this same list.
		buildPlaceholderItems();

		adapter = new TotalAssetsAdapter(activity, assetItems);
		adapter.setListener(itemListener);
		listView.setAdapter(adapter);
		listView.setShowIndicator(false);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(refreshListener);
		// Clearing the flag here stops onResume from repeating the load started below, unless
		// something sets the flag again.
		app.constants.needsRefresh = false;
		showLoadingDialog();
		// Head of the request chain: finance, then account info, then the per-card balance
		// queries.
		queryXlbFinance();
	}

	@Override
	public void onResume() {
		// Rebuilds the list the same way pull-to-refresh does before re-querying.
		if(app.constants.needsRefresh) {
			app.constants.needsRefresh = false;
			buildPlaceholderItems();
			adapter.notifyDataSetChanged();
			showLoadingDialog();
			queryXlbFinance();
		}
		super.onResume();
	}

	/**
	 * Left empty: each query shows the loading dialog itself, and the reply branches dismiss it.
	 */
	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFinish() {

	}

	/**
	 * Lays out the fixed rows in order: a level-1 header, level-2 headings, level-3 rows with left
	 * and right cells, one level-4 finance row, and a final level-5 row. Balances start at -1.
	 * calculateAmount skips that value and onItemClick ignores clicks on it, so -1 reads as "not
	 * loaded yet".
	 */
	private void buildPlaceholderItems() {

		// Defaults to true until onCheckedChange has saved a value.
		boolean isShow = CacheUtils.getBoolean("totalAssetsIsShow", true);

		// The list is cleared in place rather than replaced, so the adapter keeps the reference it
		// was given.
		assetItems.clear();

		// onSuccess later stores ZZC and ZRZSY in this header's sequenceNo and startTime, and
		// refreshTotalAmount overwrites sequenceNo with its own sum.
		assetItems.add(new ListItem(isShow, 1));
		// Level-2 heading rows are skipped by the visibility toggle, so this one stays disabled
		// and the later one stays enabled.
		assetItems.add(new ListItem(false, 2, "通联账户"));
		AccountsInfoVo walletAccount = new AccountsInfoVo(0, "钱包余额");
		walletAccount.setaType(1);
		walletAccount.setAmount(-1L);
		AccountsInfoVo bonusAccount = new AccountsInfoVo(0, "通联积分");
		bonusAccount.setaType(2);
		bonusAccount.setAmount(-1L);
		// findAccountByType(1) and findAccountByType(2) locate these two cells when the
		// account-info reply arrives.
		assetItems.add(new ListItem(isShow, 3, walletAccount, bonusAccount));

		AccountsInfoVo welfareBonusAccount = new AccountsInfoVo(0, "福利积分");
		welfareBonusAccount.setaType(12);
		welfareBonusAccount.setAmount(-1L);
		// A null extra leaves this row with a single cell.
		assetItems.add(new ListItem(isShow, 3, welfareBonusAccount, null));

		PersonalAssetsVo personalAssetsVo = new PersonalAssetsVo(2, "理财宝", "F");
		personalAssetsVo.setKYYE(-1L);
		// When the finance reply lists an "F" product, this placeholder object is replaced as a
		// whole, not updated.
		assetItems.add(new ListItem(isShow, 4, personalAssetsVo, null));

		PersonalAssetsVo fixedTermAssets = new PersonalAssetsVo(2, "定期理财", "C");
		fixedTermAssets.setKYYE(-1L);
		PersonalAssetsVo bankFinanceAssets = new PersonalAssetsVo(2, "银行理财", "B");
		bankFinanceAssets.setKYYE(-1L);
		// findPersonalAssets finds these two cells by LCBK "C" and "B".
		assetItems.add(new ListItem(isShow, 3, fixedTermAssets, bankFinanceAssets));

		assetItems.add(new ListItem(true, 2, "其他账户"));
		// This row must stay last: getAccountInfo removes the final element to insert the card
		// row.
		assetItems.add(new ListItem(false, 5));
	}

	PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
			new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Same reload as onResume: all rows go back to placeholders before the chain
					// restarts.
					buildPlaceholderItems();
					adapter.notifyDataSetChanged();
					showLoadingDialog();
					queryXlbFinance();
				}

				// Never reached while the mode set in setUpViews is PULL_FROM_START.
				public void onLoadMore(PullToRefreshBase<ListView> refreshView) {

				}
			};

	TotalAssetsAdapter.TotalAssetsListener itemListener =
			new TotalAssetsAdapter.TotalAssetsListener() {
				@Override
				public void onViewClick(View view) {
					// The three cell ids carry their data object as the view tag, which
					// onItemClick dispatches on. Other ids are ignored, except the add-account
					// button.
					switch (view.getId()) {
						case R.id.ll_lcb_info:
						case R.id.layout_left:
						case R.id.layout_right:
							Object object = view.getTag();
							onItemClick(object);
							break;
						case R.id.iv_add_account://添加账户按钮
							startActivity2(AddAccountActivity.class);
							break;
					}
				}

				@Override
				public void onCheckedChange(boolean isShow) {
					//缓存显示状态并更新列表
					CacheUtils.put("totalAssetsIsShow", isShow);
					for (ListItem item : assetItems) {
						// Headings keep their fixed state; every other row, cards included,
						// follows the toggle.
						if (item.level != 2)
							item.enabled = isShow;
					}
					adapter.notifyDataSetChanged();
				}
			};

	//查找level = 3 的AccountsInfoVo 里的 payload 或者 extra
	private AccountsInfoVo findAccountByType(int type) {
		// Checks only level-3 rows, payload before extra, and returns the first match or null.
		// Card lists are Lists rather than AccountsInfoVo, so they never match. Example: for type
		// 12 the wallet row (types 1 and 2) is passed over and the next row's payload is returned.
		AccountsInfoVo retItem = null;
		for (ListItem item : assetItems) {

			if (3 != item.level) continue;

			if (item.payload != null && item.payload instanceof AccountsInfoVo) {
				if (((AccountsInfoVo) item.payload).getaType() == type) {
					retItem = (AccountsInfoVo) item.payload;
					break;
				}
			}
			if (item.extra != null && item.extra instanceof AccountsInfoVo) {
				if (((AccountsInfoVo) item.extra).getaType() == type) {
					retItem = (AccountsInfoVo) item.extra;
					break;
				}
			}
		}

		return retItem;
	}

	//查找level = 3 的PersonalAssetsVo 里的 payload 或者 extra
	private PersonalAssetsVo findPersonalAssets(String lcbk) {
		// Matches level-3 cells by LCBK code. The level-4 "F" row is never checked, so only "C"
		// and "B" can be found.
		PersonalAssetsVo retItem = null;
		for (ListItem item : assetItems) {

			if (3 != item.level) continue;

			if (item.payload != null && item.payload instanceof PersonalAssetsVo) {
				if (((PersonalAssetsVo) item.payload).getLCBK().equals(lcbk)) {
					retItem = (PersonalAssetsVo) item.payload;
					break;
				}
			}
			if (item.extra != null && item.extra instanceof PersonalAssetsVo) {
				if (((PersonalAssetsVo) item.extra).getLCBK().equals(lcbk)) {
					retItem = (PersonalAssetsVo) item.extra;
					break;
				}
			}
		}

		return retItem;
	}

	//查找level = 3 的 payload 或者 extra 并且是 List集合的
	private List<AccountsInfoVo> findAccountListByType(int type) {
		// A list's card type is taken from its first element. Example: a row with a type-3 list as
		// payload and a type-7 list as extra, searched for 7, fails on the payload and returns the
		// extra. The live list is returned, so setting amounts on it changes the rows shown.
		List<AccountsInfoVo> retList = null;
		for (ListItem item : assetItems) {

			if (3 == item.level && item.payload != null &&
					item.payload instanceof List && !((List) item.payload).isEmpty()) {
				retList = (List<AccountsInfoVo>) item.payload;
				if (retList.get(0).getaType() == type) {
					return retList;
				}
			}

			if (3 == item.level && item.extra != null &&
					item.extra instanceof List && !((List) item.extra).isEmpty()) {
				retList = (List<AccountsInfoVo>) item.extra;
				if (retList.get(0).getaType() == type) {
					return retList;
				}
			}
		}

		return null;
	}

	//查找ListItem
	private ListItem findItemByType(int type) {
		// Compares the argument with level, not aType, and returns the first row at that level or
		// null.
		ListItem retItem = null;
		for (ListItem item : assetItems) {
			if (type == item.level) {
				retItem = item;
				break;
			}
		}
		return retItem;
	}

	/**
	 * amt:账户余额 将level = 3的AccountsInfoVo 都变成amt
	 */
	private void setAccountAmount(final Long amt) {
		// Reaches only single AccountsInfoVo cells (wallet, bonus and welfare) because card lists
		// are Lists. The -2 passed on account-info failure therefore leaves cards as they are.
		for (ListItem item : assetItems) {
			if (3 == item.level) {
				if (item.payload != null && item.payload instanceof AccountsInfoVo) {
					((AccountsInfoVo) item.payload).setAmount(amt);
				}
				if (item.extra != null && item.extra instanceof AccountsInfoVo) {
					((AccountsInfoVo) item.extra).setAmount(amt);
				}
			}
		}
	}

	/**
	 * yue:个人资产余额 将 level = 3 的PersonalAssetsVo 都变成yue
	 */
	private void setPersonalAssetsBalance(final long yue) {
		// Covers the level-3 finance cells and the level-4 row. The value 0 shows no products; -1
		// keeps them as not loaded and out of the total.
		for (ListItem item : assetItems) {
			if (3 == item.level) {
				if (item.payload != null && item.payload instanceof PersonalAssetsVo) {
					((PersonalAssetsVo) item.payload).setKYYE(yue);
				}
				if (item.extra != null && item.extra instanceof PersonalAssetsVo) {
					((PersonalAssetsVo) item.extra).setKYYE(yue);
				}
			} else if (4 == item.level) {
				// instanceof is false for null, so no separate null check is needed here.
				if (item.payload instanceof PersonalAssetsVo) {
					((PersonalAssetsVo) item.payload).setKYYE(yue);
				}
			}
		}
	}

	//按通联卡号更新通联卡余额
	private void applyEvviniaCardAmounts(JsonArray jsonArray) {
		// For each reply entry with a non-empty TLKH, every type-3 card with that account number
		// is updated. Entries with no matching card are ignored, and nothing happens if there is
		// no type-3 list.
		List<AccountsInfoVo> evviniaCards = findAccountListByType(3);
		if (evviniaCards != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JsonObject jsonObject = jsonArray.getJsonObject(i);
				String accountNo = jsonObject.getString("TLKH");
				if (!ObjectUtils.isEmpty(accountNo)) {
					for (AccountsInfoVo evviniaCard : evviniaCards) {
						if (accountNo.equals(evviniaCard.getAccountNo())) {
							evviniaCard.setAllinpaycardAmount(jsonObject);
						}
					}
				}
			}
		}
	}

	//按返回的第一张事通卡更新事通卡余额
	private void applyShitongCardAmount(JsonObject jsonObject) {
		// Only the first WBKLB entry is used. querySTCard sends one card number per request, so
		// each reply is matched against one card.
		List<AccountsInfoVo> shitongCards = findAccountListByType(7);
		if (shitongCards != null) {
			JsonArray jsonArray = jsonObject.getJsonArray("WBKLB");
			if (!ObjectUtils.isEmpty(jsonArray) && jsonArray.length() > 0) {
				String accountNo = jsonArray.getJsonObject(0).getString("STKH");
				if (!ObjectUtils.isEmpty(accountNo)) {
					for (AccountsInfoVo shitongCard : shitongCards) {
						if (accountNo.equals(shitongCard.getAccountNo())) {
							shitongCard.setShitongcardAmount(jsonArray.getJsonObject(0));
						}
					}
				}
			}
		}
	}

	//所有健康卡设置同一余额
	private void applyHealthCardAmount(Long kyye) {
		// Every type-8 card gets the same KYYE. queryHealthCard sends no card numbers, so there is
		// nothing to match per card.
		List<AccountsInfoVo> healthCards = findAccountListByType(8);
		if (healthCards != null) {
			for (AccountsInfoVo healthCard : healthCards) {
				healthCard.setHealthcardAmount(kyye);
			}
		}
	}

	/**
	 * 刷新总资产 (level = 1 的第一个ListItem)
	 */
	private void refreshTotalAmount() {
		// Sums calculateAmount over both cells of every row, the header included (a null payload
		// adds 0). This replaces the ZZC total taken from the finance reply. Example: wallet 800
		// net plus bonus 50 plus cards 800 plus finance KYYE 1000 gives 2650.
		Long total = 0L;

		for (ListItem item : assetItems) {
			total += calculateAmount(item.payload);
			total += calculateAmount(item.extra);
		}

		// 非负才刷新
		if (total >= 0) {
			// buildPlaceholderItems always adds a level-1 row, so this lookup finds the header.
			ListItem item = findItemByType(1);
			item.sequenceNo = total;
		}
		// Runs even when the total is negative, which leaves the header's previous value in place.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 计算单项资产金额
	 */
	private long calculateAmount(Object p) {
		// Lists are valued by their first element's aType. Types 4, 9 and 10 count 0. Types 3, 7
		// and 8 add only non-negative amounts, for example [500, -2, 300] gives 800. A single
		// account adds its amount, with freeze deducted for type 1, for example 1000 - 200 = 800.
		// Finance objects add KYYE. Negative values add 0.
		long sum = 0L;
		if (p == null) {
			return sum;
		}

		if (p instanceof List) {
			List list = (List) p;
			if (list == null || list.isEmpty()) return sum;
			AccountsInfoVo vo = (AccountsInfoVo) list.get(0);
			if (vo.getaType() == 4 || vo.getaType() == 9 || vo.getaType() == 10) {
				//理财类账户不计入
			} else if (vo.getaType() == 3) {//通联卡
				sum = 0;
				for (AccountsInfoVo accountsInfoVo : (List<AccountsInfoVo>) list) {
					if (accountsInfoVo.getAmount() >= 0) //该数等于-2 代表对应的通联卡没有余额
						sum += accountsInfoVo.getAmount();
				}
			} else if (vo.getaType() == 7) {//事通卡
				sum = 0;
				for (AccountsInfoVo accountsInfoVo : (List<AccountsInfoVo>) list) {
					if (accountsInfoVo.getAmount() >= 0) //该数等于-2 代表对应的事通卡没有余额
						sum += accountsInfoVo.getAmount();
				}
			} else if (vo.getaType() == 8) {//健康卡
				sum = 0;
				for (AccountsInfoVo accountsInfoVo : (List<AccountsInfoVo>) list) {
					if (accountsInfoVo.getAmount() >= 0) //该数等于-2 代表对应的健康卡没有余额
						sum += accountsInfoVo.getAmount();
				}
			} else {
				// List types not handled above add nothing to the total.
				sum = 0;
				Logger.d(TAG, "未知列表账户类型 金额计算");
			}
		} else if (p instanceof AccountsInfoVo) {
			AccountsInfoVo vo = (AccountsInfoVo) p;
			// Both -1 (not loaded) and -2 (no balance) contribute 0.
			if (vo.getAmount() < 0) return sum;
			if (vo.getaType() == 1) {
				// 钱包账户 可用额度 = 账户余额 - 冻结金额
				sum = vo.getAmount() - vo.getFreezeAmount() + sum;
			} else {
				sum = vo.getAmount() + sum;
			}
		} else if (p instanceof PersonalAssetsVo) {
			PersonalAssetsVo vo = (PersonalAssetsVo) p;
			if (vo.getKYYE() < 0) return sum;
			sum = vo.getKYYE() + sum;
		} else {
			sum = 0;
			Logger.d(TAG, "未知账户类型金额计算");
		}

		return sum;
	}

	/**
	 * Receives the tag of the tapped cell. The branch order matters: a finance product that is not
	 * connected and has a URL opens the web page before the CXJG or LCBK checks are reached.
	 */
	public void onItemClick(Object p) {

		if (p instanceof PersonalAssetsVo) {
			PersonalAssetsVo personalAssetsVo = (PersonalAssetsVo) p;

			if (!personalAssetsVo.isSFJR() && !ObjectUtils.isEmpty(personalAssetsVo.getBJRDZ())) {//未接入，打开网页
				MerchantWebActivity.openWithUrl(activity, personalAssetsVo.getBJRDZ());
			} else if ("2".equals(personalAssetsVo.getCXJG())) {//查询失败时重新查询

				// Reloads every row, not just the failed one, exactly as pull-to-refresh does.
				buildPlaceholderItems();
				adapter.notifyDataSetChanged();
				showLoadingDialog();
				queryXlbFinance();
			} else if ("B".equals(personalAssetsVo.getLCBK())) {
				// A "B" product with CXJG "1" goes to activation, using LCSH; any other state
				// opens the product home screen.
				if ("1".equals(personalAssetsVo.getCXJG())) {//未激活
					XLBActivateRealTimeActivity.start(activity, personalAssetsVo.getLCSH());
				} else {
					XLBHomeActivity.start(activity);
				}
			} else if ("C".equals(personalAssetsVo.getLCBK())) {//定期理财

				DJSTransListActivity.start(activity, personalAssetsVo);
			} else if ("F".equals(personalAssetsVo.getLCBK())) {//理财宝

				LCBFinanceInfoActivity.start(activity, personalAssetsVo.getCPJG(), personalAssetsVo.getLCSH(), personalAssetsVo.getCPDM());
			} else if ("G".equals(personalAssetsVo.getLCBK())) {

				startActivity2(MyFlexibleFinanceActivity.class);
			}
		} else {

			// A card list is dispatched on its first card, so every card in the list opens the
			// same screen type.
			AccountsInfoVo accountsInfoVo = null;
			if (p instanceof List) {
				List list = (List) p;
				if (list != null && !list.isEmpty()) {
					accountsInfoVo = (AccountsInfoVo) list.get(0);
				}
			} else if (p instanceof AccountsInfoVo) {
				accountsInfoVo = (AccountsInfoVo) p;
			} else {
				Logger.d(TAG, "点击未知账户类型，不做处理");
				return;
			}

			// Placeholders still at -1 are not clickable. Cards marked -2 after a failed query
			// still navigate.
			if (accountsInfoVo.getAmount() == -1) {
				return;
			}

			//跳转
			switch (accountsInfoVo.getaType()) {
				case 1:// 钱包账户
					// An account that does not exist yet starts a status query. Its reply reaches
					// handleAuthenticationStatus through the authenticationQuery branch.
					if (accountsInfoVo.isExits()) {
						// The balance is passed net of freeze, matching the amount counted in the
						// total.
						BalanceAccountActivity.startWithStatus(activity,
								accountsInfoVo.getAccountState(),
								accountsInfoVo.getAmount() - accountsInfoVo.getFreezeAmount(),
								accountsInfoVo.getAvailableYearLimit());
					} else {
						showLoadingDialog();
						queryByTag("authenticationQuery");
					}
					break;
				case 2://通联积分
					TonlianIntegralActivity.start(activity, accountsInfoVo.getAmount() - accountsInfoVo.getFreezeAmount());
					break;
				case 3://通联卡
					TonglianCardActivity.start(activity);
					break;
				case 7://事通卡
					ShitongCardActivity.launch(activity,
							accountsInfoVo.getId(),
							accountsInfoVo.getAccountState() + "",
							accountsInfoVo.getAccountNo(),
							accountsInfoVo.getAmount() - accountsInfoVo.getFreezeAmount(),
							accountsInfoVo.getValidDate()
					);
					break;
				case 8://健康卡
					HealthCardActivity.startWithBalance(activity, accountsInfoVo.getAccountNo(), accountsInfoVo.getAmount() - accountsInfoVo.getFreezeAmount());
					break;
				case 12://福利积分
					// aTypes not listed in this switch do nothing when clicked.
					new RepaymentCardChecker(self()).startCheck();
					break;

			}
		}
	}

	private void queryXlbFinance() {
		// Both the success and failure branches of this reply go on to queryAccountInfo, so the
		// account rows load even if finance fails.
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		WalletApi.invokeR1007_0001_03(activity, params, new ActionResponseHandler(this, "queryXLBMyFinance"));
	}

	private void queryAccountInfo() {

		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		// The reply builds the card rows and fires the per-card balance queries.
		WalletApi.invokeR1006_0003_01(activity, params, new ActionResponseHandler(this, "getAccountInfo"));
	}

	private void queryEvviniaCard(String accountNos) {
		// accountNos is a comma-joined list built in the getAccountInfo branch.
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("TLKH", accountNos);
		WalletApi.invokeR1006_0006_11(activity, params, new ActionResponseHandler(this, "queryEvviniaCard"));
	}

	private void querySTCard(String accountNos) {
		// Called once per card, each with a single card number.
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("STKH", accountNos);
		WalletApi.invokeR1006_0006_21(activity, params, new ActionResponseHandler(this, "querySTCard"));
	}

	private void queryHealthCard() {
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0006_01(activity, params, new ActionResponseHandler(this, "queryHealthCard"));
	}

	private void queryByTag(String tag) {
		// The caller's tag picks the reply branch; here it is used only for "authenticationQuery".
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0001_08(activity, params, new ActionResponseHandler(this, tag));
	}

	private void createAccount() {
		//开户
		JsonObject params = new JsonObject();
		// Its reply opens the balance screen through the createAccount branch.
		params.put("YHBH", app.constants.userId);
		params.put("TYKH", app.constants.accountNo);
		params.put("ZHLX", "001");
		WalletApi.invokeR1006_0003_03(activity, params, new ActionResponseHandler(this, "createAccount"));
	}

	@Override
	public void onSuccess(JsonObject obj, String tag) {
		// Each tag matches one query method; the API response handler passes that tag back here.
		if ("queryXLBMyFinance".equals(tag)) {
			//总资产 和 昨日收益
			ListItem listItem = findItemByType(1);
			if (listItem != null) {
				// A provisional total, replaced by refreshTotalAmount once the account-info reply
				// succeeds.
				listItem.sequenceNo = obj.getLong("ZZC");
				listItem.startTime = obj.getLong("ZRZSY");
			}
			//计算理财可用余额
			JsonArray lcxx = obj.getJsonArray("CPDM");
			// With no products, the finance cells are set to 0, so they show zero rather than not
			// loaded.
			if (ObjectUtils.isEmpty(lcxx) || lcxx.length() <= 0) {//都没开通 把所有理财设置kyye = 0
				setPersonalAssetsBalance(0);
			} else {
				for (int i = 0; i < lcxx.length(); i++) {
					JsonObject jsonObject = lcxx.getJsonObject(i);
					if ("F".equals(jsonObject.getString("LCBK"))) {
						//理财宝替换 level = 4 的条目
						ListItem listItem1 = findItemByType(4);
						if (listItem1 != null) {
							// The new object takes the place of the placeholder, so its -1 KYYE no
							// longer applies.
							listItem1.payload = new PersonalAssetsVo(2, jsonObject, false);
						}
					} else {
						// Other codes update the matching "C" or "B" cell in place; codes with no
						// cell, such as "G", are ignored.
						PersonalAssetsVo personalAssetsVo = findPersonalAssets(jsonObject.getString("LCBK"));
						if (personalAssetsVo != null) {
							personalAssetsVo.setAssetsInfo(jsonObject);
						}
					}
				}
				// Only this branch redraws here; the zero case is redrawn once the account reply
				// arrives.
				adapter.notifyDataSetChanged();
			}
			queryAccountInfo();
		} else if ("getAccountInfo".equals(tag)) {
			// The dialog closes before the card balances arrive; those replies only redraw the
			// list.
			dismissLoadingDialog();
			listView.onRefreshComplete();
			//账户余额
			JsonObject cashObj = obj.getJsonObject("ZHXX");
			JsonObject lcase = cashObj.getJsonObject("CASH");
			AccountsInfoVo walletAccount = findAccountByType(1);
			if (walletAccount != null) {
				walletAccount.setCash(lcase);
			}

			//通联积分
			JsonObject bonusObj = cashObj.getJsonObject("BONUS");
			AccountsInfoVo bonusAccount = findAccountByType(2);
			if (bonusAccount != null) {
				bonusAccount.setBonus(bonusObj);
			}

			//福利积分
			JsonObject lfltobj = cashObj.getJsonObject("FLT");
			AccountsInfoVo welfareBonusAccount = findAccountByType(12);
			if (welfareBonusAccount != null) {
				welfareBonusAccount.setFLTBonus(lfltobj);
			}

			// Read again so the new card rows match the current visibility toggle.
			boolean isShow = CacheUtils.getBoolean("totalAssetsIsShow", true);
			// Card lists fill evvinia.payload first, then evvinia.extra, in the order 通联卡, 事通卡,
			// 健康卡. Only 健康卡 can spill into st, and only when both slots are taken.
			ListItem evvinia = new ListItem(isShow, 3);//第一行卡片
			ListItem st = new ListItem(isShow, 3);//放不下时的第二行卡片

			//通联卡
			JsonArray allinArray = cashObj.getJsonArray("ALLINPAYCARD");
			if (allinArray != null && allinArray.length() > 0) {
				List<AccountsInfoVo> evviniaCards = new ArrayList<AccountsInfoVo>();
				//查询总金额的tlkh
				String tlkh = "";

				for (int i = 0; i < allinArray.length(); i++) {
					AccountsInfoVo card = new AccountsInfoVo(0, "通联卡");
					card.setAllinpaycard(allinArray.getJsonObject(i));
					// Joins card numbers with a trailing comma, for example "A" and "B" become
					// "A,B,". The substring call below then gives "A,B".
					tlkh = tlkh + card.getAccountNo() + ",";
					evviniaCards.add(card);
				}
				evvinia.payload = evviniaCards;

				if (!ObjectUtils.isEmpty(tlkh)) {
					queryEvviniaCard(tlkh.substring(0, tlkh.length() - 1));
				}
			}

			//事通卡
			JsonArray stcardarray = cashObj.getJsonArray("STCARD");
			if (stcardarray != null && stcardarray.length() > 0) {
				List<AccountsInfoVo> shitongCards = new ArrayList<AccountsInfoVo>();

				List<String> sttklist = new ArrayList<String>();

				for (int i = 0; i < stcardarray.length(); i++) {
					AccountsInfoVo card = new AccountsInfoVo(0, "事通卡");
					card.setShitongcard(stcardarray.getJsonObject(i));
					sttklist.add(card.getAccountNo());
					shitongCards.add(card);
				}


				if (evvinia.payload == null) {
					evvinia.payload = shitongCards;
				} else {
					evvinia.extra = shitongCards;
				}

				// One request per card; each reply updates only the card matching the first entry
				// it returns.
				for (String s : sttklist) {
					querySTCard(s);
				}
			}

			//健康卡
			JsonArray healthyCardJsonArray = cashObj.getJsonArray("HEALTHYCARD");
			if (healthyCardJsonArray != null && healthyCardJsonArray.length() > 0) {
				List<AccountsInfoVo> healthCards = new ArrayList<AccountsInfoVo>();
				for (int i = 0; i < healthyCardJsonArray.length(); i++) {
					AccountsInfoVo card = new AccountsInfoVo(0, "健康卡");
					card.setHealthcard(healthyCardJsonArray.getJsonObject(i));
					healthCards.add(card);
				}

				if (evvinia.payload == null) {
					evvinia.payload = healthCards;
				} else if (evvinia.extra == null) {
					evvinia.extra = healthCards;
				} else {
					st.payload = healthCards;
				}

				if (!healthCards.isEmpty()) {
					queryHealthCard();
				}
			}

			//替换最后一项并追加卡片行
			if (evvinia.payload != null) {
				// The last entry is expected to be the level-5 row appended by buildPlaceholderItems(). A card
				// row takes its place, so this depends on the list having been rebuilt before
				// getAccountInfo succeeds.
				assetItems.remove(assetItems.size() - 1);
				assetItems.add(evvinia);
			}

			// A second card row is appended only when health cards did not fit in the first row.
			if (st.payload != null) {
				assetItems.add(st);
			}

			adapter.notifyDataSetChanged();//刷新list
			// refreshTotalAmount also notifies the adapter, so the balances seen in
			// calculateAmount are the ones just read.
			refreshTotalAmount();
		} else if ("queryEvviniaCard".equals(tag)) {
			JsonArray jsonArray = obj.getJsonArray("WBKLB");

			// An empty WBKLB marks every type-3 card -2, so they drop out of the total but can
			// still be clicked.
			if (!ObjectUtils.isEmpty(jsonArray)) {
				applyEvviniaCardAmounts(jsonArray);
				refreshTotalAmount();
			} else {
				List<AccountsInfoVo> evviniaCards = findAccountListByType(3);
				if (evviniaCards != null) {
					for (AccountsInfoVo evviniaCard : evviniaCards) {
						evviniaCard.setAmount(-2l);
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if ("querySTCard".equals(tag)) {
			// An empty reply marks all type-7 cards -2 instead of applying a balance.
			if (!ObjectUtils.isEmpty(obj)) {
				applyShitongCardAmount(obj);
				refreshTotalAmount();
			} else {
				List<AccountsInfoVo> shitongCards = findAccountListByType(7);
				if (shitongCards != null) {
					for (AccountsInfoVo shitongCard : shitongCards) {
						shitongCard.setAmount(-2l);
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if ("queryHealthCard".equals(tag)) {
			Long kyye = obj.getLong("KYYE");
			// A missing KYYE marks every type-8 card -2.
			if (!ObjectUtils.isEmpty(kyye)) {
				applyHealthCardAmount(kyye);
				refreshTotalAmount();
			} else {
				List<AccountsInfoVo> healthCards = findAccountListByType(8);
				if (healthCards != null) {
					for (AccountsInfoVo healthCard : healthCards) {
						healthCard.setAmount(-2l);
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if ("createAccount".equals(tag)) {//开户成功跳转钱包余额页面
			dismissLoadingDialog();
			// The wallet is flagged as existing, so later clicks go straight to the balance
			// screen.
			AccountsInfoVo accountsInfoVo = findAccountByType(1);
			if (accountsInfoVo != null) {
				accountsInfoVo.setExits(true);
				adapter.notifyDataSetChanged();

				BalanceAccountActivity.startWithStatus(activity,
						accountsInfoVo.getAccountState(),
						accountsInfoVo.getAmount() - accountsInfoVo.getFreezeAmount(),
						accountsInfoVo.getAvailableYearLimit());
			}
		} else if ("authenticationQuery".equals(tag)) {//余额账户状态查询
			dismissLoadingDialog();
			// The status object is built from the query reply; the method below returns early on
			// null.
			handleAuthenticationStatus(new AccountStatus(obj));
		}
	}

	@Override
	public void onResponse(String tag) {

	}

	@Override
	public void onFailure(JsonObject obj, String tag) {

		if ("queryXLBMyFinance".equals(tag)) {
			// -1 keeps the finance cells as not loaded and out of the total, and the chain
			// continues.
			setPersonalAssetsBalance(-1);
			queryAccountInfo();
		} else if ("getAccountInfo".equals(tag)) {
			dismissLoadingDialog();
			listView.onRefreshComplete();
			// Only single-account cells get -2. No card rows exist here, because they are built
			// only on success.
			setAccountAmount(-2l);
			//总资产设置为--
			ListItem listItem = findItemByType(1);
			// The level-1 row is always added by buildPlaceholderItems(), so no null check is made here.
			listItem.sequenceNo = -2L;
			// refreshTotalAmount is not called, so the header keeps the -2 set just above.
			adapter.notifyDataSetChanged();//刷新list

		} else if ("queryEvviniaCard".equals(tag)) {
			List<AccountsInfoVo> evviniaCards = findAccountListByType(3);
			if (evviniaCards != null) {
				for (AccountsInfoVo evviniaCard : evviniaCards) {
					evviniaCard.setAmount(-2l);
				}
			}

			adapter.notifyDataSetChanged();//刷新list
		} else if ("querySTCard".equals(tag)) {
			List<AccountsInfoVo> shitongCards = findAccountListByType(7);
			if (shitongCards != null) {
				for (AccountsInfoVo shitongCard : shitongCards) {
					shitongCard.setAmount(-2l);
				}
			}
			adapter.notifyDataSetChanged();//刷新list
		} else if ("queryHealthCard".equals(tag)) {
			List<AccountsInfoVo> healthCards = findAccountListByType(8);
			if (healthCards != null) {
				for (AccountsInfoVo healthCard : healthCards) {
					healthCard.setAmount(-2l);
				}
			}
			adapter.notifyDataSetChanged();//刷新list
		} else {
			// For these two requests the server's message is shown to the user.
			if ("authenticationQuery".equals(tag) || "createAccount".equals(tag)) {
				CustomDialog.showMessage(activity,obj.getString("message"));
				dismissLoadingDialog();
			} else {
				// Any other tag closes the dialog and redraws.
				dismissLoadingDialog();
				adapter.notifyDataSetChanged();
			}
		}
	}
	private void handleAuthenticationStatus(AccountStatus status) {
		// A status code of 1 only shows the under-review message. Otherwise a queue limit of 3 or
		// more offers to open the account directly through createAccount. Below that, a verified
		// user is sent to the authentication upgrade and anyone else to the add-card screen.
		if (status == null) return;

		if (1 == status.getStatusCode()) {//处理中
			CustomDialog.showMessage(TotalAssetsActivity.this, "人脸信息正在审核中，请稍后再试");
		} else {

			CustomDialog customDialog = new CustomDialog(this);

			if (status.getQueueLimit() >= 3) {
				customDialog.showDoubleButtonWithTitles("", "", "开通钱包余额账户，即可享受更快速、便捷的支付方式", "取消", "确认", new CustomDialog.DoubleButtonListener() {
					@Override
					public void onRightBtnListener() {
						showLoadingDialog();
						// The createAccount reply marks the wallet as existing and opens the
						// balance screen.
						createAccount();
					}

					@Override
					public void onLeftBtnListener() {
					}
				});
			} else {
				if (status.isVerified()) {
					customDialog.showDoubleButtonWithTitles("", "", "开通钱包余额需要您提升安全认证至高级，是否现在认证？", "取消", "去认证", new CustomDialog.DoubleButtonListener() {
						@Override
						public void onRightBtnListener() {
							MyAuthenticationRevisionActivity.start(activity);
						}

						@Override
						public void onLeftBtnListener() {
						}
					});
				} else {
					customDialog.showDoubleButtonWithTitles("", "", "开通钱包余额需要您添加至少3张不同银行的银行卡，是否现在添加？", "取消", "去添加", new CustomDialog.DoubleButtonListener() {
						@Override
						public void onRightBtnListener() {
							// The flag on FaceVerificationActivity is set before the add-card
							// screen opens; this class never reads it.
							FaceVerificationActivity.pendingAuthQuery = true;
							AddCardActivity.start(activity);
						}

						@Override
						public void onLeftBtnListener() {
						}
					});
				}
			}
		}
	}
}
