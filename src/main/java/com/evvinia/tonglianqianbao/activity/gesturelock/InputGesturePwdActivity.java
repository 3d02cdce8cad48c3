/*
 * Locks the app behind a drawn gesture for the cached user. On setup it reads that user's stored
 * gesture record from preferences, keeping it only if its phone matches the cached username, then
 * checks each drawn pattern against the stored hash. A match resets the miss count and closes the
 * screen, first opening the home screen when launched from the start or guide page. Misses go
 * through onWrongPattern, which saves the count back into the same record and logs out on the
 * fifth. The forget link logs out and erases the record, while the other-user link drops to guest
 * mode and keeps it.
 */
package com.evvinia.tonglianqianbao.activity.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.GuidePageActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.StartPageActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.CryptoDigestUtils;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.evvinia.tonglianqianbao.util.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class InputGesturePwdActivity extends BaseActivity implements
        View.OnClickListener {

    private LocusPassWordView gestureView;
    private ImageView photoView;
    private TextView nickView;
    private TextView tipView;
    private TextView forgetView;
    private TextView otherUserView;
    private AipApplication app;
    /**
     * Hex MD5 read from the record; stays null when no matching record loads, so no drawn pattern
     * can ever equal it and every attempt counts as a miss.
     */
    private String savedPassword;
    /**
     * Misses so far, loaded from the record; still counted in memory when there is no record to
     * save it to, so the five-attempt limit holds within one visit.
     */
    private long errorCount;
    private JsonObject gestureRecord;   // the stored gesture, which keeps the miss count
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:ss:mm", Locale.getDefault());
    private String userName = "";
    /**
     * Shows the default user drawable when the portrait URL is empty or fails to load, and caches
     * the decoded image in memory and on disk.
     */
    DisplayImageOptions photoOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.perinf_user)
            .showImageOnFail(R.drawable.perinf_user).cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(-1, 5)).build();

    @Override
    public void initContentView() {
        setContentView(R.layout.inputgesturepwd);
    }

    @Override
    public void setUpViews() {

        showTitlebar = false;
        autoLoginCheck = false;
        app = (AipApplication) getApplication();
        userName = CacheUtils.getString("username", "");

        // The key carries the username, so each account keeps its own gesture and its own miss
        // count.
        String savedJson = CommonUtils.getPrefString(getApplicationContext(), "gesturePwd"+userName);
        // A missing, unparsable or other user's record throws or fails the phone check; the
        // exception is ignored and savedPassword and gestureRecord stay null.
        try {
            JsonObject cached = new JsonObject(savedJson);
            if(userName.equals(cached.getString("phone"))){
                savedPassword = cached.getString("password");
                errorCount = cached.getLong("error_num");
                gestureRecord = cached;
            }
        } catch (Exception e) {}
        // Must run before the listener is attached below, since it is what assigns gestureView.
        initViews();


        gestureView.setOnCompleteListener(new LocusPassWordView.LocusPassWordViewListener() {
            @Override
            public void onPasswordEntered(String password) {
                try {
                    // Hashes the username, the drawn pattern and a fixed suffix together, so the
                    // same pattern gives a different hash for another user; the hex form matches
                    // how the hash is stored.
                    String inputPassword = HexUtils.toHex(CryptoDigestUtils.md5((userName +
                            password + "acmecorp").getBytes()));
                    if (inputPassword.equals(savedPassword)) {
                        // Only a launch from the start or guide page needs the home screen opened
                        // here; otherwise finishing returns to whatever screen started this one.
                        if (getIntent() != null &&
                                (StartPageActivity.class.getSimpleName().equals(getIntent().getStringExtra("fromActivity")) ||
                                        GuidePageActivity.class.getSimpleName().equals(getIntent().getStringExtra("fromActivity"))
                                )) {
                            HomeActivity.start(activity, 0);
                        }
                        // Reset before finishing so the next lock begins with all five attempts.
                        saveErrorCount(0);
                        finish();
                        // The flag is static on AipApplication, so the change is seen app-wide
                        // once the gesture passes.
                        AipApplication.gesturePwdEnabled = false;
                    } else {
                        onWrongPattern();
                    }
                } catch (Exception e) {
                    onWrongPattern();
                    e.printStackTrace();
                }

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onPasswordTooShort() {
                // A pattern that is too short costs an attempt just like a wrong one.
                onWrongPattern();
            }
        });
    }

    protected void onWrongPattern() {
        // Five attempts in all, counting errorCount loaded from the cache. A failure while
        // errorCount is below 4 raises it and shows what is left (0 becomes 1, "4" left). The
        // failure at 4 logs out without removing the gesture. Each miss is stored, so a restart
        // keeps the count; a pass or the log-out sets it back to 0.
        if (5 - errorCount > 1) {
            errorCount++;
            saveErrorCount(errorCount);
            tipView.setText("密码绘制错误,还可以绘制" + (5 - errorCount) + "次");
            gestureView.clearPassword();
            // 开始抖动
            Animation shake = AnimationUtils.loadAnimation(this,
                    R.anim.shake_x);
            tipView.startAnimation(shake);

        } else {
            gestureView.clearPassword();
            // 开始抖动
            Animation shake = AnimationUtils.loadAnimation(this,
                    R.anim.shake_x);
            tipView.startAnimation(shake);

            saveErrorCount(0);
            logout(false);
        }
    }

    /**
     * Writes the count into the loaded record and stores the whole JSON back under the same
     * per-user key; with no record loaded nothing is persisted.
     */
    private void saveErrorCount(long count) {
        if (gestureRecord != null) {
            gestureRecord.putLong("error_num", count);
            CommonUtils.setPrefString(activity, "gesturePwd" + userName, gestureRecord.toString());
        }
    }

    private void initViews() {
        gestureView = findViewById(R.id.mLocusPassWordView);
        tipView = findViewById(R.id.inputgesture_setpwdtitip);
        nickView = findViewById(R.id.tv_user_nick);
        forgetView = findViewById(R.id.forgetpwd);
        otherUserView = findViewById(R.id.otherusername);
        photoView = findViewById(R.id.gesture_photo);

        forgetView.setOnClickListener(this);
        otherUserView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The forget link offers a re-login that erases the gesture; the other-user link asks for
        // confirmation before switching to guest mode.
        switch (v.getId()) {
            case R.id.forgetpwd:
                showForgetPwdDialog();
                break;
            case R.id.otherusername:
                // 使用游客身份

                CustomDialog dialog = new CustomDialog(activity);
                dialog.showDoubleButtonWithTitles(null, null, "您将以游客身份使用本应用",
                        "取消", "确认", new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                // Only the right-hand confirm button acts; cancel just closes the
                                // dialog.
                                switchToGuest();
                            }

                            @Override
                            public void onLeftBtnListener() {

                            }
                        });
                break;
        }
    }

    private void showForgetPwdDialog() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.showDoubleButtonWithTitles(null, null, getString(R.string.inputGesturehint),
                "取消", "重新登录", new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onRightBtnListener() {
                        // Passes true so the stored gesture is erased and must be set again after
                        // login.
                        logout(true);
                    }

                    @Override
                    public void onLeftBtnListener() {

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume so a nickname or portrait changed elsewhere appears; an empty
        // nick shows blank text, and an empty portrait URL leaves the current image in place.
        String nick = CacheUtils.get("accountInfoNick");
        nick = ObjectUtils.isEmpty(nick) ? "" : nick;

        nickView.setText(nick);
        if (!ObjectUtils.isEmpty(app.constants.portraitUrl)) {
            ImageLoader.getInstance().displayImage(app.constants.portraitUrl, photoView, photoOptions);
        }

    }

    /**
     * 退出登录
     */
    private void logout(boolean removePwd) {
        // Both paths clear the session and the saved login password; only removePwd also empties
        // the gesture record, so the log-out after five misses keeps the gesture for the next
        // login.
        app.constants.clearLoginInfo();
        CommonUtils.setPrefString(activity, "password", "");
        if(removePwd) {
            CommonUtils.setPrefString(activity, "gesturePwd" + userName, "");
        }
        // Gives this screen's name as the source and HomeActivity as the screen login should lead
        // to afterwards.
        LoginActivity.startWithTarget(activity, InputGesturePwdActivity.class.getSimpleName(), HomeActivity.class.getName());
        finish();
    }

    /**
     * 使用游客身份
     */
    private void switchToGuest() {
        // Same session clearing as logout, but the gesture record is kept and the user goes to the
        // home screen with index 0 instead of the login page.
        app.constants.clearLoginInfo();
        CommonUtils.setPrefString(activity, "password", "");
        HomeActivity.start(activity, 0);
        finish();

    }

    @Override
    public void onBackPressed() {
        // 不允许回退返回
    }

    /**
     * Callers pass their own simple class name, which the success branch compares with the start
     * and guide page names to decide whether to open the home screen.
     */
    public static void start(Activity activity, String fromActivity) {
        Intent intent = new Intent(activity, InputGesturePwdActivity.class);
        intent.putExtra("fromActivity", fromActivity);
        activity.startActivity(intent);
    }

}
