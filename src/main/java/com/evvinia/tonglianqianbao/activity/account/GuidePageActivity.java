/*
 * Shows the first-run guide: one page per entry in upImages, a row of dots for every page but the
 * last, and a parallax slide of each page's upper image while swiping. The last page holds the
 * login and enter buttons. Either click stores isGuidePageView in the cache, routes to login, the
 * home screen or gesture unlock, and finishes the guide. The enter button only gets a listener
 * when app.constants.accountStatus is empty; otherwise it is made invisible.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.InputGesturePwdActivity;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作引导页面
 */
public class GuidePageActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;

    private List<View> pageViews;

    private LinearLayout dotsLayout = null;

    private ImageView downOverIcon;

    private ImageView[] dotViews;

    private Animation fadeAnim;

    /**
     * Page images are indexed in step: upOverImages must be at least as long as upImages, which
     * sets the page count, while downImages is bounds-checked when used.
     */
    private int[] upImages = new int[]{R.drawable.guide_up_one, R.drawable.guide_up_two,
            R.drawable.guide_up_three, R.drawable.guide_up_four};

    private int[] upOverImages = new int[]{R.drawable.guide_up_one_over, R.drawable.guide_up_two_over,
            R.drawable.guide_up_three_over, R.drawable.guide_up_four_over};

    private int[] downImages = new int[]{R.drawable.guide_down_one, R.drawable.guide_down_two,
            R.drawable.guide_down_three, R.drawable.guide_down_four};

    // 记录当前选中位置
    private int currentDot = 0;

    private AipApplication app;

    /**
     * Read once in setUpViews and scaled in scrollPages to get the slide distance.
     */
    private int screenWidth = 0;

    @Override
    public void initContentView() {

        setContentView(R.layout.guide_page);
    }

    @Override
    public void setUpViews() {
        // Turns off the inherited autoLoginCheck flag for this page.
        autoLoginCheck = false;
        // activity启动标识
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {

            app = (AipApplication) getApplication();

            pager = findViewById(R.id.viewpager);

            downOverIcon = findViewById(R.id.iv_down_over);

            fadeAnim = AnimationUtils.loadAnimation(this, R.anim.anim_guide_page_alpha);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;

            // 准备图片
            pageViews = new ArrayList<View>();
            for (int i = 0; i < upImages.length; i++) {
                // Every page inflates the same item layout; only its images differ.
                View view = getLayoutInflater().inflate(R.layout.item_guide_page, null);
                ImageView iv = view.findViewById(R.id.iv_up);
                ImageView ivOver = view.findViewById(R.id.iv_up_over);
                iv.setImageResource(upImages[i]);
                ivOver.setImageResource(upOverImages[i]);

                // Only the last page shows the bottom area with the login and enter buttons.
                if (i == upImages.length - 1) {//最后一页

                    view.findViewById(R.id.ll_down_over).setVisibility(View.VISIBLE);

                    ((Button) view.findViewById(R.id.btn_login)).setOnClickListener(GuidePageActivity.this);
                    Button inputBtn = view.findViewById(R.id.btn_input);
                    // With a non-empty accountStatus the enter button is hidden but still takes up
                    // its space (INVISIBLE).
                    if (ObjectUtils.isEmpty(app.constants.accountStatus)) {
                        inputBtn.setOnClickListener(GuidePageActivity.this);
                    } else {
                        inputBtn.setVisibility(View.INVISIBLE);
                    }
                }
                pageViews.add(view);
            }

            // 初始化底部小圆点
            initDots();

            // 绑定引导页
            pager.setAdapter(new ViewListPagerAdapter(pageViews));

            pager.setCurrentItem(0);

            // 页面事件
            pager.setOnPageChangeListener(new PageChangeListener());
        }
    }

    /**
     * 初始化底部小圆点
     */
    private void initDots() {

        dotsLayout = findViewById(R.id.ll);
        // One dot per page except the last, taken from the first children of the dots layout, so
        // that layout needs at least that many children.
        dotViews = new ImageView[upImages.length - 1];

        for (int i = 0; i < upImages.length - 1; i++) {
            dotViews[i] = (ImageView) dotsLayout.getChildAt(i);
            dotViews[i].setEnabled(false);
            dotViews[i].setTag(i);
        }

        currentDot = 0;
        dotViews[currentDot].setEnabled(true);
    }

    private void scrollPages(int old, float percent) {
        // widthSixth is three screen widths, and each offset grows with the square of the swipe
        // fraction.
        int widthSixth = screenWidth * 3;
        if (old > -1 && old < pageViews.size()) {
            View fromView = pageViews.get(old);

            // The outgoing page's image slides left by widthSixth times percent squared; on a 1080
            // px screen at percent 0.5 that is 3240 × 0.25 = 810 px.
            int margin = (int) (widthSixth * percent * percent);
            ImageView iv = ((ImageView) fromView.findViewById(R.id.iv_up));
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
            // layout() moves the view directly, keeping its top margin and leaving its layout
            // params unchanged.
            iv.layout(-margin, p.topMargin, iv.getMeasuredWidth() - margin, p.topMargin + iv.getMeasuredHeight());
        }
        int next = old + 1;
        if (next > -1 && next < pageViews.size()) {
            View toView = pageViews.get(next);

            // The incoming page's image starts to the right and closes in by (1 − percent)
            // squared: 810 px at the same midpoint, 0 when the swipe completes.
            int margin = (int) (widthSixth * (1 - percent) * (1 - percent));
            ImageView iv = ((ImageView) toView.findViewById(R.id.iv_up));
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
            iv.layout(margin, p.topMargin, iv.getMeasuredWidth() + margin, p.topMargin + iv.getMeasuredHeight());
        }
    }

    /**
     * 选中底部小圆点
     */
    private void selectDot(int position) {
        // Selecting the dot that is already current does nothing.
        if (position >= 0 && position <= (upImages.length - 1) && currentDot != position) {
            dotViews[position].setEnabled(true);
            dotViews[currentDot].setEnabled(false);
            currentDot = position;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        // 当有新的页面被选中时触发
        @Override
        public void onPageSelected(int position) {
            // The lower image changes and fades in for every selected page within downImages.
            if (position >= 0 && position < downImages.length) {
                downOverIcon.setImageResource(downImages[position]);
                downOverIcon.startAnimation(fadeAnim);
            }

            if ((upImages.length - 1) == position) {//最后一张
                // The dots are hidden on the last page, which has no dot of its own.
                dotsLayout.setVisibility(View.INVISIBLE);
            } else {
                dotsLayout.setVisibility(View.VISIBLE);
                selectDot(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every scroll callback repositions the upper images of the page being left and the
            // next one.
            scrollPages(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }


    @Override
    public void onClick(View v) {

        // The guide-seen flag is stored before routing, whichever button was pressed.
        CacheUtils.put("isGuidePageView", true);

        switch (v.getId()) {
            case R.id.btn_input://进入
                if (ObjectUtils.isEmpty(app.constants.accountStatus)) {
                    HomeActivity.start(this, 0);//主界面
                } else {
                    if (isGesturePwdEnabled()) {
                        InputGesturePwdActivity.start(GuidePageActivity.this, GuidePageActivity.class.getSimpleName());
                    } else {
                        HomeActivity.start(this, 0);//主界面
                    }
                }

                break;
            case R.id.btn_login://登录
                LoginActivity.startWithTarget(this, GuidePageActivity.class.getSimpleName(), HomeActivity.class.getName());
                break;
        }
        // finish runs after either button, so the guide does not stay behind the next screen.
        finish();
    }

    private boolean isGesturePwdEnabled() {

        // Gesture settings are read from the preference keyed by gesturePwd plus the cached
        // username.
        String gesture = CommonUtils.getPrefString(getApplicationContext(), "gesturePwd" + CacheUtils.getString("username", ""));
        // A contains check on the raw string comes before parsing; an empty or non-matching entry
        // returns false.
        if (!ObjectUtils.isEmpty(gesture) && gesture.contains(CacheUtils.getString("username", ""))) {

            JsonObject object;
            try {
                object = new JsonObject(gesture);

                // Gesture unlock is chosen only if the stored phone equals the cached username,
                // the entry is enabled and the cached gestures flag is on; any exception while
                // parsing or reading returns false.
                if (CacheUtils.getString("username", "").equals(object.getString("phone"))
                        && object.getBoolean("enable") //已设置手势密码
                        && CacheUtils.getBoolean("gestures")) {//手势密码登录
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuidePageActivity.class));
    }
}
