/*
 * Shows one advertisement image whose address comes from the fragment's arguments under the key
 * "img_url". onCreateView inflates the item layout and hands the address to the shared ImageLoader
 * with displayOptions. Those options show the hongbao placeholder while loading and on failure,
 * cache in memory, stretch the image to the view and decode it as RGB_565.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AdvertImageFragment extends Fragment {

    /**
     * 显示图片参数
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(com.evvinia.tonglianqianbao.R.drawable.hongbao_pic_nor).showImageOnFail(com.evvinia.tonglianqianbao.R.drawable.hongbao_pic_nor).cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
            .considerExifParams(true).build();

    public AdvertImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.evvinia.tonglianqianbao.R.layout.fragment_item, container, false);
        ImageView my_img = v.findViewById(com.evvinia.tonglianqianbao.R.id.iv_adv);

        // Arguments must be set before the view is created, because getArguments() returns null
        // otherwise and this line would throw.
        String imgUrl = getArguments().getString("img_url");

        try {
            // Any exception from the loader is only printed, so the inflated view is still
            // returned.
            ImageLoader.getInstance().displayImage(imgUrl, my_img, displayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        my_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
