/*
 * Shows the user's utility-payment history grouped by tag and lets them open, edit, delete or
 * re-query the saved bill items. Each resume requests the tag list. The doGetTagsById response
 * rebuilds a label list and a matching list of bill-item groups, and the shared adapter redraws
 * from those two lists. Every request goes through ServiceGateway with a SoaResponseHandler tagged
 * by a method string, and onSuccess dispatches on that string. Update and delete both reload the
 * tags afterwards. Tapping an item that has extra info first fetches its extension fields, and the
 * screen opens only once that reply arrives. A bottom popup offers separate entrances for
 * electric, water and gas.
 */
package com.evvinia.tonglianqianbao.activity.utilities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.UtilityHistoryAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BillItem;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.UtilityLableVo;
import com.evvinia.tonglianqianbao.customview.PullExpandableListView;
import com.evvinia.tonglianqianbao.customview.SlideLinearLayout;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活缴费历史记录 主页
 * */
public class UtilityHistoryActivity extends BaseActivity implements View.OnClickListener, 
		ExpandableListView.OnChildClickListener, UtilityHistoryAdapter.OnItemButtonClickListener,
		SlideLinearLayout.OnSlideListener, ApiCallback {

	/**
	 * Assigned in setUpViews; its constants.userId goes into every request map built below.
	 */
	private AipApplication app;
	/**
	 * Built once in initMorePopup; onResume dismisses it if it is still showing when the screen
	 * returns.
	 */
	private PopupWindow morePopup;

	private UtilityHistoryAdapter adapter;
	private PullExpandableListView utilityListView;

	private Button moreButton;
	/**
	 * Both lists are cleared and refilled in place, never reassigned, because these same instances
	 * are handed to the adapter and the list view in setUpViews.
	 */
	private List<UtilityLableVo> lables = new ArrayList<UtilityLableVo>();
	/**
	 * Index i of itemGroups holds the bill items of lables index i. doGetTagsById adds exactly one
	 * group per label, empty when the tag has no items, so the two positions always line up for
	 * onChildClick and onItemBtnClick.
	 */
	private List<ArrayList<BillItem>> itemGroups = new ArrayList<ArrayList<BillItem>>();
	/**
	 * Set in onChildClick and read again when the doQueryItemExts response arrives, so the reply
	 * uses whichever child was tapped most recently by then.
	 */
	private BillItem selectedItem;
	private UtilityLableVo selectedLable;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_utility_history, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("生活缴费");
		
		utilityListView = findViewById(R.id.elv_utility_list);
		moreButton = findViewById(R.id.btn_more_utility);
		moreButton.setOnClickListener(this);
		utilityListView.setOnChildClickListener(this);
		
		Button rightBtn = getTitlebarView().getRightBtn();
		// The cast requires the right button's parent to be a RelativeLayout; the width is widened
		// so the longer text fits.
		final LayoutParams layoutParams = (LayoutParams) rightBtn.getLayoutParams();
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		rightBtn.setText("缴费记录");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		app = (AipApplication) getApplication();
		
		// The adapter and the list view receive the same list instances that onSuccess clears and
		// refills, so the lists never need to be passed in again.
		adapter = new UtilityHistoryAdapter(this, lables, itemGroups);
		adapter.setOnItemButtonClickListener(this);
		utilityListView.setAdapter(adapter);
		utilityListView.setmUtilityTypes(itemGroups);
		// onResume calls isShowing on morePopup, so the popup must exist before the first resume.
		initMorePopup();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, so changes made in the detail screens appear
		// without a manual refresh.
		loadTags();
		if (morePopup.isShowing()) {
			morePopup.dismiss();
		}
	}

	private void loadTags() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", app.constants.userId);
		ServiceGateway.getTagsById(activity, map, new SoaResponseHandler(this,
				"doGetTagsById"));
	}

	/**
	 * pos indexes lables; only the tag id at that position and the new name are sent.
	 */
	private void updateTag(int pos, String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put ("userId", app.constants.userId);
		map.put("tagId", lables.get(pos).getTagId());
		map.put("tagName", name);
		ServiceGateway.updateTag(activity, map, new SoaResponseHandler(this, "doUpdateTag"));
	}
	
	private void deleteTagItem(long itemId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", app.constants.userId);
		map.put("itemId", itemId);
		ServiceGateway.deleteTagItem(activity, map, new SoaResponseHandler(this, "doDeleteTagItem"));
	}
	
	/**
	 * The reply fills field1 to field4 and opens the bill query screen for selectedItem.
	 */
	private void queryItemExts (long itemId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put ("userId",app.constants.userId);
		map.put("itemId", itemId);
		ServiceGateway.selectQueryExt(activity, map,new SoaResponseHandler(this, "doQueryItemExts"));
	}
	
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();

		// Runs after each request, successful or not, so the list redraws once doGetTagsById has
		// rebuilt both lists.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(JsonObject response, String method) {
		if ("doGetTagsById".equals(method)) {
			// Both lists are cleared together to keep their positions aligned; when historys is
			// absent or empty, both stay empty.
			lables.clear();
			itemGroups.clear();
			JsonArray historys = response.optJsonArray("historys");
			if (!ObjectUtils.isEmpty(historys)&&historys.length() > 0) {
				for (int i = 0; i < historys.length(); i++) {
					JsonObject tag = historys.getJsonObject(i);
					lables.add(new UtilityLableVo(tag));
					JsonArray tagItems = tag.optJsonArray("tagItems");
					if (!ObjectUtils.isEmpty(tagItems)&&tagItems.length() > 0) {
						ArrayList<BillItem> group = new ArrayList<BillItem>();
						for (int j = 0; j < tagItems.length(); j++) {
							JsonObject tagItem = tagItems.getJsonObject(j);
							group.add(new BillItem(tagItem));
						}
						itemGroups.add(group);
						// Groups that have items are expanded as they are parsed, while empty
						// groups stay collapsed.
						utilityListView.expandGroup(i);
					} else {
						// An empty placeholder keeps itemGroups the same length as lables.
						itemGroups.add(new ArrayList<BillItem>());
					}
				}
			}    
		} else if ("doUpdateTag".equals(method)) {
			showShortToast("修改成功");
			loadTags();
		}else if ("doDeleteTagItem".equals(method)) {
			showShortToast("删除成功");
			loadTags();
		}else if ("doQueryItemExts".equals(method)) {
			JsonArray queryExts = response.optJsonArray("queryExts");
			// Each field stays "" unless the reply names it; unknown names are ignored, and a
			// repeated name overwrites the earlier value. For example, two entries named field2
			// with values A then B leave field2 as B.
			String field1 = "", field2 = "", field3 = "", field4 = "";
			if (!ObjectUtils.isEmpty(queryExts)&&queryExts.length() > 0) {
				for (int i = 0; i < queryExts.length(); i++) {
					JsonObject tag = queryExts.getJsonObject(i);
					if(tag.getString("queryExtName").equals("field1")){
						field1 = tag.getString("queryExtValue");
					}else if(tag.getString("queryExtName").equals("field2")){
						field2 = tag.getString("queryExtValue");
					}else if(tag.getString("queryExtName").equals("field3")){
						field3 = tag.getString("queryExtValue");
					}else if(tag.getString("queryExtName").equals("field4")){
						field4 = tag.getString("queryExtValue");
					}
				}
			}    
			
			// getItemType is parsed to a long, so an empty type is stopped here with a toast
			// instead of reaching parseLong.
			if(ObjectUtils.isEmpty(selectedItem.getItemType())){
				showShortToast("水电煤类型不能为空");
			}else{
				UtilityQueryBillsActivity.start(activity, selectedItem.getCompanyId(), selectedItem.getQueryMethod(), selectedLable.getTagId(), selectedLable.getTagName(), "2", Long.parseLong(selectedItem.getItemType()), field1, field2, field3, field4, selectedItem.getBkId(), false,"");
			}
		}
	}

	@Override
	public void onFailure(JsonObject response, String method) {
		// All failures show the server's message field, whatever the request was.
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String method) {
		// 请求被手动取消回调
		showShortToast(R.string.cancel);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View arg1,
			int groupPosition, int childPosition, long arg4) {
		// Stored in fields because, for add-info items, they are needed again after the
		// asynchronous extension query.
		selectedLable = lables.get(groupPosition);
		selectedItem = itemGroups.get(groupPosition).get(childPosition);
		// Items with extra info need their extension fields first, so navigation waits for
		// doQueryItemExts; other items open the detail screen at once.
		if(selectedItem.isAddInfo()){
			queryItemExts(selectedItem.getItemId());
		}else{
			if(ObjectUtils.isEmpty(selectedItem.getItemType())){
				showShortToast("水电煤类型不能为空");
			}else{
				UtilityEntranceDetailActivity.start(activity, Long.parseLong(selectedItem.getItemType()), "", "", selectedItem.getTagId(), "", 0, selectedItem.getAreaId(), "");
			}
		}
		return false;
	}

	@Override
	public void onItemBtnClick(View view) {
		switch (view.getId()) {
		case R.id.tv_modify_type:
			// Positions come from the adapter's childGroupPosition and childPosition fields, not
			// from the clicked view.
			final UtilityLableVo ull = lables.get(adapter.childGroupPosition);
			// This local variable shadows the selectedItem field, and the field is left unchanged.
			final BillItem selectedItem = itemGroups.get(adapter.childGroupPosition).get(adapter.childPosition);
			if(ObjectUtils.isEmpty(selectedItem.getItemType())){
				showShortToast("水电煤类型不能为空");
			}else{
				if(selectedItem.isAddInfo()){
					// Edit mode passes "1". Add-info items also carry their company name, bank id,
					// item id and company id, while other items send blanks and 0.
					UtilityEntranceDetailActivity.start(activity, Long.parseLong(selectedItem.getItemType()), selectedItem.getCompanyName(), selectedItem.getBkId(), selectedItem.getTagId(), "1", selectedItem.getItemId(), selectedItem.getAreaId(), selectedItem.getCompanyId());
				}else{
					UtilityEntranceDetailActivity.start(activity, Long.parseLong(selectedItem.getItemType()), "", "", selectedItem.getTagId(), "1", 0, selectedItem.getAreaId(),"");
				}
			}
			break;
		case R.id.tv_delete_type:
			deleteTagItem(itemGroups.get(adapter.childGroupPosition).get(adapter.childPosition).getItemId());
			break;
		case R.id.tv_modify:
			// When the adapter has no edit text, nothing is sent.
			if (adapter.editText != null)
				updateTag(adapter.modifyPosition, adapter.editText.getText().toString());
			break;
		}

	}

	@Override
	public void onClick(View view) {
		if (!ObjectUtils.isEmpty(app.location))
			app.location.getCity();
		switch (view.getId()) {
		case R.id.btn_right:
			// 缴费记录
			Intent intent = new Intent(this, BillCountActivity.class);
			intent.putExtra("filter", new BillSelectInfoVo(5, "缴费记录","#2979d2"));
			startActivity(intent);
			break;
		case R.id.btn_more_utility:
			// Shown at the bottom of the window, anchored on the button that was tapped.
			morePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_electric:
			// Each entrance passes its own type as the first argument (electric 2, water 1, gas
			// 3), with every other argument blank or zero.
			UtilityEntranceDetailActivity.start(activity, 2L,"", "", 0, "", 0L, "","");
			break;
		case R.id.ll_water:
           UtilityEntranceDetailActivity.start(activity, 1L, "","", 0, "", 0L, "","");
			break;
		case R.id.ll_gas:
			UtilityEntranceDetailActivity.start(activity, 3L, "", "", 0, "", 0L, "","");
			break;
		case R.id.btn_popup_cancal:
			morePopup.dismiss();
			break;
		}
	}

	/**
	 * 创建"更多缴费"弹窗（电、水、燃气入口）
	 */
	private void initMorePopup() {
		// A semi-transparent black backdrop fills the area behind the full-screen popup's content.
		ColorDrawable cd = new ColorDrawable(0x7f000000);
		View root = LayoutInflater.from(activity).inflate(
				R.layout.popup_utility_more, null);
		morePopup = new PopupWindow(root, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Outside-touchable plus focusable lets taps outside the content, or the back key, close
		// the popup.
		morePopup.setOutsideTouchable(true);
		morePopup.setBackgroundDrawable(cd);
		morePopup.setFocusable(true);
		morePopup.update();

		LinearLayout ll_electric = (LinearLayout) root
				.findViewById(R.id.ll_electric);
		LinearLayout ll_water = root.findViewById(R.id.ll_water);
		LinearLayout ll_gas = root.findViewById(R.id.ll_gas);
		Button btn_popup_cancal = (Button) root
				.findViewById(R.id.btn_popup_cancal);
		ll_electric.setOnClickListener(this);
		ll_water.setOnClickListener(this);
		ll_gas.setOnClickListener(this);
		btn_popup_cancal.setOnClickListener(this);

	}

	/**
	 * The row most recently reported with state 2; other rows are closed against it.
	 */
	private SlideLinearLayout slidingLayout;

	@Override
	public void onSlideStateChanged(View view, int state) {
		// When a different row changes state, the tracked row is closed, so only one tracked row
		// stays open at a time.
		if (slidingLayout != null && slidingLayout != view) {
			slidingLayout.close();
		}
		// Only a view reporting state 2 becomes the tracked row.
		if (state == 2) {
			slidingLayout = (SlideLinearLayout) view;
		}
	}

}
