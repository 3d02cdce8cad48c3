/*
 * Shows an expandable list of provinces, each opening to its cities, and hands the tapped city
 * back to the activity that started this one. setUpViews fills two parallel lists from
 * string-array resources through loadCityData, gives both to CityExpandableAdapter and registers
 * this activity as the child-click listener. onChildClick wraps the tapped group's province and
 * child's city in a MerchantCityVo, returns it under "selectCity" with RESULT_OK and closes the
 * screen. Group i of provinceNames must always line up with entry i of cityNames, because both
 * lookups use the same group position.
 */
package com.evvinia.tonglianqianbao.activity.coupons;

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
 * Comment：地区选择
 */
public class CoupCitySelectActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener {

    private ExpandableListView cityListView;

    /**
     * Group labels in display order; loadCityData swaps this for the list read from the
     * province_name resource.
     */
    private List<String> provinceNames = new ArrayList<String>();

    /**
     * One city list per province; the outer index is the group position and the inner index is the
     * child position.
     */
    private List<List<String>> cityNames = new ArrayList<List<String>>();

    private CityExpandableAdapter cityAdapter;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_local_city_select, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("选择您所在的城市");

        // 获取数据
        cityListView = findViewById(R.id.elv_city_list);
        // Must run before the adapter is built, because loadCityData assigns a new provinceNames
        // list and the adapter receives whichever list object exists at construction time.
        loadCityData();
        cityAdapter = new CityExpandableAdapter(activity, provinceNames, cityNames);
        cityListView.setAdapter(cityAdapter);
        // Only child rows are handled, so tapping a province row just expands or collapses it.
        cityListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {

        Intent data = new Intent();

        // The province and city come from the same group position, e.g. group 4, child 2 gives
        // provinceNames[4] and cityNames[4][2].
        MerchantCityVo cityVo = new MerchantCityVo(2,
                provinceNames.get(groupPosition),
                cityNames.get(groupPosition).get(childPosition));

        // putExtra accepts this object only as Serializable or Parcelable, and the caller reads it
        // back under "selectCity".
        data.putExtra("selectCity", cityVo);

        setResult(RESULT_OK, data);
        finish();
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * 省份列表及各省城市列表，前四项与最后两项只含省份自身
     */
    private void loadCityData() {
        provinceNames.clear();
        cityNames.clear();
        provinceNames = Arrays
                .asList(getResources().getStringArray(R.array.province_name));
        // offset counts the group being filled, but it is read only by the single-entry groups: 0
        // to 3 and then 32 and 33 after the thirty-four adds, so province_name needs at least 34
        // entries.
        int offset = 0;
        // Groups 0 to 3 hold one child each, the province's own name, so picking it returns that
        // name as both province and city.
        cityNames.add(Arrays.asList(provinceNames.get(offset) + ""));
        offset++;
        cityNames.add(Arrays.asList(provinceNames.get(offset) + ""));
        offset++;
        cityNames.add(Arrays.asList(provinceNames.get(offset) + ""));
        offset++;
        cityNames.add(Arrays.asList(provinceNames.get(offset) + ""));
        offset++;
        // From group 4 to group 31 each child list comes from its own resource array, and the
        // order of these adds must match the order of province_name or cities land under the wrong
        // province.
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_heilongjiang)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_jilin)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_liaoning)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_shandong)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_shanxi_)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_shanxi)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_hebei)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_heinan)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_hubei)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_hunan)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_hainan)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_jiangsu)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_jiangxi)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_guangdong)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_guangxi)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_yunnan)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_guizhou)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_sichuan)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_neimenggu)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_ningxia)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_ganshu)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_qinghai)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_xizang)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_xinjiang)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_anhui)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_zhejiang)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_fujian)));
        offset++;
        cityNames.add(Arrays.asList(getResources().getStringArray(
                R.array.city_taiwan)));
        offset++;
        // Groups 32 and 33 again hold only the province's own name as their single child.
        cityNames.add(Arrays.asList(provinceNames.get(offset) + ""));
        offset++;
        cityNames.add(Arrays.asList(provinceNames.get(offset) + ""));
    }
}
