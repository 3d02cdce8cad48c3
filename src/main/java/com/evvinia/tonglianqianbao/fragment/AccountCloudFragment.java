/*
 * Shows the signed-in user's avatar, display name, auth level, a medal animation, an
 * unread-message badge and counts of bank cards and coupons, and sends taps on its rows to other
 * screens. initData runs initCloud, which binds the views, sets the pull-down listener and starts
 * the first account query. After that, onResume and refresh redraw the screen from
 * application.constants. The two network calls run as a chain: loadAccountInfo sends its request
 * tagged "getAccountInfo", onSuccess rebuilds accountList from the reply and only then calls
 * queryCouponCount, tagged "doQueryMyCouponsQuantity". The coupon count is therefore fetched only
 * after a successful account query. accountList is later handed to the card screen when the card
 * row is tapped.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AccountDetailActivity;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.FaceVerificationActivity;
import com.evvinia.tonglianqianbao.activity.account.InviteFriendQrcodeActivity;
import com.evvinia.tonglianqianbao.activity.account.MedalActivity;
import com.evvinia.tonglianqianbao.activity.account.MyCardDetailsActivity;
import com.evvinia.tonglianqianbao.activity.account.MyCouponsListActivity;
import com.evvinia.tonglianqianbao.activity.account.NotificationCenterActivity;
import com.evvinia.tonglianqianbao.activity.account.PersonDataActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.activity.more.FeedBackActy;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.customview.DialogHelper;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshScrollView;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.display.RoundedBitmapDisplayer;
import com.dratania.ofa.base.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页-我的云
 */
public class AccountCloudFragment extends BaseFragment implements View.OnClickListener, ApiCallback, Refreshable {

  private static final String TAG = HuiLifeFragment.class.getSimpleName();
  private AipApplication application;

  private RelativeLayout userInfoLayout;
  private RelativeLayout settingLayout;
  private RelativeLayout qrcodeLayout;

  private RelativeLayout feedbackLayout;

  /**
   * Avatar options: images are cached in memory and on disk and stretched to fit. RGB_565 uses 2
   * bytes per pixel instead of the 4 of ARGB_8888. The head-portrait drawable is shown for an
   * empty URL and for a failed load.
   */
  DisplayImageOptions options = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(R.drawable.me_icon_headportrait)
          .showImageOnFail(R.drawable.me_icon_headportrait)
          .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
          .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
          .displayer(new RoundedBitmapDisplayer(0xffffffff, 5))
          .build();

  private PullToRefreshScrollView accountRefreshView;
  private RelativeLayout accountDetailLayout = null;
  private TextView nameText;
  private TextView safeLevelText;
  private ImageView avatarView;
  private Animation medalAnimation = null;
  private ImageView medalView;

  private RelativeLayout totalAssetsLayout;
  private RelativeLayout bankCardLayout;
  private RelativeLayout couponLayout;

  private TextView couponCountText;
  private TextView bankCardCountText;

  /**
   * Holds one entry per element of the BANKCARD array from the last successful account query. Each
   * success clears it first, so a refresh replaces the list rather than appending to it.
   */
  private List<AccountsInfoVo> accountList = Collections.synchronizedList(new ArrayList<AccountsInfoVo>());

  /**
   * application is assigned inside initCloud, so every other method that reads
   * application.constants depends on this having run first.
   */
  @Override
  public void initData() {
    Logger.debug("FourFragment", "init");
    initCloud();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflateContentView(R.layout.activity_main_cloud, null);
  }

  @Override
  public void onResume() {
    // The flag is cleared before reloading so later resumes do not repeat the query. initCloud
    // clears it as well, so the first resume does not duplicate the initial load.
    if (application.constants.needsRefresh) {
      application.constants.needsRefresh = false;
      loadAccountInfo();
    }
    if (!(ObjectUtils.isEmpty(application.constants.portraitUrl))) {
      ImageLoader.getInstance().displayImage(application.constants.portraitUrl, avatarView, options);
    }

    String showName = application.constants.nickName;
    // With no nickname, the user id is shown instead.
    if (ObjectUtils.isEmpty(showName)) {
      showName = application.constants.userId;
    }
    nameText.setText(showName);
    safeLevelText.setText("安全认证: " + AppConstants.authLevelNames.get(application.constants.authLevel));
    super.onResume();
    // The animation is loaded once and reused, and each resume restarts it on the medal.
    if (medalAnimation == null) {
      medalAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.main_cloud_medal);
    }
    medalView.startAnimation(medalAnimation);

