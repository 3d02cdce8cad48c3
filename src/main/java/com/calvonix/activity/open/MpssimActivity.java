/*
 * Shows the outcome of a face comparison. When the launching intent carries the fake-body flag, it
 * stores the intent's byte array as the session's scan result. It then opens a progress dialog
 * whose listener builds a ScoreQuery, which runs the server requests on construction. The listener
 * maps the query's error number, status and response code to a success or failure header, text and
 * button set. Without the flag the screen goes straight to the failure layout. From either layout
 * the user returns to the start by finishing every activity in ActivityStack, or retries through
 * VideoApproveActivity.
 */
package com.calvonix.activity.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonix.session.ScoreQuery;
import com.calvonix.support.ActivityNavigator;
import com.calvonix.support.AppConstants;
import com.calvonix.support.AppLogger;
import com.calvonix.util.Base642;
import com.calvonix.util.ImageBase64;
import com.calvonix.view.MessageDialog;
import com.calvonix.view.ProgressDialogs;
import com.calvonix.view.ProgressDialogs.ProgressListener;

public class MpssimActivity extends BaseActivity {

    /**
     * BaseActivity's constructor runs before this initializer, so activity already refers to this
     * screen here.
     */
    private Context context = activity;

    private Button nextButton;

    private Button againButton;

    // 颜值分数
    private TextView resultText;
    private TextView scoreText;
   

    private ImageView headerImage;
    
    private LinearLayout resultLayout;
    
