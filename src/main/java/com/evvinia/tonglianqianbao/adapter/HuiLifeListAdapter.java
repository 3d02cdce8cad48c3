/*
 * Builds the rows of a feed list from HuiLifeProduct items and picks each row's section by its
 * status. Status 1 fills a grid of up to eight icons, 2 shows a section title, and 3 goes to
 * bindItemByType, which switches on the getImageUrl string. getView first hides every section, so
 * a recycled row shows only what the current product turns back on. Taps reach one
 * ItemClickListener with the row position and item index stored as view tags. Carousel touches are
 * classified by FlingListener through the shared touchState field.
 */
package com.evvinia.tonglianqianbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.view.CountDownView;
import com.evvinia.tonglianqianbao.util.view.CustomViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: HuiLifeListAdapter
 * @Description: 资讯列表的数据适配器
 */
public class HuiLifeListAdapter extends BaseAdapter {

    /**
     * viewflipper 滑动触点事件的状态，0为上下滑动，1为滑动事件，2为单击事件
     */
    private int touchState = 2;

    /**
     * 倒计时的监听接口
     */
    private CountDownView.CountDownListener countDownListener = null;

    /**
     * 列表的item点击事件
     */
    private ItemClickListener clickListener = null;

    /**
     * Holds every section of one shared row layout; rows are never inflated per type, and getView
     * only toggles which sections are visible.
     */
    class HuiLifeViewHolder {
        /** 专区活动的图标显示 **/
        // 切图区域
        View headerView;

        /**
         * 图标区域
         */
        View icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8;

        /**
         * 专区，标题显示区域
         **/
        LinearLayout titleLayout;

        /**
         * 合作社公司名称
         **/
        TextView companyNameView, companyTagView;
        /**
         * Its image and height switch between the default zone icon and the company icon in
         * getView.
         */
        ImageView cionImage;

        /**
         * 活加拼
         **/
        // 容器
        View hjpContainer;

        // 图片轮播
        RelativeLayout flipperLayout;
        /**
         * Its slides are rebuilt on each bind, and pointLayout holds one dot per slide in the same
         * order, so the displayed child index also indexes the dots.
         */
        CustomViewFlipper flipper;
        LinearLayout pointLayout;

        // 两栏平铺和分割线
        View lineView;

        // 秒杀
        RelativeLayout msLayout;
        ImageView msIcon;
        /**
         * Counts down to either the start time or the end time of a sale product, and is given the
         * shared countDownListener after binding.
         */
        CountDownView countDownView;

        // 专区商品
        LinearLayout msInfoLayout;
        ImageView msBackground;
        TextView msStatusView;

        // 吧啦吧啦区域
        LinearLayout imageInfoLayout;

        // 横向滑动的图片信息
        HorizontalScrollView imageScroll;
        /**
         * Holds the fixed-width images of the horizontal strip inside imageScroll.
         */
        LinearLayout scrollImageContainer;
    }

    /**
     * 上下文对象
     */
    private Context context = null;

    /**
     * 数据项集合
     */
    private List<HuiLifeProduct> items = null;

