/*
 * Draws a four-tab bottom bar and decides which tab is highlighted. onClick maps taps on the four
 * tab containers to indexes 0 to 3, and an optional OnTabCheckListener may veto the change.
 * setCheckedItem resets every icon and label, highlights the chosen tab and logs an analytics
 * event. Each tab also has a small sign image that showSign and hideSign toggle by the same index.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

import java.util.HashMap;
import java.util.Map;

public class TabbarView extends LinearLayout implements View.OnClickListener {
    private ImageView lifeIcon, competitiveIcon, fundIcon, personIcon;
    private ImageView lifeSignIcon, competitiveSignIcon, fundSignIcon, personSignIcon;
    private TextView lifeText, competitiveText, fundText, personText;
    private OnTabCheckListener checkListener;
    /**
     * Starts at 0 and changes only in setCheckedItem. Until that is first called, a tap on tab 0
     * counts as already checked and is ignored.
     */
    private int checkedIndex;

    public TabbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated layout to this view, so the lookups below search inside it.
        inflate(context, R.layout.view_tabbar_view, this);

        findViewById(R.id.rl_life).setOnClickListener(this);
        findViewById(R.id.rl_competitive).setOnClickListener(this);
        findViewById(R.id.rl_fund).setOnClickListener(this);
        findViewById(R.id.rl_person).setOnClickListener(this);

        lifeIcon = findViewById(R.id.iv_life);
        competitiveIcon = (ImageView) findViewById(R.id.iv_competitive);
        fundIcon = (ImageView) findViewById(R.id.iv_fund);
        personIcon = (ImageView) findViewById(R.id.iv_person);

        lifeSignIcon = findViewById(R.id.iv_life_sign);
        competitiveSignIcon = (ImageView) findViewById(R.id.iv_competitive_sign);
        fundSignIcon = (ImageView) findViewById(R.id.iv_fund_sign);
        personSignIcon = (ImageView) findViewById(R.id.iv_person_sign);

        lifeText = findViewById(R.id.tv_life);
        competitiveText = (TextView) findViewById(R.id.tv_competitive);
        fundText = (TextView) findViewById(R.id.tv_fund);
        personText = (TextView) findViewById(R.id.tv_person);
    }

    @Override
    public void onClick(View v) {
        int index = 0;

        if (v.getId() == R.id.rl_life) {
            index = 0;
        } else if (v.getId() == R.id.rl_competitive) {
            index = 1;
        } else if (v.getId() == R.id.rl_fund) {
            index = 2;
        } else {
            index = 3;
        }

        // Tapping the current tab again does nothing. With a listener set, the switch needs
        // canCheck to return true; with none it always happens.
        if (index != checkedIndex) {
            if (checkListener != null && checkListener.canCheck(index)) {
                setCheckedItem(index);
            } else if (checkListener == null) {
                setCheckedItem(index);
            }
        }
    }

    /**
     * 参数代表了在父类中的View的索引
     * 
     * @param index
     */
    public void setCheckedItem(int index) {
        // This is stored first, so an index outside 0 to 3 still becomes checkedIndex while every
        // tab stays unhighlighted and no event is logged.
        checkedIndex = index;

        // All four tabs return to their normal icon and colour first, so at most one ends up
        // highlighted.
        lifeIcon.setImageResource(R.drawable.index_footicon_convenient_nor);
        competitiveIcon.setImageResource(R.drawable.foot_icon_quality_nor);
        fundIcon.setImageResource(R.drawable.footicon_money_default);
        personIcon.setImageResource(R.drawable.index_footicon_qb_nor);

        lifeText.setTextColor(getResources().getColor(R.color.main_menu));
        competitiveText.setTextColor(getResources().getColor(R.color.main_menu));
        fundText.setTextColor(getResources().getColor(R.color.main_menu));
        personText.setTextColor(getResources().getColor(R.color.main_menu));
        // Each branch logs event "huishenghuo" with a changepage value from that tab's menu
        // string. Nothing compares index with the current tab, so a direct call logs even when
        // that tab is already checked.
        Map<String, String> map = new HashMap<String, String>();
        if (index == 0) {
            map.put("changepage", getContext().getResources().getString(R.string.main_menu_001));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "huishenghuo", map);
            lifeIcon.setImageResource(R.drawable.index_footicon_convenient_clicked);
            lifeText.setTextColor(getContext().getResources().getColor(R.color.main_menu_selected));
        } else if (index == 1) {
            map.put("changepage", getContext().getResources().getString(R.string.main_menu_002));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "huishenghuo", map);
            competitiveIcon.setImageResource(R.drawable.foot_icon_quality_clicked);
            competitiveText.setTextColor(getContext().getResources().getColor(R.color.main_menu_selected));
        } else if (index == 2) {
            map.put("changepage", getContext().getResources().getString(R.string.main_menu_003));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "huishenghuo", map);
            fundIcon.setImageResource(R.drawable.footicon_money_pressed);
            fundText.setTextColor(getContext().getResources().getColor(R.color.main_menu_selected));
        } else if (index == 3) {
            map.put("changepage", getContext().getResources().getString(R.string.main_menu_004));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(), "huishenghuo", map);
            personIcon.setImageResource(R.drawable.index_footicon_qb_clicked);
            personText.setTextColor(getContext().getResources().getColor(R.color.main_menu_selected));
        }
    }

    // 根据索引显示小红点
    public void showSign(int index) {
        setSignVisibility(index, View.VISIBLE);
    }

    // 根据索引隐藏小红点
    public void hideSign(int index) {
        setSignVisibility(index, View.GONE);
    }

    /**
     * An index outside 0 to 3 is ignored. GONE, used by hideSign, also frees the sign's layout
     * space.
     */
    private void setSignVisibility(int index, int visibility) {
        switch (index) {
        case 0:
            lifeSignIcon.setVisibility(visibility);
            break;
        case 1:
            competitiveSignIcon.setVisibility(visibility);
            break;
        case 2:
            fundSignIcon.setVisibility(visibility);
            break;
        case 3:
            personSignIcon.setVisibility(visibility);
            break;
        default:
            break;
        }
    }

    /**
     * 设置是否切换tabbar页签的监听器
     * 
     * @param checkListener
     */
    public void setOnCheckedChangeListener(final OnTabCheckListener checkListener) {
        // With null, every tap on another tab switches without asking.
        this.checkListener = checkListener;
    }

    public interface OnTabCheckListener {
        /**
         * 是否可以切换到新的tabbar页签
         * 
         * @param checkIndex
         *            尝试要切换到的页签在父类中的索引
         * @return 可以切换返回true，否则false
         */
        boolean canCheck(int checkIndex);
    }
}
