/*
 * Lets the user set a gesture pattern, in some cases only after proving the current one. In check
 * mode, started with the gestures_checked extra, each draw is hashed and compared with the stored
 * hash, and five failures in total send the user to login. Otherwise the pattern is drawn twice. A
 * matching, non-blank pair is hashed and saved as a JSON preference keyed by the phone number, and
 * the screen then closes. LocusPassWordView drives the flow through its listener:
 * onPasswordEntered stores the draw, and onComplete acts on it according to step and
 * gesturesChecked.
 */
package com.evvinia.tonglianqianbao.activity.gesturelock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.gesturelock.util.StringUtils;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.CryptoDigestUtils;
import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.evvinia.tonglianqianbao.util.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SetPasswordActivity extends BaseActivity {
    /**
     * Latest pattern from the view's listener; onComplete hashes or copies it.
     */
    private String currentPattern;
    // 步骤0开始
    private int step = 0;
    private String firstPattern;
    private String secondPattern;
    private LocusPassWordView patternView;
    private TextView tipView;
    private boolean gestureEnabled = true;
    /**
     * True while the old pattern still has to be verified; cleared once it matches, which switches
     * onComplete to the two-draw setup.
     */
    private boolean gesturesChecked = false;
    private JsonObject gestureConfig;
    private String savedPassword;
    /**
     * Failed-verification count, seeded from the stored error_num so that earlier failures still
     * count toward the limit of five.
     */
    private int errorCount = 0;
    private TextView nickNameView;
    private AipApplication app;
    private ImageView portraitView;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:ss:mm", Locale.getDefault());

    @Override
    public void initContentView() {
    }

    @Override
    public void setUpViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesturesetpwd);
        app = (AipApplication) getApplication();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gesturesChecked = extras.getBoolean("gestures_checked");
        }

        // Reads the saved entry for this phone number. If it is missing or malformed, the
        // exception is swallowed and the defaults stay: enabled, no saved hash, zero errors.
        try {
            String content = CommonUtils.getPrefString(getApplicationContext(), "gesturePwd" + app.constants.phoneNumber);
            gestureConfig = new JsonObject(content);
            gestureEnabled = gestureConfig.getBoolean("enable");
            savedPassword = gestureConfig.getString("password");
            errorCount = gestureConfig.getInt("error_num");
        } catch (Exception e) {

        }

        initViews();

        // Without a nickname, the masked phone number is shown instead.
        if (ObjectUtils.isEmpty(app.constants.nickName)) {
            nickNameView.setText(PhoneUtil.maskPhone(app.constants.phoneNumber));
        } else {
            nickNameView.setText(app.constants.nickName);
        }

        if (gesturesChecked) {
            tipView.setText("请绘制原手势密码");
        }

        patternView.setOnCompleteListener(new LocusPassWordView.LocusPassWordViewListener() {

            @Override
            public void onPasswordEntered(String password) {
                SetPasswordActivity.this.currentPattern = password;
            }

            @Override
            public void onPasswordTooShort() {
                tipView.setText("至少连接四个点，请重新绘制");
                // Resetting step means a too-short draw during confirmation restarts from the
                // first draw.
                step = 0;
                patternView.clearPassword();
                Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake_x);
                tipView.startAnimation(shake);
            }

            @Override
            public void onComplete() {
                // Check mode runs only while step is 0, and step never advances here, so every
                // draw is compared until one matches.
                if (step == 0 && gesturesChecked) {
                    try {
                        // MD5 of phone number, pattern and a fixed suffix, rendered as hex; the
                        // saving branch builds its hash the same way.
                        String source = HexUtils
                                .toHex(CryptoDigestUtils.md5((app.constants.phoneNumber + currentPattern + "acmecorp")
                                        .getBytes()));
                        // If no saved hash was loaded, savedPassword is null and this call throws;
                        // the catch below counts that as a wrong draw.
                        if (savedPassword.equals(source)) {
                            tipView.setText("请绘制新手势密码");
                            gesturesChecked = false;
                            // A match writes error_num 0 straight away; onDestroy no longer writes
                            // because gesturesChecked is now false.
                            gestureConfig.put("error_num", 0L);
                            CacheUtils.putString("gesturePwd" + app.constants.phoneNumber, gestureConfig.toString());
                        } else {
                            errorCount++;
                            // Example: with a stored error_num of 2, one wrong draw makes
                            // errorCount 3 and the tip reports 2 draws left; at 5 the user is sent
                            // to login.
                            tipView.setText("密码绘制错误,还可以绘制" + (5 - errorCount) + "次");
                            Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake_x);
                            tipView.startAnimation(shake);
                            if (errorCount >= 5) {
                                gotoLogin();
                            }
                        }
                    } catch (Exception e) {
                        errorCount++;
                        tipView.setText("密码绘制错误,还可以绘制" + (5 - errorCount) + "次");
                        Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake_x);
                        tipView.startAnimation(shake);
                        if (errorCount >= 5) {
                            gotoLogin();
                        }
                    }
                    // Cleared after both outcomes so the next draw starts on an empty grid.
                    patternView.clearPassword();
                } else if (step == 0) {
                    // First draw of the new pattern; step 1 expects the confirmation.
                    firstPattern = currentPattern;

                    step++;
                    patternView.clearPassword();
                    tipView.setText("请再次绘制手势密码");
                } else if (step == 1) {
                    secondPattern = currentPattern;
                    // Matching but blank draws do nothing, leaving the screen on step 1.
                    if (firstPattern.equals(secondPattern)) {
                        if (StringUtils.isNotBlank(secondPattern)) {
                            try {
                                JsonObject obj = new JsonObject();

                                // A fresh entry replaces the old one: phone, the current enable
                                // flag, the trimmed hash and a zeroed error count.
                                obj.putString("phone", app.constants.phoneNumber);
                                obj.put("enable", gestureEnabled);
                                String source = HexUtils
                                        .toHex(CryptoDigestUtils.md5((app.constants.phoneNumber + secondPattern + "acmecorp")
                                                .getBytes())).trim();

                                obj.put("password", source);
                                obj.put("error_num", 0L);
                                CommonUtils.setPrefString(activity, "gesturePwd" + app.constants.phoneNumber,
                                        obj.toString());
                                AipApplication.gesturePwdEnabled = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if building or saving the entry threw, because both catch
                            // blocks only print the exception.
                            patternView.finishDrawing();
                            finish();
                        }
                    } else if (!firstPattern.equals(secondPattern)) {
                        // A mismatch discards both draws by going back to step 0.
                        step = 0;
                        patternView.clearPassword();
                        tipView.setText("两次绘制不一致，请重新绘制");
                        Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake_x);
                        tipView.startAnimation(shake);
                    }
                }
            }
        });

    }

    private void initViews() {
        nickNameView = findViewById(R.id.tv_user_nick);
        tipView = findViewById(R.id.setpwdtitip);
        patternView = findViewById(R.id.mLocusPassWordView);
        portraitView = findViewById(R.id.img_user_portrait);
    }

    /**
     * Clears the two cached login strings and the in-memory login info, then opens LoginActivity.
     * NEW_TASK with CLEAR_TASK removes the task's existing activities, including this one.
     */
    private void gotoLogin() {
        CacheUtils.putString("systemDefalut", "");
        CacheUtils.putString("userDefalut", "");
        app.constants.clearLoginInfo();
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Portrait settings: the default user icon for an empty URL or a failed load, memory and disk
     * caching, RGB_565 bitmaps (two bytes per pixel, no alpha) and a rounded displayer.
     */
    DisplayImageOptions portraitOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.cloudaccount_iconuser)
            .showImageOnFail(R.drawable.cloudaccount_iconuser)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(-1, 5))
            .build();

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded on every resume, so a portrait URL changed elsewhere shows when the user returns;
        // with no URL, portraitView is left untouched.
        if (!ObjectUtils.isEmpty(app.constants.portraitUrl)) {
            ImageLoader.getInstance().displayImage(app.constants.portraitUrl, portraitView,
                    portraitOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the failure count only while verification is still pending, so leaving the screen
        // does not reset the limit. gestureConfig stays null when building it from preferences
        // failed.
        if (gesturesChecked && gestureConfig != null) {
            gestureConfig.put("error_num", errorCount);
            CacheUtils.putString("gesturePwd" + app.constants.phoneNumber, gestureConfig.toString());
        }
    }

}