    updateMessageBadge();
  }

  @Override
  public void refresh(Object... params) {

    if (medalAnimation != null && medalView != null) {
      medalView.startAnimation(medalAnimation);
      updateMessageBadge();
    }

    if (avatarView != null && !(ObjectUtils.isEmpty(application.constants.portraitUrl))) {
      ImageLoader.getInstance().displayImage(application.constants.portraitUrl, avatarView, options);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.SETT0008:// 账户详情
      ((BaseActivity) getActivity()).startActivity2(AccountDetailActivity.class);
      break;
    case R.id.SETT0009:// 二维码
      ((BaseActivity) getActivity()).startActivity2(InviteFriendQrcodeActivity.class);
      break;
    case R.id.tv_msg_info:// 消息中心
      NotificationCenterActivity.start(getActivity());
      break;
    case R.id.iv_medal:// 勋章
      MedalActivity.start(getActivity(), true);
      break;
    case R.id.rel_total_money:
      ((BaseActivity) getActivity()).startActivity2(TotalAssetsActivity.class);
      break;
    // The first entry of the list decides the route. With no cards,
    // FaceVerificationActivity.pendingAuthQuery is set and the card-binding screen opens.
    // Otherwise the whole list goes to the card detail screen. Any exception is printed and
    // swallowed, so the tap does nothing more.
    case R.id.rel_bank_card_count:
      try {
        AccountsInfoVo vod = null;
        if(accountList != null && !accountList.isEmpty()){
          vod = accountList.get(0);
        }
        if(vod ==null){
          FaceVerificationActivity.pendingAuthQuery = true;
          AddCardActivity.start(getActivity()); // 跳转 绑定银行卡
        }else{
          MyCardDetailsActivity.start(getActivity(), accountList); // 跳转 我的银行卡信息
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    case R.id.rel_coup_count:
      MyCouponsListActivity.start(getActivity()); //跳转我的优惠券列表
      break;
    case R.id.rl_setting:       // 设置
      ((BaseActivity) getActivity()).startActivity2(PersonDataActivity.class);
      break;
    case R.id.rl_user_feed_back: // 意见反馈
      ((BaseActivity) getActivity()).startActivity2(FeedBackActy.class);
      break;
    case R.id.rl_call_phone: // 电话客服

      // The choice is a position in the contant_MM_item array. Positions 0 and 1 open the dialer
      // with a fixed number through ACTION_DIAL, which fills in the number but does not place the
      // call. Any other position does nothing.
      DialogHelper.showListDialog(getActivity(),null,getResources().getStringArray(R.array.contant_MM_item), null,new DialogHelper.ChoiceListener() {
        @Override
        public void onClick(int choice) {
          switch (choice) {
            case 0:
              startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "5550100")));
              break;
            case 1:
              startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "5550101")));
              break;
          }
        }
      });

      break;
    default:
      // Any id without its own case is passed to FunctionJumper.openFunctionById.
      new FunctionJumper((BaseActivity) getActivity()).openFunctionById(v.getId());
      break;
    }
  }

  private TextView messageBadgeText;

  /**
   * The count is the number of notification types with status 1 for the current user, plus
   * NotificationCenterActivity.loadStatus when that is positive, capped at 99. For example, 3
   * types and a loadStatus of 120 give 123, shown as "99". A count of 0 hides the badge.
   */
  private void updateMessageBadge() {
    NotificationCenterDao n = new NotificationCenterDao(getActivity(), application.constants.userId);
    List<Integer> notifyTypes = n.queryTypesByStatus(application.constants.userId, 1);

    int count = 0;
    if (notifyTypes != null && !notifyTypes.isEmpty()) {
      count += notifyTypes.size();
    }

    if (NotificationCenterActivity.loadStatus > 0) {
      count += NotificationCenterActivity.loadStatus;
    }

    if (count > 99) {
      count = 99;
    }

    if (count > 0) {
      messageBadgeText.setVisibility(View.VISIBLE);
      messageBadgeText.setText(count + "");
    } else {
      messageBadgeText.setVisibility(View.GONE);
    }
  }


  private void initCloud() {
    Logger.debug(TAG, "initCloud");
    application = (AipApplication) getActivity().getApplication();
    //设置标题高度
    if(Build.VERSION.SDK_INT < 19){
      View title = findView(R.id.rl_title_layout);
      title.getLayoutParams().height = CommonUtils.scaleDimension(getActivity(),115.0F);
      title.setPadding(0, 0, 0, 0);
    }

    userInfoLayout = (RelativeLayout) findView(R.id.SETT0013);
    userInfoLayout.setOnClickListener(this);
    medalView = (ImageView) findView(R.id.iv_medal);
    medalView.setOnClickListener(this);
    accountDetailLayout = (RelativeLayout) findView(R.id.SETT0008);
    accountDetailLayout.setOnClickListener(this);
    nameText = (TextView) findView(R.id.cloud_tv_name);
    safeLevelText = (TextView) findView(R.id.tv_safe_level);
    avatarView = (ImageView) findView(R.id.cloud_iv);

    //asset info
    totalAssetsLayout = (RelativeLayout) findView(R.id.rel_total_money);
    bankCardLayout = (RelativeLayout) findView(R.id.rel_bank_card_count);
    couponLayout = (RelativeLayout) findView(R.id.rel_coup_count);

    totalAssetsLayout.setOnClickListener(this);
    bankCardLayout.setOnClickListener(this);
    couponLayout.setOnClickListener(this);

    couponCountText = (TextView)findView(R.id.txt_coup_count);
    bankCardCountText = (TextView)findView(R.id.txt_bank_card_count);

    accountRefreshView = (PullToRefreshScrollView) findView(R.id.prsv_pull_account_info);
    // Only pulling from the start is enabled, so onPullUpToRefresh is left empty.
    accountRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    accountRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        showLoading();
        loadAccountInfo();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
      }
    });
    // Cleared because this method loads the account itself just below. Without this, a pending
    // flag would send a second query on the first onResume.
    application.constants.needsRefresh = false;

    settingLayout = (RelativeLayout) findView(R.id.rl_setting);
    qrcodeLayout=(RelativeLayout) findView(R.id.SETT0009);

    feedbackLayout = (RelativeLayout) findView(R.id.rl_user_feed_back);
    callPhoneLayout = (RelativeLayout) findView(R.id.rl_call_phone);

    settingLayout.setOnClickListener(this);
    qrcodeLayout.setOnClickListener(this);
    feedbackLayout.setOnClickListener(this);
    callPhoneLayout.setOnClickListener(this);

    findView(R.id.tv_msg_info).setOnClickListener(this);
    messageBadgeText = (TextView) findView(R.id.tv_msg_sign);

    showLoading();
    loadAccountInfo();
  }

  /**
   * 查询账户信息
   */
  private void loadAccountInfo() {
    // The reply comes back through ActionResponseHandler with the tag "getAccountInfo", and
    // onSuccess and onFailure switch on that tag.
    JsonObject callBody = new JsonObject();
    callBody.putString("YHBH", application.constants.userId);
    WalletApi.invokeR1006_0003_01(getActivity(), callBody, new ActionResponseHandler(this, "getAccountInfo"));
  }

  private RelativeLayout callPhoneLayout;

  @Override
  public void onRequestStart() {
  }

  /* 结束下拉刷新 */
  @Override
  public void onRequestFinish() {
    // Runs when every request finishes, whether it succeeded or failed and whether or not a pull
    // started it, so the pull header always closes.
    accountRefreshView.onRefreshComplete();
  }

  @Override
  public void onSuccess(JsonObject response, String tag) {
    if ("getAccountInfo".equals(tag)) { // 获取账户信息
      accountList.clear();
      dismissLoading();
      //如果数组不为空
      JsonObject infoBody = response.getJsonObject("ZHXX");
      // Card entries are read from ZHXX.BANKCARD. A null or empty array leaves accountList empty,
      // so bankCardBound becomes false and the label reads "(0张)".
      JsonArray bankArray = infoBody.getJsonArray("BANKCARD");
      if (bankArray != null && bankArray.length() > 0) {
        for (int i = 0; i < bankArray.length(); i++) {
          JsonObject object = bankArray.getJsonObject(i);
          // Each card is wrapped with type 0 and the label 银行卡, and the raw card object is
          // attached.
          AccountsInfoVo accountsInfoVo = new AccountsInfoVo(0, "银行卡");
          accountsInfoVo.setBankcard(object);
          accountList.add(accountsInfoVo);
        }
      }

      application.constants.bankCardBound = !accountList.isEmpty();
      if(accountList != null)
        bankCardCountText.setText("("+ accountList.size() + "张)");
      // The coupon query runs only from here, after the account data has arrived.
      queryCouponCount();
    }  else if("doQueryMyCouponsQuantity".equals(tag)){
      long jlzts = response.getLong("JLZTS");
      if (!ObjectUtils.isEmpty(Long.valueOf(jlzts))) {
        // JLZTS is shown as "(n张)", for example 4 gives "(4张)".
        couponCountText.setText("("+ jlzts + "张)");
      } else {
        couponCountText.setText("(-张)");
      }
    }
  }

  @Override
  public void onFailure(JsonObject response, String tag) {
    // When the account query fails, the coupon query is never sent, so both labels are reset to
    // "(-张)".
    if ("getAccountInfo".equals(tag)) {
      dismissLoading();
      bankCardCountText.setText("(-张)");
      couponCountText.setText("(-张)");
    } else if ("doQueryMyCouponsQuantity".equals(tag)){
      dismissLoading();
      couponCountText.setText("(-张)");

    }
  }

  @Override
  public void onResponse(String tag) {

  }

  /**
   * Only JLZTS is read from the reply, so the page request is kept to a single record. Its reply
   * returns under the tag "doQueryMyCouponsQuantity".
   */
  private void queryCouponCount(){
    JsonObject callBody = new JsonObject();
    callBody.putString("YHBH", application.constants.userId);   //用户标识
    callBody.putString("KYZT", "1");   //卡劵有效状态

    callBody.putInt("DQYM", 1);      //当前页，为1
    callBody.putInt("MYTS", 1);      //每页条数，为1
    WalletApi.invokeR1006_0004_45(getActivity(), callBody, new ActionResponseHandler(this, "doQueryMyCouponsQuantity"));
  }
}
