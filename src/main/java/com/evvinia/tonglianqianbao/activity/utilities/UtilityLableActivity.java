/*
 * Moves one bill item from its current tag to a tag the user picks. start passes the item id and
 * old tag id in the Intent, and setUpViews reads them and loads the user's tags into a
 * single-choice list. Tapping a tag marks only that tag as selected and immediately sends the move
 * request; a successful reply closes the screen. Tapping the name field clears every selection and
 * shows the state icon instead. Responses are dispatched in onSuccess by the method string given
 * to each SoaResponseHandler.
 */
package com.evvinia.tonglianqianbao.activity.utilities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.UtilityLabelAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.UtilityLableVo;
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

public class UtilityLableActivity extends BaseActivity implements View.OnClickListener, 
		AdapterView.OnItemClickListener, ApiCallback {
	private AipApplication app;
	
	private UtilityLabelAdapter adapter;
	
	private ListView lableListView;
	private ImageView stateIcon;
	private EditText lableNameEdit;
	
	/**
	 * Read from the Intent as a string and sent unchanged with the move request.
	 */
	private String itemId;
	/**
	 * The item's current tag id; it is 0 when the Intent carries no oldTagId extra.
	 */
	private long oldTagId;
	/**
	 * The same instance the adapter holds, refreshed in place by doGetTagsById.
	 */
	private List<UtilityLableVo> lables = new ArrayList<UtilityLableVo>();
	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_utility_lable, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("生活缴费");
		app = (AipApplication) getApplication();
		lableListView = findViewById(R.id.lv_lables);
		lableNameEdit = findViewById(R.id.et_lable_name);
		stateIcon = findViewById(R.id.iv_lable_state);
		
		lableListView.setOnItemClickListener(this);
		lableNameEdit.setOnClickListener(this);
		
		adapter = new UtilityLabelAdapter(activity, lables);
		lableListView.setAdapter(adapter);
		
		// Without an Intent the screen shows a toast and finishes, and no tags are loaded.
		if (getIntent() == null) {
			showShortToast("传入信息为空");
			finish();
		} else {
			itemId = getIntent().getStringExtra("itemId");
			oldTagId = getIntent().getLongExtra("oldTagId", 0);
			
			loadTags();
		}
	}
	
	private void loadTags() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put ("userId", app.constants.userId);
		ServiceGateway.getTagsById(activity, map, new SoaResponseHandler(this, "doGetTagsById"));
	}
	
	private void moveTagItem (long newTagId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put ("newTagId", newTagId);
		// oldTagId comes from the Intent, while newTagId comes from the tapped label.
		map.put ("oldTagId", oldTagId);
		map.put ("itemId", itemId);
		ServiceGateway.moveTagItem(activity, map, new SoaResponseHandler(this, "doMoveTagItem"));
	}
	
	private void addTag(String tagName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put ("tagName", tagName);
		// Only the tag name is sent with this request.
		ServiceGateway.addTag(activity, map, new SoaResponseHandler(this, "addJiaofeiTag"));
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
	public void onSuccess(JsonObject response, String method) {
		if ("doGetTagsById".equals(method)) {
			lables.clear();
			JsonArray historys = response.optJsonArray("historys");
			// The adapter is notified only when at least one tag arrives.
			if (!ObjectUtils.isEmpty(historys)&&historys.length() > 0) {
				for (int i = 0; i < historys.length(); i++) {
					JsonObject object = historys.getJsonObject(i);
					lables.add(new UtilityLableVo(object));
				}
				adapter.notifyDataSetChanged();
			}
		} else if ("doMoveTagItem".equals(method)) {
			showShortToast("修改成功");
			finish();
		}
	}

	@Override
	public void onFailure(JsonObject response, String method) {
		CustomDialog.showMessage(activity, response.getString("message"));
	}

	@Override
	public void onResponse(String method) {
		// 请求被手动取消回调
		showShortToast(R.string.cancel);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selection is exclusive: every label is cleared, then the tapped one is set. For example,
		// tapping position 1 of three tags leaves only index 1 selected.
		stateIcon.setVisibility(View.GONE);
		for (UtilityLableVo vo : lables)
			vo.setSelect(false);
		UtilityLableVo vo = lables.get(position);
		vo.setSelect(true);
		adapter.notifyDataSetChanged();
		// The move is sent on tap with no confirmation; the doMoveTagItem success then finishes
		// the screen.
		moveTagItem(vo.getTagId());
	}

	@Override
	public void onClick(View view) {
		for (UtilityLableVo vo : lables)
			vo.setSelect(false);
		adapter.notifyDataSetChanged();
		// The state icon marks the name field as the active choice in place of any listed tag.
		stateIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @param itemId 	            交易项ID
	 * @param oldTagId            交易项原始标签id
	 */
	public static void start(Activity activity, String itemId, long oldTagId) {
		// The extra keys match the ones setUpViews reads back.
		Intent intent = new Intent(activity, UtilityLableActivity.class);
		intent.putExtra("itemId", itemId);
		intent.putExtra("oldTagId", oldTagId);
		activity.startActivity(intent);
	}
	
}
