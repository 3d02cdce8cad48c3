/*
 * Collects the user's profile for the band in two steps on one screen: step one picks sex and
 * birth date, step two picks height and weight on wheels. Each selection writes straight into one
 * UserProfile. The next button first swaps the step layouts, then on step two computes age, passes
 * the profile and a yyyyMMdd birthday to the presenter and stores the birthday in preferences.
 * onUserInfoSaved closes the screen, and showProgress opens a card dialog whose actions open web
 * pages built from the presenter's phone number.
 */
package com.evvinia.tonglianqianbao.band.ui.bind;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evvinia.bandresourceslibrary.weiget.CardApplyDialog;
import com.evvinia.tonglianqianbao.locationchoose.adapter.SuffixWheelAdapter;
import com.evvinia.tonglianqianbao.locationchoose.OnWheelChangedListener;
import com.evvinia.tonglianqianbao.locationchoose.WheelView;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.service.DeviceService;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.caltevan.bsbandlib.sdk.UserProfile;

import java.util.Date;

public class BindUserAvtivity extends BaseMVPActivity implements UserInfoContract.UserInfoView{

	private LinearLayout step1Layout;
	private RadioGroup sexGroup;
	private DatePicker datePicker;

	private LinearLayout step2Layout;
	private ImageView sexImage;
	private WheelView heightWheel;
	private WheelView weightWheel;
	private Button nextButton;

	private UserProfile userInfo;

	/**
	 * Wheel values by index: 121 heights from 120 to 240 cm and 271 weights from 30 to 300 kg,
	 * filled in initData.
	 */
	private Integer[] heightValues = new Integer[121];
	private Integer[] weightValues = new Integer[271];