    private ImageView idCardImage;


    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(resourceHelper.getLayoutId("zt_open_mpssim_activity"));
        initViews();
        //仅在带有 ISFAKEBODY 标记时请求比对结果
        if (getIntent().getBooleanExtra(AppConstants.ConstantValues.EXTRA_FAKE_BODY, false)) {
        	try {
				session.setScanResult(new String(Base642.encode(getIntent().getByteArrayExtra("")),"utf-8"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            showFaceVerify();
        }else{
        		// Without the flag no request is made. The failure header is shown with empty
        		// texts and the retry button.
        		resultLayout.setVisibility(View.VISIBLE);
        		headerImage.setImageResource(resourceHelper.getDrawableId("zt_open_fail_approve"));
        		resultText.setText("");
        		scoreText.setText("");
        		showFailure();
        		AppLogger.logDebug("----<>",session.getRetryCount()+"");
        }
    }

    private void initViews() {
    		headerImage = findViewById(resourceHelper.getViewId("iv_overSign_header"));
    		resultText = findViewById(resourceHelper.getViewId("tv_overSign_result"));
    		scoreText = findViewById(resourceHelper.getViewId("tv_overSign_result_score"));
    		
    		nextButton = findViewById(resourceHelper.getViewId("button_overSign_next"));
    		againButton = findViewById(resourceHelper.getViewId("button_overSign_againBuAuto"));
    		
    		resultLayout = findViewById(resourceHelper.getViewId("linearLayout_mpssim"));
    		
    		
    		

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	MessageDialog dialog = new MessageDialog(MpssimActivity.this);
				dialog.setMessageText("确认返回到首页");
				dialog.setCancelable(true);
				dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Every registered activity is finished, and this screen is among them
						// because BaseActivity added it in onCreate. Clearing the list afterwards
						// leaves it empty for the next run.
						for (Activity screen : ActivityStack.activityList) {
							screen.finish();
						}
						ActivityStack.activityList.clear();
					}
				});
				dialog.show();
                
                
            }
        });
        
        againButton.setOnClickListener(new View.OnClickListener() {
         
			@Override
			public void onClick(View v) {
				// Retry starts the video approval screen again and finishes this one, so it is not
				// left behind in the back stack.
				ActivityNavigator.launchActivity(activity, VideoApproveActivity.class);
				MpssimActivity.this.finish();
			}
		});
        
        idCardImage = findViewById(resourceHelper.getViewId("iv_idcard"));
    }

    private void showFaceVerify() {
        // The listener keeps the ScoreQuery results in its own fields so that the values read in
        // onStart are available in onFinish.
        ProgressDialogs.createProgressDialog(activity, "", new ProgressListener() {
            /**
             * 检验结果分数
             */
            double mpssimScore;

            double localScore;

            /**
             * 颜值返回码
             */
            String respCode;

            String status;

            String respInfo;
            
            String errorInfo;
            
            String errorNo;


            @Override
            public void onStart(ProgressDialog dialog) {
                // Building the ScoreQuery runs both server requests inside its constructor. The
                // getters only read the parsed fields, which may still be null or zero for
                // anything the responses did not supply.
                ScoreQuery scoreQuery = new ScoreQuery();
                mpssimScore = scoreQuery.getMpssimScore();
                localScore = scoreQuery.getLocalScore();
                respCode = scoreQuery.getRespCode();
                status = scoreQuery.getStatus();
                respInfo = scoreQuery.getRespInfo();
                errorInfo=scoreQuery.getErrorInfo();
                errorNo=scoreQuery.getErrorNo();
               
            }

            @Override
            public void onFinish(ProgressDialog dialog) {
            	// The checks run in a fixed order: a non-"0" error number wins over status, and
            	// status "03" or "01" wins over the response code. For example, errorNo "0",
            	// status "02", respCode "1000" and a score of 85.5 show the success header with
            	// "85.5". The same values with status "03" show failure. If the first request
            	// returned no results, errorNo is "0" but status and respCode are null, so the
            	// final else shows failure.
            	resultLayout.setVisibility(View.VISIBLE);
            	if(!"0".equals(errorNo)){
            		headerImage.setImageResource(resourceHelper.getDrawableId("zt_open_fail_approve"));
            		resultText.setText("");
            		scoreText.setText(errorInfo);
            		showFailure();
            	}
            	else if ("03".equals(status)) {
            		headerImage.setImageResource(resourceHelper.getDrawableId("zt_open_fail_approve"));
            		resultText.setText("");
            		scoreText.setText("请确保本人操作，核实信息后重新认证");
            		showFailure();
                } else if("01".equals(status)) {
                	headerImage.setImageResource(resourceHelper.getDrawableId("zt_open_fail_approve"));
            		resultText.setText("");
            		scoreText.setText("");
            		showFailure();
                } else {
                    if ("1000".equals(respCode)) {
                    	headerImage.setImageResource(resourceHelper.getDrawableId("zt_open_succee_approve"));
                		resultText.setText("");
                		// The score is printed the way Java prints a double, so 85.5 appears as
                		// "85.5" and 90 as "90.0".
                		scoreText.setText("" + mpssimScore  + "");
                		showSuccess();
                    } else {
                    	headerImage.setImageResource(resourceHelper.getDrawableId("zt_open_fail_approve"));
                		resultText.setText("");
                		scoreText.setText("请确保本人操作，核实信息后重新认证");
                		showFailure();
                    }
                        // The session's device id is reset only on this branch, after either
                        // outcome of the response code check.
                        session.setDeviceId("");

                }
            }

            @Override
            public void onError(ProgressDialog dialog, Exception ex) {

            }

            @Override
            public void onCancel(ProgressDialog dialog) {

            }
        })
                .show();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		AppLogger.logDebug("onDestroy()--->", "");
    }
    

	/**
	 * The ID card image is shown only when the session holds a non-empty biz code, which is
	 * decoded with ImageBase64.decodeBitmap. Otherwise its visibility is left unchanged.
	 */
	private void showSuccess() {
        nextButton.setVisibility(View.VISIBLE);
        againButton.setVisibility(View.GONE);
        againButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(session.getBizCode())){
        	idCardImage.setVisibility(View.VISIBLE);
        	idCardImage.setImageBitmap(ImageBase64.decodeBitmap(session.getBizCode()));
        }
    }

    /**
     * Failure always hides the ID card image and leaves only the retry button visible.
     */
    private void showFailure() {
        nextButton.setVisibility(View.GONE);
        againButton.setVisibility(View.VISIBLE);
        idCardImage.setVisibility(View.GONE);
    }
}
