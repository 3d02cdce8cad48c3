/*
 * Lets the user pick a city from a two-level list of provinces and their cities, then returns the
 * choice to the caller. setUpViews builds both lists with loadCityData before creating the
 * adapter, since the adapter is handed those list objects. onChildClick packs the chosen province
 * and city into a MerchantCityVo under the "selectCity" extra, sets RESULT_OK and finishes. The
 * caller receives it only if it started this screen for a result.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.CityExpandableAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [选择地区] 界面
 */
public class LocalCitySelectActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private ExpandableListView cityListView;
    private CityExpandableAdapter cityAdapter;

    /**
     * Group names, replaced wholesale in loadCityData by a fixed-size list built from the
     * province_name array.
     */
    private List<String> provinceNames = new ArrayList<String>(); // 省名
    /**
     * cityLists.get(i) holds the cities of provinceNames.get(i), so both lists are indexed by the
     * same group position.
     */
    private List<List<String>> cityLists = new ArrayList<List<String>>(); // 城市名

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_local_city_select, 3);
    }

    @Override
    public void setUpViews() {
        getTitleBar().setTitle("选择您所在的城市");

        cityListView = findViewById(R.id.elv_city_list);
        // Must run before the adapter is built. loadCityData replaces provinceNames with a new
        // list, so an adapter created earlier would keep the old empty one.
        loadCityData();
        cityAdapter = new CityExpandableAdapter(activity, provinceNames, cityLists);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // 选中城市
        Intent intent = new Intent();
        // groupPosition and childPosition index straight into the two lists. Group 0, child 0
        // gives the first province name paired with that same name plus 市.
        intent.putExtra("selectCity", new MerchantCityVo(2, provinceNames.get(groupPosition), cityLists.get(groupPosition).get(childPosition)));
        setResult(RESULT_OK, intent);
        finish();

        // Returning true tells ExpandableListView the click is handled.
        return true;
    }

    private void loadCityData() {

        // 加载省
        provinceNames.clear();
        // Clearing first keeps a repeat call from appending a second set of groups to cityLists.
        // provinceNames is replaced on the next line rather than refilled.
        cityLists.clear();
        // Arrays.asList gives a fixed-size view of the resource array, so this list cannot later
        // be added to or removed from.
        provinceNames = Arrays.asList(getResources().getStringArray(R.array.province_name));
        // 加载直辖市城市
        cityLists.add(Arrays.asList(provinceNames.get(0) + "市"));
        cityLists.add(Arrays.asList(provinceNames.get(1) + "市"));
        cityLists.add(Arrays.asList(provinceNames.get(2) + "市"));
        cityLists.add(Arrays.asList(provinceNames.get(3) + "市"));
        // 加载其他省城市
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_heilongjiang))); // 黑龙江
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_jilin))); // 吉林
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_liaoning))); // 辽宁
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_shandong))); // 山东
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_shanxi_)));
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_shanxi)));
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_hebei))); // 河北
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_heinan))); // 河南
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_hubei))); // 湖北
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_hunan))); // 湖南
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_hainan))); // 海南
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_jiangsu))); // 江苏
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_jiangxi))); // 江西
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_guangdong))); // 广东
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_guangxi))); // 广西
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_yunnan))); // 云南
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_guizhou))); // 贵州
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_sichuan))); // 四川
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_neimenggu))); // 内蒙古
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_ningxia))); // 宁夏
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_ganshu))); // 甘肃
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_qinghai))); // 青海
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_xizang))); // 西藏
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_xinjiang))); // 新疆
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_anhui))); // 安徽
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_zhejiang))); // 浙江
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_fujian))); // 福建
        cityLists.add(Arrays.asList(getResources().getStringArray(R.array.city_taiwan))); // 台湾
        // 加载其余地区城市
        cityLists.add(Arrays.asList(provinceNames.get(32) + "市"));
        cityLists.add(Arrays.asList(provinceNames.get(33) + "市"));
    }

}