	private CardApplyDialog cardApplyDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_binduser;
	}

	@Override
	protected void initData() {
		setTopTitle(getString(R.string.title_set_userinfo));

		// heightValues[i] = 120 + i, so wheel index 50 is 170 cm and index 40 is 160 cm.
		for (int i = 0; i < heightValues.length; i++) {
			heightValues[i] = 120 + i;
		}

		// weightValues[i] = 30 + i, so the initial index 30 is 60 kg.
		for (int i = 0; i < weightValues.length; i++) {
			weightValues[i] = 30 + i;
		}

		userInfo = new UserProfile(0, 0, 0, 1, 0, 0);
	}

	@Override
	protected void initView() {
		step1Layout = findView(R.id.binduser_lineart_step1);
		sexGroup = findView(R.id.binduser_group_sex);
		datePicker = findView(R.id.binduser_date_picker);
		step2Layout = findView(R.id.binduser_lineart_step2);
		sexImage = findView(R.id.binduser_img_sex);
		heightWheel = findView(R.id.binduser_wheel_height);
		weightWheel = findView(R.id.binduser_wheel_weight);
		nextButton = findView(R.id.binduser_btn_next);

		// Birth dates in the future cannot be picked.
		datePicker.setMaxDate(System.currentTimeMillis());
		// DatePicker months count from 0, so month 5 here is June.
		datePicker.updateDate(1990,5,15);

		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing a sex stores 1 for man or 2 for woman and moves the height wheel to a
				// typical value: index 50 (170 cm) or 40 (160 cm).
				if (checkedId == R.id.binduser_radio_man) {
					userInfo.setSex(1);
					heightWheel.setCurrentItem(50);
				}
				if (checkedId == R.id.binduser_radio_woman) {
					userInfo.setSex(2);
					heightWheel.setCurrentItem(40);
				}
			}
		});

		// set height info;
		SuffixWheelAdapter<Integer> heightAdatapter = new SuffixWheelAdapter<>(this, heightValues, "  cm");
		heightWheel.setVisibleItems(3);
		heightWheel.setViewAdapter(heightAdatapter);
		heightWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel reports an index, and heightValues turns it into centimetres.
				userInfo.setHeight(heightValues[newValue]);
			}
		});
		heightWheel.setCurrentItem(50);

		// set weight info;
		SuffixWheelAdapter<Integer> weightAdapter = new SuffixWheelAdapter<>(this, weightValues, "  kg");
		weightWheel.setVisibleItems(3);
		weightWheel.setViewAdapter(weightAdapter);
		weightWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same index-to-value lookup as height, here giving kilograms.
				userInfo.setWeight(weightValues[newValue]);
			}
		});
		weightWheel.setCurrentItem(30);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				// The two layout visibilities act as the step state: with step one visible this
				// click advances, with step two visible it saves.
				if (step1Layout.getVisibility() == View.VISIBLE && step2Layout.getVisibility() == View.GONE) {
					step1Layout.setVisibility(View.GONE);
					step2Layout.setVisibility(View.VISIBLE);
					// Any sex value other than 1 shows the woman image.
					sexImage.setImageResource(userInfo.getSex() == 1 ?
							R.mipmap.img_man : R.mipmap.img_woman);
				} else if (step1Layout.getVisibility() == View.GONE && step2Layout.getVisibility() == View.VISIBLE) {
					// Date.getYear() counts from 1900
					Date today = new Date(System.currentTimeMillis());
					// Age is the year difference, lowered by one when the birthday has not yet
					// come this year. Both getMonth calls count from 0, so the months compare
					// directly; a year difference of 30 with a birth month later than today's
					// gives age 29.
					int age = today.getYear() + 1900 - datePicker.getYear();
					if (today.getMonth() < datePicker.getMonth() || (today.getMonth() == datePicker.getMonth() && today.getDate() < datePicker.getDayOfMonth())) {
						age--;
					}
					userInfo.setAge(age);

					// The month is shifted by one to give a 1-based two-digit month: month index 5
					// becomes 06.
					String birthDay = String.format("%04d%02d%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth());

					((UserInfoContract.UserInfoPresenter) presenter).saveUserInfo(userInfo,birthDay);

					// The same string handed to the presenter is also kept under user_birthday.
					BandPreferences.getInstance(BindUserAvtivity.this).putString("user_birthday",birthDay);
				}
			}
		});
	}

	@Override
	protected BasePresenter createPresenter(){
		return createUserInfoPresenter();
	}

	/**
	 * A separate factory that a subclass can override; the casts to UserInfoPresenter elsewhere
	 * rely on createPresenter returning that type.
	 */
	protected UserInfoContract.UserInfoPresenter createUserInfoPresenter(){
		return new UserInfoContract.UserInfoPresenter(this);
	}

	@Override
	public void onUserInfoSaved() {
		// Leaves the screen once the profile is saved.
		finish();
	}

	// listener when click dialog;
	private CardApplyDialog.OnActionListener dialogListener = new CardApplyDialog.OnActionListener() {
		@Override
		public void onApplyClick(View v) {
			// Opens the card application page with the presenter's phone number as a query
			// parameter.
			MerchantWebActivity.start(getActivity(),String.format("https://creditcardapp.bankcomm.com/applynew/front/apply/track/record.html?trackCode=TRACK_CODE_PLACEHOLDER&userparam1=%s",
					((UserInfoContract.UserInfoPresenter) presenter).getPhone()));
		}

		// Passes the dialog's checkbox state on to the presenter.
		@Override
		public void onCheckChanged(boolean isChecked) {
			((UserInfoContract.UserInfoPresenter) presenter).setChecked(isChecked);
		}

		@Override
		public void onLinkClick(View v) {
			String phone = ((UserInfoContract.UserInfoPresenter) presenter).getPhone();
			// DeviceService.createToken derives the token from the phone plus a fixed suffix, and
			// both phone and token go into the page's query string.
			String token = DeviceService.createToken(phone + "TOKEN_SALT_PLACEHOLDER");
			String url = String.format("https://203.0.113.67/service/tlwallet/BCMPageServlet.action?phone=%s&token=%s",phone,token);
			MerchantWebActivity.start(getActivity(),url);
		}
	};

	@Override
	public void showProgress() {
		// The dialog is built once with its action listener and reused on later calls.
		if(cardApplyDialog==null){
			cardApplyDialog = new CardApplyDialog(getActivity(),R.style.loadingDialog);
			cardApplyDialog.setOnActionListener(dialogListener);
		}
		cardApplyDialog.show();
	}

	@Override
	protected void onDestroy() {
		// A dialog that is still showing is dismissed before the activity goes away.
		if (cardApplyDialog != null && cardApplyDialog.isShowing()) {
			cardApplyDialog.dismiss();
		}
		super.onDestroy();
	}
}
