/*
 * Shows and edits a user's profile of sex, birthday, height and weight. initView binds the text
 * views and sends their clicks to onClick, which opens one of the popups built in initData. Each
 * popup's listener updates its text view, closes the popup and passes the value to the presenter.
 * onViewReady asks the presenter to load the profile, which comes back through showUserInfo. The
 * title bar's right text calls saveUserInfo with the birthday chosen here.
 */
package com.evvinia.tonglianqianbao.band.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.bandresourceslibrary.weiget.DatePickerPopup;
import com.evvinia.bandresourceslibrary.weiget.InputTextPopup;
import com.evvinia.bandresourceslibrary.weiget.OptionPickerPopup;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.caltevan.bsbandlib.sdk.UserProfile;

/**
 * @desc 用户信息详情页
 */
public class UserDetailActivity extends BaseMVPActivity implements View.OnClickListener, UserInfoContract.View2 {

    /**
     * Hold the latest popup choices. birthday stays null until a date is picked on this screen,
     * and that value is what the save click sends.
     */
    private String nickname, sexValue, birthday;
    private Integer selectedHeight;
    private Integer selectedWeight;
    /**
     * Start position of the height popup. showUserInfo sets 50 for sex code 1, which is
     * heightOptions[50] = 170 cm, and 40 for any other code, which is 160 cm.
     */
    private int heightPickerIndex = 0;
    // UI
    private ImageView avatarImage;
    private TextView sexText, birthdayText, heightText, weightText;
    private InputTextPopup nicknamePicker;
    /**
     * The order matters: index 0 is "男", which the sex listener maps to code 1, and index 1 maps
     * to code 2.
     */
    private String[] sexOptions = {"男", "女"};
    private OptionPickerPopup<String> sexPicker;
    private OptionPickerPopup<Integer> heightPicker;
    private OptionPickerPopup<Integer> weightPicker;
    private DatePickerPopup birthdayPicker;
    /**
     * Both arrays are filled in initData, and the height and weight popups index into them
     * directly.
     */
    private Integer[] heightOptions, weightOptions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void showUserInfo(UserProfile bsUserInfo, String cnyName, String age) {
        // A null profile leaves every view unchanged.
        if (bsUserInfo != null) {
            // Only sex code 1 shows as "男"; every other value shows as "女".
            this.sexValue = bsUserInfo.getSex() == 1 ? "男" : "女";
            this.heightPickerIndex = bsUserInfo.getSex() == 1 ? 50 : 40;

            sexText.setText(this.sexValue);
            // This view first shows the age string passed in. After a date is picked, it shows the
            // formatted date instead.
            birthdayText.setText(age);
            weightText.setText(bsUserInfo.getWeight() + " kg");
            heightText.setText(bsUserInfo.getHeight() + " cm");
            avatarImage.setImageResource(bsUserInfo.getSex() == 1 ? R.mipmap.img_man : R.mipmap.img_woman);
        }
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.band_userinfo));
        // Saving passes only birthday. The other edits were already sent to the presenter one by
        // one as they were picked.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserInfoContract.Presenter) presenter).saveUserInfo(birthday);
            }
        });

        // 生成身高数据
        heightOptions = new Integer[121];
        for (int i = 0; i < heightOptions.length; i++) {
            heightOptions[i] = i + 120;
        }
        // 生成体重数据
        weightOptions = new Integer[271];
        for (int i = 0; i < weightOptions.length; i++) {
            weightOptions[i] = i + 30;
        }

        // 性别选择器
        sexPicker = new OptionPickerPopup<String>(this,
                "设置性别",
                sexOptions,
                "",
                new OptionPickerPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        sexValue = sexOptions[index];
                        sexText.setText(sexValue);
                        sexPicker.dismiss();
                        // Maps the label back to a code: "男" gives 1 and anything else gives 2.
                        // The avatar follows the same code.
                        int sex = TextUtils.equals(sexValue, "男") ? 1 : 2;
                        ((UserInfoContract.Presenter) presenter).setSex(sex);
                        avatarImage.setImageResource(sex == 1 ? R.mipmap.img_man : R.mipmap.img_woman);
                    }

                });

        // 身高选择器
        heightPicker = new OptionPickerPopup<Integer>(this,
                "设置身高",
                heightOptions,
                " cm",
                new OptionPickerPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        selectedHeight = heightOptions[index];
                        heightText.setText(String.valueOf(selectedHeight) + " cm");
                        heightPicker.dismiss();
                        ((UserInfoContract.Presenter) presenter).setHeight(selectedHeight);
                    }

                });

        // 体重选择器
        weightPicker = new OptionPickerPopup<Integer>(this,
                "设置体重",
                weightOptions,
                " kg",
                new OptionPickerPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        selectedWeight = weightOptions[index];
                        weightText.setText(String.valueOf(selectedWeight) + " kg");
                        weightPicker.dismiss();
                        ((UserInfoContract.Presenter) presenter).setWeight(selectedWeight);
                    }

                });


        // 昵称
        nicknamePicker = new InputTextPopup(this,
                "设置昵称",
                new InputTextPopup.OnTextConfirmedListener() {
                    @Override
                    public void onTextConfirmed(String value) {
                        nickname = value;
                        nicknamePicker.dismiss();
                    }

                });
        // 生日
        birthdayPicker = new DatePickerPopup(this,
                "设置生日",
                new DatePickerPopup.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day, int age) {
                        // Zero-pads each part, so 1990, 3, 7 becomes "1990-03-07". The month is
                        // used exactly as the popup reports it.
                        birthday = String.format("%04d-%02d-%02d", year, month, day);
                        birthdayText.setText(birthday);
                        birthdayPicker.dismiss();
                        ((UserInfoContract.Presenter) presenter).setBirthday(birthday);
                        ((UserInfoContract.Presenter) presenter).setAge(age);
                    }

                });
    }

    @Override
    protected void initView() {
        avatarImage = findView(R.id.user_img_avator);
        sexText = findView(R.id.user_text_sex);
        birthdayText = findView(R.id.user_text_birthday);
        heightText = findView(R.id.user_text_height);
        weightText = findView(R.id.user_text_weight);

        avatarImage.setOnClickListener(this);
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        heightText.setOnClickListener(this);
        weightText.setOnClickListener(this);
    }

    @Override
    protected void onViewReady() {
        ((UserInfoContract.Presenter) presenter).loadUserInfo();
    }


    @Override
    protected BasePresenter createPresenter() {
        // The casts to UserInfoContract.Presenter throughout this class rely on the presenter
        // always coming from createUserInfoPresenter.
        return createUserInfoPresenter();
    }

    /**
     * Builds a new presenter bound to this activity as its view. Subclasses can override this
     * hook.
     */
    protected UserInfoContract.Presenter createUserInfoPresenter() {
        return new UserInfoContract.Presenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the avatar and on the nickname id do nothing.
            case R.id.user_img_avator:
                break;
            case R.id.user_text_nickname:
                break;
            case R.id.user_text_sex:
                // The sex popup always opens at index 0.
                sexPicker.show(v, 0);
                break;
            case R.id.user_text_birthday:
                birthdayPicker.show(v);
                break;
            case R.id.user_text_height:
                // The height popup opens at the position that showUserInfo chose from the loaded
                // sex. Before that it opens at index 0, which is 120 cm.
                heightPicker.show(v, heightPickerIndex);
                break;
            case R.id.user_text_weight:
                weightPicker.show(v, 30);
                break;
            default:
                break;
        }

    }

    @Override
    public void hideLoading() {
        setRightTextVisible(false);
    }
}
