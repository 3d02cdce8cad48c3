/*
 * Lets the user type a merchant keyword, suggests earlier keywords that start with it, and returns
 * the keyword to the calling screen. History is kept as one comma-joined string in CacheUtils
 * under merchantHistoryInfo. loadHistory splits it into allHistory, and the text watcher filters
 * allHistory into searchResults, the list behind the ListView adapter. Pressing the button returns
 * the typed text with RESULT_OK and, if it is non-blank, moves it to the front of the stored
 * history.
 */
package com.evvinia.tonglianqianbao.activity.merchant;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

//商户搜索
public class MerchantSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	//搜索按钮
	private Button cancelButton;
	//搜索结果，搜索历史
	private List<String> searchResults=new ArrayList<String>();
	//历史记录
	private List<String> allHistory=new ArrayList<String>();
	//历史搜索ListView,搜索输入框
	private ListView historyList;
	private AutoCompleteTextView searchInput;
	//搜索结果ListView填充器
	private ArrayAdapter<String> adapter;
	//历史列表最大条目
	private int maxHistory=5;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_merchant_search);
	}

	@Override
	public void setUpViews() {
		//		Android版本低于4.4时隐藏title
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			this.findViewById(R.id.v_title).setVisibility(View.GONE);
		}
		//		初始化控件
		searchInput= findViewById(R.id.atv_search_info);
		cancelButton= findViewById(R.id.btn_cancel);
		historyList= findViewById(R.id.lv_history_search_info);
		//		初始化历史记录以及搜索结果
		loadHistory("merchantHistoryInfo");
		//		初始化搜索结果适配器
		adapter=new ArrayAdapter<String>(this, R.layout.item_auto_complete_mer, searchResults);
		//		设置填充器
		historyList.setAdapter(adapter);
		//		设置监听器
		cancelButton.setOnClickListener(this);
		historyList.setOnItemClickListener(this);
		//		设置搜索输入监听器
		searchInput.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		// The result is set whatever the button shows, so even when it reads cancel the typed text
		// is returned, untrimmed and possibly empty.
		Intent intent=new Intent();
		//		放置搜索的关键字
		intent.putExtra("merchantInfo", searchInput.getText().toString());
		//		返回搜索的关键字
		setResult(RESULT_OK, intent);
		// Blank input is still returned to the caller but is not added to history.
		if(!ObjectUtils.isEmpty(searchInput.getText().toString().trim()))
		{
			//			保持到搜索缓存中
			saveHistory("merchantHistoryInfo", searchInput.getText().toString().trim());
		}
		finish();
	}

	//	加载历史列表中的信息
	private void loadHistory(String key)
	{
		//		从缓存中获取历史信息
		String history=CacheUtils.get(key);
		//		判断缓存中是否有相关的历史数据
		if(!ObjectUtils.isEmpty(history))
		{
			//			分割历史信息
			String[] hisArrays=history.split(",");
			// Only the first maxHistory entries are loaded, and because saveHistory prepends these
			// are the newest. The stored string itself is never cut, so with seven saved keywords
			// the latest five are shown.
			int size=Math.min(hisArrays.length, maxHistory);
			//			我理所当然的决定只显示五条历史数据.
			for(int i=0;i<size;i++) {
				searchResults.add(hisArrays[i]);
				allHistory.add(hisArrays[i]);
			}
		}
	}

	//	添加到历史记录中
	private void saveHistory(String key, String history)
	{
		//		从缓存中提取出来历史记录
		String oldHistory=CacheUtils.get(key);
		//		首先将之前存在的历史数据删除，不然会出现重复添加的痛楚。删除历史中重复的信息
		String tempHistory="";
		// Entries equal to the keyword are removed wherever they sit in the list.
		// For example, old "a,b,c" with keyword "b" becomes "a,c" and is then saved as "b,a,c".
		for(String entry:oldHistory.split(","))
		{
			// The comparison is exact and case-sensitive, so "Cafe" is kept when "cafe" is saved.
			if(!entry.equals(history))
			{
				tempHistory=tempHistory.length()==0?entry:tempHistory+","+entry;
			}
		}
		//		如果之前没有历史数据，直接添加保存就好了
		if(ObjectUtils.isEmpty(tempHistory))
		{
			CacheUtils.put(key, history);
			//			如果之前有历史数据，用“，”拼接。
		}else {
			CacheUtils.put(key,history+","+tempHistory);
		}
	}

	//	搜索文本框输入监听器
	TextWatcher textWatcher =new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//			光标永远保持在文字的后面
			Selection.setSelection((Editable)searchInput.getText(), s.length());
			//			如果输入框有文字，则显示“搜索”，并且展现搜索结果
			if (s!=null&&s.length()>0)
			{
				//				设置搜索按钮值
				cancelButton.setText(MerchantSearchActivity.this.getResources().getString(R.string.search_name));
				//				清除搜索结果
				searchResults.clear();
				//				以输入框文字内容为准，开始挑选历史数据
				for(String info:allHistory)
				{
					// This is a case-sensitive prefix test over the loaded history only: typing
					// "ca" lists "cafe" but not "Cafe" or "bookcafe".
					if(info.startsWith(s.toString()))
					{
						searchResults.add(info);
					}
				}
			}else
			{
				//				没有输入文字则 显示取消按钮
				cancelButton.setText(MerchantSearchActivity.this.getResources().getString(R.string.app_cancel));
				//				清除搜索结果，并且填充为最新的历史数据（及其之前搜索的历史）
				searchResults.clear();
				// Empty input restores the full loaded history, newest first.
				searchResults.addAll(allHistory);
			}
			//			提醒数据改变
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	/**
	 * setText fires the text watcher, which narrows the list to entries starting with the chosen
	 * one and moves the cursor to the end.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		//		选择历史数据的时候，会替换搜索框里的数据为单击的历史数据
		searchInput.setText(searchResults.get(position));
	}
}
