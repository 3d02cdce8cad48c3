/*
 * Shows one coupon advertisement image and, when it is tapped, opens the screen its link type
 * names. The advert is handed in through setAdvert before the view is created, not through
 * arguments, so it lives only in this instance's field. onCreateView loads the advert's image
 * through the shared ImageLoader. It then installs a click listener that reads the same field when
 * the tap happens.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.coupons.CoupHuiDetailActivity;
import com.evvinia.tonglianqianbao.activity.coupons.CoupMerchantDetailActivity;
import com.evvinia.tonglianqianbao.adapter.bean.CoupAdvertVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.json.JsonObject;

public class CouponAdvertFragment extends Fragment {

    /**
     * 显示图片参数
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(com.evvinia.tonglianqianbao.R.drawable.hongbao_pic_nor).showImageOnFail(com.evvinia.tonglianqianbao.R.drawable.hongbao_pic_nor).cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
            .considerExifParams(true).build();

    /**
     * Stays null until setAdvert is called, and both the image loading and the click handler check
     * for null.
     */
    private CoupAdvertVo advert;

    public CouponAdvertFragment() {
    }

    public void setAdvert(CoupAdvertVo advert) {
        this.advert = advert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.evvinia.tonglianqianbao.R.layout.fragment_item, container, false);
        ImageView my_img = v.findViewById(com.evvinia.tonglianqianbao.R.id.iv_adv);

        try {
            // With no advert, a null address is passed instead of reading a field of a missing
            // object.
            ImageLoader.getInstance().displayImage(advert == null ? null : advert.getImg_url(), my_img, displayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        my_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (advert == null) {
                    return;
                }
                // Link type 1 opens the advert link in the web page screen with request code
                // 10010. Type 2 opens the merchant detail for store_sysno, and type 3 opens the
                // promotion detail. Any other value does nothing.
                switch (advert.getAdv_link_type()) {
                    case 1:// 网页链接
                        AgreementH5Activity.startAgreementWithUrl(getActivity(), 10010,
                                advert.getAdv_link());
                        break;
                    case 2:
                        CoupMerchantDetailActivity.start(getActivity(), advert.getStore_sysno());
                        break;
                    case 3:
                        //拼接商户门店信息
                        CoupMerchantStoreVo store = new CoupMerchantStoreVo(new JsonObject());
                        store.setStore_name(advert.getStore_name());
                        store.setAddress(advert.getAddress());
                        store.setService_tel(advert.getService_tel());
                        
                        CoupHuiDetailActivity.launch(getActivity(), advert.getPromotion_id(), store);
                        break;
                    default:
                        break;
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
