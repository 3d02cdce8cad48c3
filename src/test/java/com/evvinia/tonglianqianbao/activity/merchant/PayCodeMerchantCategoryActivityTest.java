package com.evvinia.tonglianqianbao.activity.merchant;

import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantInfoVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay-code merchant directory: a tapped row opens that merchant. */
@RunWith(RobolectricTestRunner.class)
public class PayCodeMerchantCategoryActivityTest {

    @Test
    public void opensTheTappedMerchant() throws Exception {
        PayWorld.login(PayWorld.member("13800000701", "韩二", 0L, null));
        PayCodeMerchantCategoryActivity.needReload = true;
        PayCodeMerchantCategoryActivity directory = Robolectric.buildActivity(PayCodeMerchantCategoryActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) directory.findViewById(R.id.lv_merchant_list)).getRefreshableView();
        waitFor(() -> rows(list).contains("悦来茶餐厅"));
        shadowOf(list).performItemClick(rows(list).substring(0, rows(list).indexOf("悦来茶餐厅")).split("\n", -1).length - 1);
        MerchantDetailActivity detail = next(directory, MerchantDetailActivity.class);
        assertEquals("悦来茶餐厅", ((MerchantInfoVo) detail.getIntent().getSerializableExtra("merchantInfo")).getName());
    }

    @Test
    public void listsAMerchantWhoseImagePathHasNoExtension() throws Exception {
        PayWorld.login(PayWorld.member("13800000702", "韩三", 0L, null));
        PayWorld.server().bank.catalogue("directoryMerchants").put(new JSONObject()
                .put("name", "老街面馆").put("address", "浦东新区东方路800号").put("phone", "021-58880003")
                .put("imageUrl", "merchant/laojie").put("firsttypename", "美食").put("virtualTypeCode", "FOOD")
                .put("cityCode", "310100").put("areaCode", "310115").put("longitude", 121.52).put("latitude", 31.23));
        PayCodeMerchantCategoryActivity.needReload = true;
        PayCodeMerchantCategoryActivity directory = Robolectric.buildActivity(PayCodeMerchantCategoryActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) directory.findViewById(R.id.lv_merchant_list)).getRefreshableView();
        waitFor(() -> rows(list).contains("老街面馆"));
    }
}
