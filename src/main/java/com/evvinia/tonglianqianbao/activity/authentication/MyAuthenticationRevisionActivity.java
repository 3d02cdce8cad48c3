/*
 * Shows the user's authentication level and the state of the ID review and face verification
 * steps, and offers the screens that raise the level. Every onResume sends a status query, and the
 * reply arrives in onSuccess under its action name. onSuccess stores the reply in fields and in
 * app.constants.authLevel, then updateLevelView sets the texts, colours, visibility and
 * clickability, and showLevelIcons lights the level icons. onClick reads those same fields, so
 * what a tap does depends on the last reply. The rights entry fetches the risk limits and hands
 * the raw JSON to CheckAllLimitsActivity.
 */
package com.evvinia.tonglianqianbao.activity.authentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.FaceVerificationActivity;
import com.evvinia.tonglianqianbao.activity.account.IDOCRCollectActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 我的认证
 */
public class MyAuthenticationRevisionActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	// 等级图标
	private ImageView lowLevelIcon;
	private ImageView mediumLevelIcon;
	private ImageView highLevelIcon;
	
	// 等级是否认证的图标
	private ImageView lowLevelCircle;
	private ImageView mediumLevelCircle;
	private ImageView highLevelCircle;
	
	//过渡图标
	private ImageView lowToMediumIcon1;
	private ImageView lowToMediumIcon2;
	private ImageView mediumToHighIcon1;
	private ImageView mediumToHighIcon2;
	
	// 动画实例
	private Animation lowRotateAlphaAnim;
	private Animation lowScaleAnim;
	private Animation mediumRotateAlphaAnim;
	private Animation mediumScaleAnim;
	
	private Animation highRotateAlphaAnim;
	private Animation highScaleAnim;
	
	// 主体布局
	private RelativeLayout checkRightsLayout;
	private RelativeLayout levelIILayout;
	private RelativeLayout levelIIILayout;
	private RelativeLayout levelIVLayout;
	
	//人脸识别说明
	private ImageView explainIcon;
	private LinearLayout faceExplainLayout;
	// 人脸剩余调用
	private LinearLayout faceRemainNumLayout;
	private TextView faceRemainNumText;
	
	private TextView faceAcTotalText;
	// 认证状态文本
	private TextView idRegistStateText;
	private TextView faceVerifyStateText;
	// 认证状态图标
	private ImageView idRegistStateIcon;
	private ImageView faceVerifyStateIcon;
	
    // 当前等级提示
	private TextView currentHintText;
	//最终状态描述
	private TextView finalText;
	
	// 会员等级
	private long level = 0;
	// 人脸识别总次数，已调用次数
	private long maxFaceCount;
	/**
	 * onClick compares this with maxFaceCount. Both stay 0 until the first status reply, so 0 >= 0
	 * holds and a level IV tap shows the limit dialog until the reply arrives.
	 */
	private long usedFaceCount;
	// 是否实名认证
	private boolean idVerified;
	// 人脸实名认证状态
	private long faceStatus;
	// 是否已经在后台进行过人脸识别
	private boolean faceRegistered;
	
    // 证件信息实名认证状态
    private long idRegistStatus;
    // 驳回原因
    private String rejectReason;
	

    /**
     * Assigned in setUpViews. requestAuthStatus and onClick read app.constants from it, so it must
     * be set before the first request in onResume.
     */
    private AipApplication app;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_my_authentication_revision, 3);
    }

    @Override
    public void setUpViews() {
    	getTitlebarView().setTitle(R.string.my_authentication_title);
        // 我的认证记录
        Button rightBtn = getTitlebarView().getRightBtn();
        rightBtn.setText(R.string.authentic_history);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        // The application object holds app.constants, which this screen reads for userId and both
        // reads and writes for authLevel.
        app = (AipApplication) getApplication();
        levelIILayout = findViewById(R.id.rl_go_for_level_II);
        levelIILayout.setOnClickListener(this);
        levelIIILayout = findViewById(R.id.rl_go_for_level_III);
        levelIIILayout.setOnClickListener(this);
        levelIVLayout = findViewById(R.id.rl_go_for_level_IV);
        levelIVLayout.setOnClickListener(this);
        checkRightsLayout = findViewById(R.id.rl_check_my_rights);
        checkRightsLayout.setOnClickListener(this);
        
        explainIcon = findViewById(R.id.iv_explain);
        explainIcon.setOnClickListener(this);
        
        // 用于判断是否展开或者折叠文字内容
        faceExplainLayout = findViewById(R.id.ll_face_explain);
        
        faceRemainNumLayout = findViewById(R.id.ll_face_remain_num);
        faceRemainNumText = findViewById(R.id.tv_face_remain_num);
        
        faceAcTotalText = findViewById(R.id.tv_face_acTotal);
        
        idRegistStateText = findViewById(R.id.tv_id_regist_state);
        faceVerifyStateText = findViewById(R.id.tv_face_verify_state);
        
        idRegistStateIcon = findViewById(R.id.iv_id_regist_state);
        faceVerifyStateIcon = findViewById(R.id.iv_face_verify_state);
        
        currentHintText = findViewById(R.id.tv_current_hint);
        finalText = findViewById(R.id.tv_final_text);
        
        explainIcon = findViewById(R.id.iv_explain);
        explainIcon.setOnClickListener(this);
        
        lowLevelIcon = findViewById(R.id.iv_low);
        mediumLevelIcon = findViewById(R.id.iv_medium);
        highLevelIcon = findViewById(R.id.iv_high);
        
        lowLevelCircle = findViewById(R.id.iv_low_circle);
        mediumLevelCircle = findViewById(R.id.iv_medium_circle);
        highLevelCircle = findViewById(R.id.iv_high_circle);
        
        lowToMediumIcon1 = findViewById(R.id.iv_low_to_medium01);
        lowToMediumIcon2 = findViewById(R.id.iv_low_to_medium02);
        mediumToHighIcon1 = findViewById(R.id.iv_medium_to_high01);
        mediumToHighIcon2 = findViewById(R.id.iv_medium_to_high02);
        
        //用于添加动画
        lowRotateAlphaAnim = AnimationUtils.loadAnimation(this,
        		R.anim.authentication_rotate_alpha_low);
        // The animations are loaded once here and reused by showLevelIcons each time a status
        // reply arrives.
        lowScaleAnim = AnimationUtils.loadAnimation(this,
        		R.anim.authentication_scale_low);

        mediumRotateAlphaAnim = AnimationUtils.loadAnimation(this,
        		R.anim.authentication_rotate_alpha_medium);
        mediumScaleAnim = AnimationUtils.loadAnimation(this,
        		R.anim.authentication_scale_medium);

        highRotateAlphaAnim = AnimationUtils.loadAnimation(this,
        		R.anim.authentication_rotate_alpha_high);
        highScaleAnim = AnimationUtils.loadAnimation(this,
        		R.anim.authentication_scale_high);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, not only on create, so returning from the card, ID or
        // face screens shows the new level and states.
        requestAuthStatus();
    }

    /**
     * 请求认证信息
     */
    private void requestAuthStatus() {
        JsonObject json = new JsonObject();
        // YHBH is filled from app.constants.userId. The risk limit query sends the same key and
        // value.
        json.put("YHBH", app.constants.userId);
        // The action name given to the handler comes back as the action argument of onSuccess or
        // onFailure. That is how this callback tells the two requests apart.
        WalletApi.queryAuthenticationStatus(activity, json, new ActionResponseHandler(this, "getAuthenticationStatus"));
    }

    /**
     * 请求风险限额信息
     */
    private void requestRiskLimits() {
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        // The reply to this request does not change the screen. onSuccess only forwards it to
        // another activity.
        WalletApi.queryAllRiskLimits(activity, json, new ActionResponseHandler(this, "getAllRiskLimits"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right: // 我的认证记录
            	startActivity2(AuthenticationRecordActivity.class);
                break;
            case R.id.rl_check_my_rights: // 查看我的权益
                requestRiskLimits();
                break;
            case R.id.rl_go_for_level_II:
                // The static flag is set before the launch, so it is already true when the next
                // screen reads it.
                FaceVerificationActivity.pendingAuthQuery = true;
            	startActivity3(AddCardActivity.class, true);
                break;
            case R.id.rl_go_for_level_III:
            	// Level 1 users are blocked from the ID step until a card is added. return is used
            	// because the switch has no further work for this case.
            	if(app.constants.authLevel == 1){
            		CustomDialog.showMessage(activity, "请先添加任意一张银行卡");
            		return;
            	}
            	// A nonzero faceStatus passes true and 0 passes false. The value comes from the
            	// last status reply, or 0 before one arrives.
            	IDOCRCollectActivity.start(activity, faceStatus != 0);
            	break;
            case R.id.rl_go_for_level_IV:
            	// 先检查调用次数是否超出限制
            	if (usedFaceCount >= maxFaceCount) {
            		CustomDialog.showMessage(activity, "每位用户最多可进行" + maxFaceCount
                            + "次人脸识别，您已超出次数限制");
            	} else {
            		// The simple name of this class is passed so the face screen receives a string
            		// naming the screen that opened it.
            		FaceVerificationActivity.start(activity,
                            MyAuthenticationRevisionActivity.class.getSimpleName());
            	}
            	break;
            case R.id.iv_explain:
            	// The icon and the explanation layout toggle together, so the clicked icon shows
            	// only while the text is expanded. The case then falls into default, which only
            	// breaks.
            	if(faceExplainLayout.getVisibility() == View.VISIBLE){
            		explainIcon.setImageResource(R.drawable.safety_certification_icon_facerecoqn_nor);
            		faceExplainLayout.setVisibility(View.GONE);
            	} else {
            		explainIcon.setImageResource(R.drawable.safety_certification_icon_facerecoqn_clicked);
            		faceExplainLayout.setVisibility(View.VISIBLE);
            	}
            default:
                break;
        }
    }

    @Override
    public void onRequestStart() {
        // Shows the loading dialog at the start of each request. onRequestFinish dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String action) {
        // These action strings must match the names passed to ActionResponseHandler in requestAuthStatus()
        // and requestRiskLimits(), or the reply is ignored.
        if ("getAuthenticationStatus".equals(action)) {
        	// 先保存最新的会员等级
        	app.constants.authLevel = json.getLong("HYDJ");
        	// authLevel is written first because updateLevelView branches on
        	// app.constants.authLevel and not on this field. level only drives showLevelIcons.
        	level = json.getLong("HYDJ");
        	maxFaceCount = json.getLong("SBZS");
            usedFaceCount = json.getLong("SBCS");
            // Only the exact string "1" counts as true. Any other value, including a missing key
            // that yields null, gives false, because equals is called on the literal.
            idVerified = "1".equals(json.getString("SFRZ"));
            faceStatus = json.getLong("SBZT");
            faceRegistered = "1".equals(json.getString("SFSC"));
        	idRegistStatus = json.getLong("SHZT");
            rejectReason = json.getString("SBYY");
            updateLevelView();
            // At level 0 showLevelIcons is skipped. Level 1 also lights nothing, because
            // showLevelIcons only has cases for 2 to 4.
            if(level != 0){
            	showLevelIcons(level);
            }
            
        } else if ("getAllRiskLimits".equals(action)) {
        	Bundle bundle = new Bundle();
            // The whole reply is passed as one string under "allLevelInfo", so the receiving
            // screen must read that key and parse it again.
            bundle.putString("allLevelInfo", json.toString());
            startActivity4(CheckAllLimitsActivity.class, bundle, false);
        }
    }
    
    /*
     * 用于更新各个layout内容和状态
     */
    @SuppressWarnings("deprecation")
	private void updateLevelView(){
    	// Level 1 shows the card and ID entries and hides the face entry. The state texts and the
    	// clickability are left as they were.
    	if(app.constants.authLevel == 1){
    		currentHintText.setText(getResources().getText(R.string.no_authentic_user_hint));
    		levelIILayout.setVisibility(View.VISIBLE);
    		levelIIILayout.setVisibility(View.VISIBLE);
    		idRegistStateIcon.setVisibility(View.VISIBLE);
    		levelIVLayout.setVisibility(View.GONE);
    		faceExplainLayout.setVisibility(View.GONE);
    	} else {
    		// Levels 0 and above 4 reach this branch too. They keep the old hint text but still
    		// get every visibility and state update below.
    		levelIILayout.setVisibility(View.GONE);
    		if(app.constants.authLevel == 2){
    			currentHintText.setText(getResources().getText(R.string.quick_authentic_user_hint));
    		} else if(app.constants.authLevel == 3){
    			currentHintText.setText(getResources().getText(R.string.medium_authentic_user_hint));
    		} else if (app.constants.authLevel == 4){
    			currentHintText.setText(getResources().getText(R.string.senior_authentic_user_hint));
    		}
    		levelIIILayout.setVisibility(View.VISIBLE);
    		// The name from the map can be replaced below: status 2 or 4 without an earlier face
    		// check shows "暂不可用", and status 5 shows the expiry text.
    		idRegistStateText.setText(AppConstants.auditStatusNames.get(idRegistStatus));
    		levelIVLayout.setVisibility(View.VISIBLE);
    		faceVerifyStateText.setText(AppConstants.idAuthStatusNames.get(faceStatus));
    		faceExplainLayout.setVisibility(View.GONE);
    		// The remaining count is total minus used. For example, SBZS = 5 and SBCS = 2 shows
    		// "3". Nothing here clamps the value, so used above total shows a negative number.
    		faceAcTotalText.setText(""+(maxFaceCount - usedFaceCount));
    		/*
    		 * 人脸实名验证状态
    		 */
    		// Listed states show the remaining count again after an unlisted state hid it.
    		faceRemainNumLayout.setVisibility(View.VISIBLE);
    		faceRemainNumText.setVisibility(View.GONE);
    		// Status 2 colours the text red in both sub-cases. Only an unverified user gets the
    		// fixed failure text and a non-clickable entry. A verified user keeps the mapped name
    		// and can tap to retry.
    		if (faceStatus == 2) {
            	// 认证失败
            	faceVerifyStateText.setTextColor(Color.parseColor("#ff2938"));
            	if(!idVerified){
            		faceVerifyStateText.setText("认证失败");
            		faceVerifyStateIcon.setVisibility(View.GONE);
            		levelIVLayout.setClickable(false);
            	} else {
            		faceVerifyStateIcon.setVisibility(View.VISIBLE);
            		levelIVLayout.setClickable(true);
            	}
            } else if (faceStatus == 1){
            	// Status 1 always makes the face entry non-clickable and hides its arrow, whatever
            	// idVerified is.
            	faceVerifyStateText.setTextColor(getResources().getColor(R.color.ime_text_color));
            	faceVerifyStateIcon.setVisibility(View.GONE);
            	levelIVLayout.setClickable(false);
            } else if (faceStatus == 4){
            	// 未实名认证时显示暂不可用
            	if(!idVerified){
            		faceVerifyStateText.setText("暂不可用");
            		faceVerifyStateText.setTextColor(getResources().getColor(R.color.ime_text_color));
            		faceVerifyStateIcon.setVisibility(View.GONE);
            		levelIVLayout.setClickable(false);
            	} else {
            		faceVerifyStateText.setTextColor(getResources().getColor(R.color.ime_text_color0));
            		faceVerifyStateIcon.setVisibility(View.VISIBLE);
            		levelIVLayout.setClickable(true);
            	}
            } else {
            	// Unlisted face states swap the count layout for the other text view and lock the
            	// entry.
            	faceRemainNumLayout.setVisibility(View.GONE);
            	faceRemainNumText.setVisibility(View.VISIBLE);
            	faceVerifyStateText.setTextColor(getResources().getColor(R.color.ime_text_color0));
            	faceVerifyStateIcon.setVisibility(View.GONE);
            	levelIVLayout.setClickable(false);
            }
    		
    		/*
    		 * 实名信息审核状态赋值
    		 */
        	if(idRegistStatus == 1){
        		// 文字用不同颜色表示，点击后不会有反应
        		idRegistStateText.setTextColor(getResources().getColor(R.color.ime_text_color));
        		// INVISIBLE keeps the icon's space, whereas the other branches use GONE, so the
        		// text does not shift position in this state.
        		idRegistStateIcon.setVisibility(View.INVISIBLE);
        		// Every ID review branch sets clickability, because the listener attached in
        		// setUpViews made the layout clickable. Without this, a stale state would remain
        		// after a refresh.
        		levelIIILayout.setClickable(false);
        	} else if(idRegistStatus == 2){
        		// 未进行过人脸识别时显示暂不可用
        		if(!faceRegistered){
        			idRegistStateText.setText("暂不可用");
        			idRegistStateText.setTextColor(getResources().getColor(R.color.ime_text_color));
        			idRegistStateIcon.setVisibility(View.GONE);
        			levelIIILayout.setClickable(false);
        		} else {
        			// Status 2 with an earlier face check is shown in red and stays clickable so
        			// the ID data can be sent again.
        			idRegistStateText.setTextColor(Color.parseColor("#ff2938"));
            		idRegistStateIcon.setVisibility(View.VISIBLE);
            		levelIIILayout.setClickable(true);
        		}
        	} else if(idRegistStatus == 4){
        		// 未进行过人脸识别时显示暂不可用
        		if(!faceRegistered){
        			idRegistStateText.setText("暂不可用");
        			idRegistStateText.setTextColor(getResources().getColor(R.color.ime_text_color));
        			idRegistStateIcon.setVisibility(View.GONE);
        			levelIIILayout.setClickable(false);
        		} else {
        			// Status 4 with an earlier face check uses the normal colour and an arrow, and
        			// the entry stays clickable.
        			idRegistStateText.setTextColor(getResources().getColor(R.color.ime_text_color0));
                	idRegistStateIcon.setVisibility(View.VISIBLE);
                	levelIIILayout.setClickable(true);
        		}
        	} else if(idRegistStatus == 5){
        		// 身份证已过期，文字用#ff2938色表示，点击后可重新上传
        		idRegistStateText.setText("身份证已过期，重新上传");
        		// Status 5 hides the arrow but stays clickable. A tap goes through onClick to
        		// IDOCRCollectActivity, unless authLevel is 1.
        		idRegistStateText.setTextColor(Color.parseColor("#ff2938"));
        		idRegistStateIcon.setVisibility(View.GONE);
        		levelIIILayout.setClickable(true);
        	} else {
        		// 其他状态，可点击
        		idRegistStateText.setTextColor(getResources().getColor(R.color.ime_text_color0));
            	idRegistStateIcon.setVisibility(View.VISIBLE);
            	levelIIILayout.setClickable(true);
        	}
        }
    }
    
    /*
     * 用于线动画的显示
     */
    private void showLevelIcons(long level){
    	// The cases are cumulative. Level 3 lights the low and medium icons and their connectors
    	// but animates only the medium pair. Level 4 lights all three and animates only the high
    	// pair. No case dims or hides a view, so the lit state from an earlier reply stays on
    	// screen.
    	switch ((int)level) {
		case 2:
			lowLevelIcon.setBackgroundResource(R.drawable.safety_certification_iconjunior_light);
			lowLevelCircle.setVisibility(View.VISIBLE);
			lowLevelCircle.startAnimation(lowRotateAlphaAnim);
			lowLevelIcon.startAnimation(lowScaleAnim);
			break;
		case 3:
			lowLevelIcon.setBackgroundResource(R.drawable.safety_certification_iconjunior_light);
			mediumLevelIcon.setBackgroundResource(R.drawable.safety_certification_iconmiddle_light);
			lowToMediumIcon1.setVisibility(View.VISIBLE);
			lowToMediumIcon2.setVisibility(View.VISIBLE);
			mediumLevelCircle.setVisibility(View.VISIBLE);
			mediumLevelCircle.startAnimation(mediumRotateAlphaAnim);
			mediumLevelIcon.startAnimation(mediumScaleAnim);
			break;
		case 4:
			lowLevelIcon.setBackgroundResource(R.drawable.safety_certification_iconjunior_light);
			mediumLevelIcon.setBackgroundResource(R.drawable.safety_certification_iconmiddle_light);
			highLevelIcon.setBackgroundResource(R.drawable.safety_certification_iconsenior_light);
			lowToMediumIcon1.setVisibility(View.VISIBLE);
			lowToMediumIcon2.setVisibility(View.VISIBLE);
			mediumToHighIcon1.setVisibility(View.VISIBLE);
			mediumToHighIcon2.setVisibility(View.VISIBLE);
			highLevelCircle.setVisibility(View.VISIBLE);
			highLevelCircle.startAnimation(highRotateAlphaAnim);
			highLevelIcon.startAnimation(highScaleAnim);
			break;
		default:
			break;
		}
    }

    @Override
    public void onFailure(JsonObject result, String action) {
        // The dialog shows the message field of the failed reply for either request.
        CustomDialog.showMessage(activity, result.getString("message"));
    }

    @Override
    public void onResponse(String response) {
        // Shows the cancel string as a short toast, without reading the response text.
        showShortToast(R.string.cancel);
    }
    
    /**
     * 根据起始界面跳转进activity
     *
     * @param activity
     *            起始界面activity
     */
    public static void start(Activity activity) {
        // Callers only pass the activity they start from. No extras are added, because this screen
        // loads its state from the server on resume.
        Intent intent = new Intent(activity, MyAuthenticationRevisionActivity.class);
        activity.startActivity(intent);
    }
}