    /**
     * 图片加载器的专属配置
     */
    private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.hui_lift_img_loading_animation)
            .showImageForEmptyUri(R.drawable.huilife_icon_localedition_04).showImageOnFail(R.drawable.huilife_icon_localedition_04).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    /**
     * 图片加载器信息点的专属配置
     */
    private DisplayImageOptions plainOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();
    /**
     * 默认的图片加载器配置
     */
    private DisplayImageOptions loadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.picture_loading).showImageForEmptyUri(R.drawable.picture_loading).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    /**
     * 私有的图片缓存
     **/
    private Map<String, ImageView> imageViewCache = new HashMap<String, ImageView>();

    /**
     * 布局加载器
     */
    private LayoutInflater inflater = null;

    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;

    /**
     * 构造一个对象。
     *
     * @param context  上下文环境
     * @param itemList 数据项集合
     */
    public HuiLifeListAdapter(Context context, List<HuiLifeProduct> itemList) {
        this.context = context;
        this.items = itemList;
        this.inflater = LayoutInflater.from(context);
        // Screen width is read once here and reused for every carousel, strip and sale height
        // computed below.
        this.screenWidth = DeviceInfo.getScreenWidth(context);
    }

    public int getCount() {
        // Like getCount, uses the list as given, so a null list throws.
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The position is used as the id, so ids shift when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HuiLifeViewHolder holder = null;
        if (convertView == null) {
            holder = new HuiLifeViewHolder();
            // 获取item的布局
            convertView = inflater.inflate(R.layout.item_hui_lift, null);
            // 图标网格数据关联
            holder.headerView = convertView.findViewById(R.id.ll_hsh);
            holder.icon1 = convertView.findViewById(R.id.i_one);
            holder.icon2 = convertView.findViewById(R.id.i_two);
            holder.icon3 = convertView.findViewById(R.id.i_three);
            holder.icon4 = convertView.findViewById(R.id.i_four);
            holder.icon5 = convertView.findViewById(R.id.i_five);
            holder.icon6 = convertView.findViewById(R.id.i_six);
            holder.icon7 = convertView.findViewById(R.id.i_seven);
            holder.icon8 = convertView.findViewById(R.id.i_eight);

            // 合作社公司名称
            holder.companyNameView = convertView.findViewById(R.id.tv_company_name);
            holder.companyTagView = (TextView) convertView.findViewById(R.id.tv_company_tag);
            holder.cionImage = convertView.findViewById(R.id.iv_cion);
            holder.titleLayout = convertView.findViewById(R.id.ll_flzq_title);

            // 活加拼容器
            holder.hjpContainer = convertView.findViewById(R.id.in_hjp);
            // 图片轮播
            holder.flipperLayout = convertView.findViewById(R.id.rl_vf_layout);
            holder.flipper = (CustomViewFlipper) convertView.findViewById(R.id.vf_a);
            holder.pointLayout = convertView.findViewById(R.id.ll_point);
            // 两栏平铺和分割线
            holder.lineView = convertView.findViewById(R.id.v_line);
            // 秒杀
            holder.msLayout = convertView.findViewById(R.id.rl_ms);
            holder.msIcon = convertView.findViewById(R.id.iv_ms_icon);
            holder.countDownView = convertView.findViewById(R.id.cdv_count_down);
            // 商品
            holder.msInfoLayout = convertView.findViewById(R.id.ll_ms_info);
            holder.msBackground = convertView.findViewById(R.id.iv_ms_bg);
            holder.msStatusView = convertView.findViewById(R.id.tv_ms_status);
            // 吧啦吧啦区域
            holder.imageInfoLayout = convertView.findViewById(R.id.ll_image_info);

            // 横向滑动
            holder.imageScroll = convertView.findViewById(R.id.sv_image);
            holder.scrollImageContainer = convertView.findViewById(R.id.ll_scroll_image);

            // 数据封装到View
            convertView.setTag(R.id.hui_lift_sysid, holder);
        } else {
            // Uses a keyed tag, leaving the row's plain tag free for other use.
            holder = (HuiLifeViewHolder) convertView.getTag(R.id.hui_lift_sysid);
        }

        // 视图布局，初始化
        holder.headerView.setVisibility(View.GONE);

        // Every section starts hidden so a recycled row keeps nothing from its previous product.
        // The icon slots, company views, countdown and divider height are not reset here; only the
        // branch that uses them sets them again.
        holder.titleLayout.setVisibility(View.GONE);
        holder.hjpContainer.setVisibility(View.GONE);
        holder.flipperLayout.setVisibility(View.GONE);
        holder.lineView.setVisibility(View.GONE);
        holder.msLayout.setVisibility(View.GONE);
        holder.msInfoLayout.setVisibility(View.GONE);
        holder.imageInfoLayout.setVisibility(View.GONE);
        holder.imageScroll.setVisibility(View.GONE);

        // 获取数据，开始绑定数据
        HuiLifeProduct product = this.items.get(position);
        // 先处理，图标区域
        if (1 == product.getStatus()) {
            // 绑定网格数据
            bindIconGrid(holder, product.getGoodsList(), position);

        } else if (2 == product.getStatus()) {
            // 显示标题部分
            holder.titleLayout.setVisibility(View.VISIBLE);
            // 绑定合作社名字
            if (ObjectUtils.isEmpty(product.getExtraText())) {
                // With no extra text, the default zone icon is shown at its natural height and the
                // company views are hidden.
                holder.cionImage.setImageResource(R.drawable.index_title_welfarezone);
                // 高度
                ViewGroup.LayoutParams lp = holder.cionImage.getLayoutParams();
                // The height must be reset because the other branch fixes it to a scaled value,
                // and the view may be a recycled one.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.cionImage.setLayoutParams(lp);
                // 隐藏合作社
                holder.companyNameView.setVisibility(View.GONE);
                holder.companyTagView.setVisibility(View.GONE);
            } else {
                // With extra text, the company icon is forced to a height of 30 scaled by
                // CommonUtils.scaleDimension, and the company name is shown.
                holder.cionImage.setImageResource(R.drawable.hlc_icon_vip);
                ViewGroup.LayoutParams lp = holder.cionImage.getLayoutParams();
                lp.height = CommonUtils.scaleDimension(context, 30);
                holder.cionImage.setLayoutParams(lp);

                holder.companyNameView.setText(product.getExtraText());
                // 显示合作社
                holder.companyNameView.setVisibility(View.VISIBLE);
                holder.companyTagView.setVisibility(View.VISIBLE);
            }

        } else if (3 == product.getStatus()) {
            // Status values other than 1, 2 and 3 leave every section hidden, so such a row
            // renders empty.
            holder.hjpContainer.setVisibility(View.VISIBLE);
            // 根据类型填充商品
            bindItemByType(holder, product, position);
        }

        return convertView;
    }

    /**
     * 方法描述：设置列表项的点击监听器
     *
     * @param clickListener void
     */

    public void setClickListener(ItemClickListener clickListener) {
        // Grid cells attach click handlers only if a listener exists at bind time, so set this
        // before the list is shown.
        this.clickListener = clickListener;
    }

    /**
     * Applied to a countdown only when a sale row with parseable times is bound.
     */
    public void setCountDownListener(CountDownView.CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * 方法描述：图标网格的绑定
     *
     * @param holder 图标容器信息
     * @param list   网格元素集合
     * @return void
     */
    private void bindIconGrid(HuiLifeViewHolder holder, ArrayList<HuiLIfeInfoVo> list, final int position) {
        // A null or empty list hides the grid with INVISIBLE, so the header keeps its space,
        // unlike the GONE used for the reset in getView.
        if (null == list || list.isEmpty()) {
            // 不显示网格区域
            holder.headerView.setVisibility(View.INVISIBLE);
        } else {
            // 显示网格区域
            holder.headerView.setVisibility(View.VISIBLE);
            // 图片加载器
            ImageLoader loader = ImageLoader.getInstance();

            // 最多显示8个图标
            int count = list.size() < 8 ? list.size() : 8;

            // 循环遍历
            for (int i = 0; i < 8; i++) {
                View view = null;
                // Every i from 0 to 7 maps to one of the fixed slots, so view is never null.
                switch (i) {
                    case 0:
                        view = holder.icon1;
                        break;
                    case 1:
                        view = holder.icon2;
                        break;
                    case 2:
                        view = holder.icon3;
                        break;
                    case 3:
                        view = holder.icon4;
                        break;
                    case 4:
                        view = holder.icon5;
                        break;
                    case 5:
                        view = holder.icon6;
                        break;
                    case 6:
                        view = holder.icon7;
                        break;
                    case 7:
                        view = holder.icon8;
                        break;
                }
                // All eight slots are walked. Slots at or past count become INVISIBLE, not GONE,
                // so the grid keeps its shape; for example, five items leave icon6 to icon8 blank
                // but in place.
                view.setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
                if (i >= count) {
                    continue;
                }
                // 图标设置
                ImageView img = view.findViewById(R.id.iv_icon);
                // 角标设置
                ImageView couner = view.findViewById(R.id.iv_couner);
                // 标记图片
                ImageView flogo = view.findViewById(R.id.iv_trans_sign);
                // 文字设置
                TextView textView = view.findViewById(R.id.tv_name);
                // 获取当前项数据
                HuiLIfeInfoVo info = list.get(i);
                // 文字
                textView.setText(info.getName());
                // 更多特殊块
                if (99999L == info.getType()) {
                    // Type 99999 marks the more tile. It uses a local icon, never shows a corner
                    // badge, and ignores its logo and action URLs.
                    img.setImageResource(R.drawable.indexicon_more);
                    // 显示logo
                    img.setVisibility(View.VISIBLE);
                    // 隐藏角标
                    couner.setVisibility(View.GONE);
                } else {
                    // logo处理
                    if (ObjectUtils.isEmpty(info.getLogoUrl())) {
                        // Clears any image left over from a recycled cell before hiding the view.
                        img.setImageResource(0);
                        img.setVisibility(View.GONE);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        loader.displayImage(info.getLogoUrl(), img, iconOptions);
                    }

                    // 角标处理
                    if (ObjectUtils.isEmpty(info.getActionUrl())) {
                        couner.setVisibility(View.GONE);
                    } else {
                        couner.setVisibility(View.VISIBLE);
                        // The action URL is loaded as the corner badge image, using options that
                        // set no loading or failure image.
                        loader.displayImage(info.getActionUrl(), couner, plainOptions);
                    }
                }
                // 标记处理
                if (info.isShowSign()) {
                    flogo.setVisibility(View.VISIBLE);
                } else {
                    flogo.setVisibility(View.GONE);
                }

                // 点击事件绑定
                if (null != clickListener) {
                    // 给每个点击的View设置position tag
                    view.setTag(R.id.native_product_one, position);
                    // The row position and the cell index travel as tags, so the one shared
                    // listener can tell which product and which icon was tapped.
                    view.setTag(R.id.native_product_two, i);

                    // 视图点击事件
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // With no listener at bind time, no handler is attached, and a
                            // recycled cell keeps any handler it already had.
                            clickListener.onClick(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * 方法描述：根据类型，填充对应的商品信息数据
     *
     * @param holder   容纳item信息
     * @param product  商品数据类型
     * @param position 资讯下标，作为tag使用，用于点击事件获取索引数据进行跳转页面
     *                 void
     */
    private void bindItemByType(HuiLifeViewHolder holder, HuiLifeProduct product, final int position) {

        // The layout is chosen by the literal value of getImageUrl. Any value not listed falls to
        // the final branch, which only shows the divider at its current height.
        if ("na".equals(product.getImageUrl())) {
            // ==== 图片轮播 ===
            holder.flipperLayout.setVisibility(View.VISIBLE);

            // The flipper and the dots are emptied first because a recycled row may still hold the
            // previous product's slides.
            holder.flipper.removeAllViews();
            holder.pointLayout.removeAllViews();

            List<HuiLifeProduct.ServiceItem> list = product.getServiceItems();
            // The height is the screen width divided by getRateFirst; for example, a 1080 px
            // screen with a rate of 2 gives 540 px.
            final int viewHeight = (int) (screenWidth / product.getRateFirst());
            holder.flipper.setMinimumHeight(viewHeight);

            // 添加数据的填充
            for (int i = 0; i < list.size(); i++) {
                HuiLifeProduct.ServiceItem item = list.get(i);
                // 点位填充
                holder.pointLayout.addView(createPointIndicator(i), i);

                // Slides are built with clicks disabled, because the flipper's touch listener
                // below reports taps itself.
                holder.flipper.addView(createImageView(true, position, i, -1, -1, item.getImageUrl()));
            }
            // 父容器
            final LinearLayout points = holder.pointLayout;

            // Auto-flipping runs only with two or more slides. Calling stopFlipping otherwise also
            // halts a timer left running by a recycled row.
            if (list.size() > 1) {
                holder.flipper.startFlipping();
            } else {
                holder.flipper.stopFlipping();
            }

            holder.flipper.setOnFlipListener(new CustomViewFlipper.FlipListener() {

                @Override
                public void onFlipPrevious(CustomViewFlipper flipper) {

                    // points is the dot layout that belongs to this flipper's own row.
                    for (int i = 0; i < points.getChildCount(); i++) {
                        points.getChildAt(i).setEnabled(false);
                    }
                    // 点亮当前显示项对应的点
                    points.getChildAt(flipper.getDisplayedChild()).setEnabled(true);

                }

                @Override
                public void onFlipNext(CustomViewFlipper flipper) {

                    // Same update as onFlipPrevious: every dot is disabled, then the dot at the
                    // displayed child index is enabled.
                    for (int i = 0; i < points.getChildCount(); i++) {
                        points.getChildAt(i).setEnabled(false);
                    }
                    // 点亮当前显示项对应的点
                    points.getChildAt(flipper.getDisplayedChild()).setEnabled(true);
                }
            });

            holder.flipper.requestFocus();
            holder.flipper.requestFocusFromTouch();
            // 创建手势监听对象&触屏监听
            final GestureDetector gestureDetector = new GestureDetector(context, new FlingListener(holder.flipper));

            // Each event first resets touchState to 2, then lets FlingListener reclassify it. A
            // tap is reported only on ACTION_UP while the state is still 2. Only a vertical fling
            // (state 0) returns false, which lets the list scroll; taps and horizontal swipes are
            // consumed.
            holder.flipper.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 重置状态
                    touchState = 2;
                    // 交给手势事件监听器处理
                    gestureDetector.onTouchEvent(event);

                    // getCurrentView is a slide from createImageView, whose tags carry the row
                    // position and the slide index.
                    if (2 == touchState && null != clickListener && MotionEvent.ACTION_UP == event.getAction()) {
                        // 触发点击事件列表,需要计算索引
                        clickListener.onClick(((CustomViewFlipper) v).getCurrentView());
                    }

                    // 此处表示是否向下传递事件
                    return 0 == touchState ? false : true;
                }
            });

        } else if ("np".equals(product.getImageUrl())) {

            // ==== 吧啦吧啦区域 ===
            holder.imageInfoLayout.setVisibility(View.VISIBLE);

            // Emptied before refilling, since a recycled row may still hold old images.
            holder.imageInfoLayout.removeAllViews();

            List<HuiLifeProduct.ServiceItem> list = product.getServiceItems();

            // 默认按照纵向等分
            final int viewHeight = list.isEmpty() ? 0 : (int) (screenWidth / list.size() / product.getRateFirst());
            // The minimum height is the screen width split across the images and then divided by
            // getRateFirst; for example, 1080 px, three images and a rate of 1 give 360 px. An
            // empty list gives 0, which avoids dividing by zero.
            holder.imageInfoLayout.setMinimumHeight(viewHeight);
            for (int i = 0; i < list.size(); i++) {
                HuiLifeProduct.ServiceItem item = list.get(i);
                // A width and height of -1 pass through as MATCH_PARENT with weight 1, so the
                // images share the layout's space.
                holder.imageInfoLayout.addView(createImageView(false, position, i, -1, -1, item.getImageUrl()));
            }
        } else if ("nsr".equals(product.getImageUrl())) {
            // ==== 横向滑动的图片 ===
            holder.imageScroll.setVisibility(View.VISIBLE);

            holder.scrollImageContainer.removeAllViews();

            List<HuiLifeProduct.ServiceItem> list = product.getServiceItems();
            // Each image is the screen width times getRateSecond wide, and that width divided by
            // getRateFirst high; for example, both rates at 1 give a full-width square.
            final int viewWidth = (int) (screenWidth * product.getRateSecond());
            final int viewHeight = (int) (viewWidth / product.getRateFirst());
            // 滚动布局修正
            holder.imageScroll.setMinimumHeight(viewHeight);

            for (int i = 0; i < list.size(); i++) {
                HuiLifeProduct.ServiceItem item = list.get(i);
                // A fixed width sizes each image individually, so the strip can grow wider than
                // the screen and scroll.
                holder.scrollImageContainer.addView(createImageView(false, position, i, viewWidth, -1, item.getImageUrl()));
            }

        } else if ("ns".equals(product.getImageUrl())) {
            // ==== 秒杀 ===
            holder.msLayout.setVisibility(View.VISIBLE);
            // 绑定
            holder.msLayout.setTag(R.id.native_product_one, position);
            // Item index 0 marks the panel itself for the shared click listener.
            holder.msLayout.setTag(R.id.native_product_two, 0);
            // 点击事件
            holder.msLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (null != clickListener) {
                        clickListener.onClick(v);
                    }
                }
            });

            // 商品图标
            ImageLoader.getInstance().displayImage(product.getUnitPrice(), holder.msIcon, plainOptions);

            // 设置倒计时 开始时间、结束时间
            Date nowDate = new Date();
            // Both times use the shared date-time pattern. If either fails to parse, the countdown
            // and its listener keep whatever the recycled row had.
            Date startDate = DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, product.getStartTime());
            Date endDate = DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, product.getEndTime());

            // 时间无法解析时不处理倒计时
            if (null != startDate && null != endDate) {
                // Before the start, it counts down to the start. After the end, it hides the day
                // and time parts. In between, it counts down to the end.
                if (nowDate.before(startDate)) {
                    // 距开始(未开始)
                    holder.countDownView.getTv_name().setText("距开始");
                    // 倒计时
                    holder.countDownView.startCountDown(startDate);

                } else if (nowDate.after(endDate)) {
                    // 已结束
                    holder.countDownView.getTv_name().setText("已结束");
                    // 隐藏详细的时
                    holder.countDownView.getLl_day().setVisibility(View.GONE);
                    holder.countDownView.getLl_time().setVisibility(View.GONE);

                } else {
                    // 距结束
                    holder.countDownView.getTv_name().setText("距结束");

                    holder.countDownView.startCountDown(endDate);
                }

                // 设置监听器
                holder.countDownView.setmCountDownListener(countDownListener);
            }

        } else if ("nsg".equals(product.getImageUrl())) {
            // ==== 秒杀商品 ===
            holder.msInfoLayout.setVisibility(View.VISIBLE);

            List<HuiLifeProduct.ServiceItem> list = product.getServiceItems();
            // Only the first service item is used, for the background. With none, the status,
            // height and background keep the recycled row's values.
            if (null != list && !list.isEmpty()) {
                HuiLifeProduct.ServiceItem item = list.get(0);
                // 状态修正
                holder.msStatusView.setText(product.getStatusText(product.getIndex()));

                // The status text and badge both come from the product's own lookup by its index.
                holder.msStatusView.setBackgroundResource(product.getStatusIcon(product.getIndex()));

                final int viewHeight = (int) (screenWidth / product.getRateFirst());
                // Same height rule as the carousel: screen width divided by getRateFirst.
                holder.msInfoLayout.setMinimumHeight(viewHeight);

                // 绑定背景图片
                if (ObjectUtils.isEmpty(item.getImageUrl())) {
                    holder.msBackground.setImageResource(R.drawable.picture_loading);
                } else {
                    ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.msBackground, iconOptions);
                }
            }

            // 绑定
            holder.msInfoLayout.setTag(R.id.native_product_one, position);
            // The click tags and handler are set even when the item list is empty.
            holder.msInfoLayout.setTag(R.id.native_product_two, 0);

            // 点击事件
            holder.msInfoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (null != clickListener) {
                        clickListener.onClick(v);
                    }
                }
            });

        } else if ("nsp".equals(product.getImageUrl())) {
            // ==== 分割线 ===
            int viewHeight = CommonUtils.scaleDimension(context, (float) product.getRateThird());
            // The divider height is getRateThird scaled by CommonUtils.scaleDimension, written
            // straight into the existing layout params.
            holder.lineView.setVisibility(View.VISIBLE);
            holder.lineView.getLayoutParams().height = viewHeight;
            // Color.parseColor throws IllegalArgumentException on an unrecognised string, so a bad
            // tagline falls back to the global background colour.
            try {
                if (ObjectUtils.isEmpty(product.getTagline())) {
                    holder.lineView.setBackgroundResource(R.color.global_bg);
                } else {
                    holder.lineView.setBackgroundColor(Color.parseColor(product.getTagline()));
                }
            } catch (Exception e) {
                holder.lineView.setBackgroundResource(R.color.global_bg);
            }
        } else {
            // ==== 分割线 ===
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 方法述：创建ImageView填充布局
     *
     * @param position 当前资讯位置
     * @param join     填充合并系数
     * @param height   指定高度，-1或-2时直接作为布局参数使用
     * @param imgUrl   图片地址
     * @return ImageView 返回ImageView对象
     **/
    private ImageView createImageView(boolean disableClick, int position, int join, int width, int height, String imgUrl) {
        // 内部类变量用缓存
        final int index = position;
        // The key joins the URL, row position, slide index, width and height as text, so the same
        // image in another row or slot gets its own view; for example, url a, row 3, index 0 and
        // -1, -1 give a30-1-1.
        final String cacheKey = imgUrl + index + join + width + height;
        final int splitCount = join;

        ImageView imageView = null;
        // A cached view is detached from its current parent first, because a view can have only
        // one parent and addView would otherwise throw.
        if (imageViewCache.get(cacheKey) != null) {
            if (imageViewCache.get(cacheKey).getParent() != null) {
                if (imageViewCache.get(cacheKey).getParent() instanceof ViewGroup) {
                    ((ViewGroup) imageViewCache.get(cacheKey).getParent()).removeView(imageViewCache.get(cacheKey));
                }
            }
            // A cached view is returned as it was first built; its tags, layout params, image and
            // click handler are not updated.
            imageView = imageViewCache.get(cacheKey);
        } else {
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // 点击事件标识
            imageView.setTag(R.id.native_product_one, index);
            // 作为索引标识
            imageView.setTag(R.id.native_product_two, splitCount);
            imageView.setBackgroundColor(context.getResources().getColor(R.color.global_bg));

            // 默认高度，宽度响应
            if (-1 == height || -2 == height) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT and pass through unchanged; any
                // other height is treated as a value to scale. The width is always used as given.
                LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(width, height, 1f);
                imageView.setLayoutParams(vParams);
            } else {
                LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(width, CommonUtils.scaleDimension(context, height), 1f);
                imageView.setLayoutParams(vParams);
            }

            if (ObjectUtils.isEmpty(imgUrl)) {
                // An empty URL shows the loading drawable without calling the image loader.
                imageView.setImageResource(R.drawable.picture_loading);
            } else {
                ImageLoader.getInstance().displayImage(imgUrl, imageView, loadingOptions);
            }

            // In this class, disableClick is true only for carousel slides, whose taps come
            // through the flipper's touch listener.
            if (!disableClick) {
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (null != clickListener) {
                            clickListener.onClick(v);
                        }
                    }
                });
            }

            // 把当前的图片添加到缓存中
            imageViewCache.put(cacheKey, imageView);
        }
        return imageView;
    }

    /**
     * 方法描述：viewflipper轮播展示滑动点的信息
     *
     * @param order 序号，0为默认点亮的点
     * @return ImageView 对象
     */
    private ImageView createPointIndicator(int order) {

        // Only the first dot starts enabled, and every later dot gets a small left margin. The
        // flip listener then toggles the enabled state to mark the current slide.
        ImageView view = new ImageView(context);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Each dot is 12 by 4, scaled by CommonUtils.scaleDimension.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.scaleDimension(context, 12), CommonUtils.scaleDimension(context, 4));

        if (order > 0) {
            lp.setMargins(CommonUtils.scaleDimension(context, 2), 0, 0, 0);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
        // 值
        view.setLayoutParams(lp);
        // 选择器
        view.setImageResource(R.drawable.native_view_flipper_point);
        // 返回结果
        return view;
    }

    // 图片轮播的滑动手势监听器
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Thresholds for a horizontal fling to count as a swipe, compared against raw x distance
         * in pixels and fling velocity.
         */
        private int flingMinDistance = 80;
        private int flingMinVelocity = 150;
        private ViewFlipper flipper;

        public FlingListener(ViewFlipper flipper) {
            this.flipper = flipper;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // 不产生任何动作
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // 不产生任何动作
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("onFling", "e1.getX()=" + e1.getX() + "\ne2.getX()=" + e2.getX());
            // A mostly vertical fling sets state 0, so the touch listener returns false and the
            // list can scroll; for example, velocities of 200 horizontally and 900 vertically
            // count as vertical.
            if (Math.abs(velocityY) > Math.abs(velocityX)) {
                // 上下滑动,认为只是触摸事件
                touchState = 0;
            } else if (e1.getX() - e2.getX() > flingMinDistance && Math.abs(velocityX) > flingMinVelocity) {
                // A left swipe must travel more than 80 and move faster than 150. Auto-flipping is
                // stopped around the manual step and then resumed. The left animations are set
                // each time because a right swipe may have switched them. A single-slide carousel
                // still gets state 1, so the swipe is not reported as a tap.
                if (flipper.getChildCount() > 1) {
                    // 自动轮播 关闭
                    flipper.stopFlipping();
                    // 清屏动画切换
                    flipper.setInAnimation(context, R.anim.anim_view_flipper_left_ain);
                    flipper.setOutAnimation(context, R.anim.anim_view_flipper_left_aout);
                    // 轮播到下一屏
                    flipper.showNext();
                    // 自动轮播 开启
                    flipper.startFlipping();
                }
                // 消费事件
                touchState = 1;

            } else if (e2.getX() - e1.getX() > flingMinDistance && Math.abs(velocityX) > flingMinVelocity) {
                // Mirror of the left swipe: moving right beyond the same thresholds shows the
                // previous slide with the right-hand animations.
                if (flipper.getChildCount() > 1) {
                    // 自动轮播 关闭
                    flipper.stopFlipping();
                    // 清屏动画切换
                    flipper.setInAnimation(context, R.anim.anim_view_flipper_right_ain);
                    flipper.setOutAnimation(context, R.anim.anim_view_flipper_right_aout);
                    // 轮播到上一屏
                    flipper.showPrevious();
                    // 自动轮播 开启
                    flipper.startFlipping();
                }
                // 消费事件
                touchState = 1;
            } else {
                // 单击事件，交给上一级处理，此处不处理（跳转页面）
                touchState = 2;
            }
            // Always returns false. The result reaches the touch listener only through touchState,
            // which it reads right after the detector returns.
            return false;
        }

    }

    /**
     * 商品item事件点击的监听器
     */
    public interface ItemClickListener {
        /**
         * Every view passed here carries the row position and the item index as the
         * native_product_one and native_product_two tags.
         */
        void onClick(View view);
    }
}
