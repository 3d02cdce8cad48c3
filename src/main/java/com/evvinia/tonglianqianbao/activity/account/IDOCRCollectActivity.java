/*
 * Runs the ID card registration screen. It launches a camera activity that returns OCR results for
 * the card's front and back, and optionally a second activity for a face photo, then shows the
 * captured images and lets the user confirm the recognised number and validity date. On upload it
 * checks the number against the stored real-name ID and the validity date, asks the server for a
 * token and remote file paths, and uploads each local image to its path. Once every required
 * upload has settled, it submits the recognised fields with those paths. Layout visibility
 * switches between the model, capture, result, check and done panels as each step finishes.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.SignedPostClient;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.httpclient.file.FileManager;
import com.dratania.ofa.httpclient.file.FileUtil;
import com.dratania.ofa.httpclient.file.UploadListener;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import dalravex.exocrengine.EXIDCardResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * OCR识别——识别和上传
 *
 */
public class IDOCRCollectActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	private static final String TAG = IDOCRCollectActivity.class
			.getSimpleName();
	/**
	 * Request codes that onActivityResult uses to tell the ID capture result apart from the face
	 * capture result.
	 */
	private static final int REQUEST_CAPTURE_ID = 100;
	private static final int REQUEST_FACE_CAPTURE = 101;
	private AipApplication app;
	private LinearLayout modelLayout;
	private Button knowButton;
	private LinearLayout faceVerifyLayout;
	private Button takePhotosButton;
	private LinearLayout faceResultLayout;
	private LinearLayout idImgLayout;
	private LinearLayout idFaceImgLayout;
	private ImageView idFrontImage;
	private ImageView idBackImage;
	private ImageView faceInfoImage;
	private Button commitButton;
	private LinearLayout retakeLayout;
	private LinearLayout userCheckLayout;
	private TextView idNoText;
	private TextView validDateText;
	private Button checkRetakeButton;
	private Button checkUploadButton;
	private TextView checkHintText;
	private LinearLayout commitResultLayout;
	private Button confirmButton;
	/**
	 * Read from the launching intent. When true, the face photo is captured after the ID card and
	 * uploaded as the third image, and the upload completion check also waits for its state.
	 */
	private boolean takePhotosFace = false;
	/**
	 * OCR results returned by the capture activity. Their imagePath files are the local sources
	 * for the front and back uploads, and each is deleted once its upload succeeds.
	 */
	private EXIDCardResult frontResult = null;
	private EXIDCardResult backResult = null;
	private ImageView idFrontInfoImage;
	private ImageView idBackInfoImage;
	/**
	 * Local path of the face photo returned by the face capture activity.
	 */
	private String faceImgPath = null;
	private JsonObject uploadParams = null;
	/**
	 * Upload token and remote paths, both set from the doGetImagePath response. uploadImages and
	 * submitIdInfo both read them, so they must be set before either runs.
	 */
	private String token = "";
	private String[] imagePaths = null;
	// 图片上传的状态，0为初始状态，1为成功，-1为失败
	private int frontUploadState = 0, backUploadState = 0, faceUploadState = 0;

	@Override
	public void initContentView() {
		// setUpViews looks up views in this layout, so the layout must already be set when it runs.
		setContentViewWithTitlebar(R.layout.activity_idocr_collect, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		faceVerifyLayout = findViewById(R.id.ll_face_verification);
		takePhotosButton = findViewById(R.id.btn_take_photos);
		getTitlebarView().setTitle("身份证登记");
		takePhotosButton.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing extra means false, so no face photo is taken unless the screen was opened
		// through start with true.
		takePhotosFace = intent.getBooleanExtra("isTakePhotosFace", false);
		modelLayout = findViewById(R.id.ll_model_img);
		knowButton = findViewById(R.id.btn_i_know);
		knowButton.setOnClickListener(this);
		faceResultLayout = findViewById(R.id.ll_face_verification_result);
		idImgLayout = findViewById(R.id.ll_id_img);
		idFaceImgLayout = findViewById(R.id.ll_id_face_img);
		idFrontImage = findViewById(R.id.iv_id_front);
		idBackImage = findViewById(R.id.iv_id_back);
		idFrontInfoImage = findViewById(R.id.iv_id_front_info);
		idBackInfoImage = findViewById(R.id.iv_id_back_info);
		faceInfoImage = findViewById(R.id.iv_face_info);
		commitButton = findViewById(R.id.btn_commit);
		retakeLayout = findViewById(R.id.ll_re_take_photos);
		commitButton.setOnClickListener(this);
		retakeLayout.setOnClickListener(this);
		userCheckLayout = findViewById(R.id.ll_user_check);
		idNoText = findViewById(R.id.tv_ocr_check_idno);
		validDateText = findViewById(R.id.tv_ocr_check_date);
		checkRetakeButton = findViewById(R.id.btn_ocr_check_retake);
		checkUploadButton = findViewById(R.id.btn_ocr_check_upload);
		checkHintText = findViewById(R.id.tv_ocr_check_hint);
		checkRetakeButton.setOnClickListener(this);
		checkUploadButton.setOnClickListener(this);
		checkHintText.setOnClickListener(this);
		commitResultLayout = findViewById(R.id.ll_id_commit_result);
		confirmButton = findViewById(R.id.btn_ture);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ture:
			finish();
			break;
		case R.id.tv_ocr_check_hint:
			CustomDialog
					.showMessage(
							activity,
							"身份证登记功能会自动识别您的照片信息，可能存在信息识别错误的情况，请在光线良好的情况下再次上传。如果识别的信息仍然不正确，请联系客服人工处理。客服热线：400-000-0000");
			break;
		case R.id.btn_ocr_check_upload:
			// Stops before validation, so nothing is requested while offline.
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				CustomDialog.showMessage(activity, "网络不可用，请设置");
				return;
			}
			validateAndUpload();
			break;
		case R.id.btn_ocr_check_retake:
			// False means the camera could not be opened.
			if (isCameraAvailable()) {
				Intent intent = new Intent(IDOCRCollectActivity.this,
						IDOCRCameraActivity.class);
				startActivityForResult(intent, REQUEST_CAPTURE_ID);
			} else {
				showShortToast("请开通摄像头使用权限");
			}
			break;
		case R.id.btn_commit:
			faceResultLayout.setVisibility(View.GONE);
			userCheckLayout.setVisibility(View.VISIBLE);
			// The card number comes from the front result and the validity date from the back
			// result, so both must have been returned by the capture activity before this button
			// is used.
			idNoText.setText("身份证号码：" + frontResult.cardnum);
			validDateText.setText("身份证有效期：" + backResult.validdate);
			break;
		case R.id.ll_re_take_photos:
		case R.id.btn_take_photos:
			if (isCameraAvailable()) {
				Intent intent = new Intent(IDOCRCollectActivity.this,
						IDOCRCameraActivity.class);
				startActivityForResult(intent, REQUEST_CAPTURE_ID);
			} else {
				showShortToast("请开通摄像头使用权限");
			}
			break;
		// The face capture starts at once while the model panel is swapped for the capture panel,
		// so returning without a result leaves the capture panel showing.
		case R.id.btn_i_know:
			Intent intent = new Intent(IDOCRCollectActivity.this,
					TakePhotosActivity.class);
			startActivityForResult(intent, REQUEST_FACE_CAPTURE);
			modelLayout.setVisibility(View.GONE);
			faceVerifyLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or one that returns no data, leaves every panel and result as it
		// was.
		if (data != null && resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAPTURE_ID) {
				frontResult = data.getParcelableExtra("extraScanFrontResult");
				backResult = data.getParcelableExtra("extraScanBackResult");
				// With face capture enabled, the ID images are not shown yet; the face capture
				// branch below shows them together with the face photo.
				if (takePhotosFace) {
					Intent intent = new Intent(IDOCRCollectActivity.this,
							TakePhotosActivity.class);
					startActivityForResult(intent, REQUEST_FACE_CAPTURE);
				} else {
					faceVerifyLayout.setVisibility(View.GONE);
					userCheckLayout.setVisibility(View.GONE);
					faceResultLayout.setVisibility(View.VISIBLE);
					idImgLayout.setVisibility(View.VISIBLE);
					idFaceImgLayout.setVisibility(View.GONE);
					// A missing file throws before the later image is set, so a missing front
					// image also leaves the back image empty. The error is only logged.
					try {
						idFrontImage.setImageBitmap(decodeImage(frontResult.imagePath));
						idBackImage.setImageBitmap(decodeImage(backResult.imagePath));
					} catch (FileNotFoundException e) {
						Logger.e(TAG, e.toString());
					}
				}
			} else if (requestCode == REQUEST_FACE_CAPTURE) {
				faceVerifyLayout.setVisibility(View.GONE);
				userCheckLayout.setVisibility(View.GONE);
				faceResultLayout.setVisibility(View.VISIBLE);
				idImgLayout.setVisibility(View.GONE);
				idFaceImgLayout.setVisibility(View.VISIBLE);
				faceImgPath = data.getStringExtra("faceImgPath");
				try {
					// The null guards let a face capture result arrive before any ID capture
					// result, as happens when the flow starts from the I-know button.
					if (frontResult != null) {
						idFrontInfoImage.setImageBitmap(decodeImage(frontResult.imagePath));
					}
					if (backResult != null) {
						idBackInfoImage.setImageBitmap(decodeImage(backResult.imagePath));
					}
					faceInfoImage.setImageBitmap(decodeImage(faceImgPath));
				} catch (FileNotFoundException e) {
					Logger.e(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Probes the camera by opening it. Camera.open throws a RuntimeException when the camera
	 * cannot be opened, which leaves camera null and gives false. It returns null when there is no
	 * back-facing camera, which also gives false. A camera that did open is released at once so
	 * the capture activity can open it.
	 */
	public static boolean isCameraAvailable() {
		boolean openCamera = true;
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			openCamera = false;
		}
		if (null != camera) {
			if (openCamera) {
				camera.release();
			}
			return true;
		}
		return false;
	}

	/**
	 * Decodes the whole file at full size. The stream is closed in finally whether decoding
	 * returns a bitmap or null, and a failure to close is only logged.
	 */
	private static Bitmap decodeImage(String path) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Logger.e(TAG, e.toString());
			}
		}
	}

	/**
	 * 验证和上传
	 */
	private void validateAndUpload() {
		// An empty recognised number is reported with the same mismatch message as a wrong one.
		if (ObjectUtils.isEmpty(frontResult.cardnum)) {
			CustomDialog.showMessage(activity, "上传身份证照片信息与实名信息不符");
			return;
		}
		// The stored real-name ID number is reloaded into app.constants only when it is empty in
		// memory.
		if (ObjectUtils.isEmpty(app.constants.idCardNo)) {
			app.constants.loadFrom(app);
		}
		if (!frontResult.cardnum.equalsIgnoreCase(app.constants.idCardNo)) {
			CustomDialog.showMessage(activity, "上传身份证照片信息与实名信息不符");
		} else if (ObjectUtils.isEmpty(backResult.validdate)) {
			CustomDialog.showMessage(activity, "身份证不在有效期内");
		} else if (backResult.validdate.contains("长期") || backResult.validdate.contains("永久")) {
			showLoadingDialog();
			requestImagePath();
		} else {
			// Expects exactly one hyphen between the start and end dates. For example, a value
			// written as 2015-01-01-2035-01-01 splits into six parts and is rejected as out of
			// validity, as is an end date that the compact pattern cannot parse.
			String dates[] = backResult.validdate.split("-");
			if (dates != null && dates.length == 2) {
				Date endDate = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_PATTERN, dates[1]);
				if (endDate != null) {
					Date nowDate = new Date();
					// Only the end date is compared with the current time; the start date is not
					// checked.
					if (nowDate.before(endDate)) {
						showLoadingDialog();
						requestImagePath();
					} else {
						CustomDialog.showMessage(activity, "身份证不在有效期内");
					}
				} else {
					CustomDialog.showMessage(activity, "身份证不在有效期内");
				}
			} else {
				CustomDialog.showMessage(activity, "身份证不在有效期内");
			}
		}
	}

	/**
	 * 上传图片至后台
	 */
	private void uploadImages(boolean showDialog) {
		// Runs only after the token request has succeeded, so an empty token ends the flow here
		// and the loading dialog is closed.
		if (ObjectUtils.isEmpty(token)) {
			dismissLoadingDialog();
			showShortToast("获取token为空，请重试");
			return;
		}
		// Remote paths are ordered front, back, then face, as split from the server's
		// pipe-separated fileUrl.
		if (ObjectUtils.isEmpty(imagePaths) || imagePaths.length < 2) {
			showShortToast("上传路径不能为空");
		} else {
			String idfPath = imagePaths[0];
			String idbPath = imagePaths[1];
			final String idfacePath = imagePaths.length >= 3 ? imagePaths[2]
					: "";
			FileManager fm = FileManager.getInstance(this);
			// Uploads already marked 1 are skipped, so a retry from onUploadFinished resends only
			// the images that failed. Resetting the state to 0 keeps onUploadFinished waiting for
			// the new attempt.
			if (frontUploadState != 1) {
				frontUploadState = 0;
				fm.uploadFile(frontResult.imagePath, idfPath, token,
						SignedPostClient.getInstance().getApiPrefix(),
						new UploadListener() {
							@Override
							public void onStart(long totalSize, long completeSize) {
							}

							@Override
							public void onProgress(long totalSize,
									long completeSize) {
							}

							@Override
							public void onError(String errorCode, String errorMsg) {
								frontUploadState = -1;
								showShortToast(errorMsg);
								Logger.log(TAG, "idfront.jpg上传失败！code="
										+ errorCode + "---msg=" + errorMsg);
								onUploadFinished();
							}

							@Override
							public void onSuccess() {
								 // The local capture file is removed only after a successful
								 // upload, so a failed upload keeps its source for the retry.
								 FileUtil.deleteFile(new File(frontResult.imagePath));
								frontUploadState = 1;
								onUploadFinished();
							}
						});
			}
			if (backUploadState != 1) {
				backUploadState = 0;
				fm.uploadFile(backResult.imagePath, idbPath, token, SignedPostClient
						.getInstance().getApiPrefix(), new UploadListener() {
					@Override
					public void onStart(long arg0, long arg1) {
					}

					@Override
					public void onSuccess() {
						 FileUtil.deleteFile(new File(backResult.imagePath));
						backUploadState = 1;
						onUploadFinished();
					}

					@Override
					public void onProgress(long arg0, long arg1) {
					}

					@Override
					public void onError(String errorCode, String errorMsg) {
						backUploadState = -1;
						showShortToast(errorMsg);
						Logger.log(TAG, "idback.jpg上传失败！code=" + errorCode + "---msg="
								+ errorMsg);
						onUploadFinished();
					}
				});
			}
			// The face upload runs only when face capture is on and the server returned a third
			// path.
			if (takePhotosFace && !ObjectUtils.isEmpty(idfacePath) && faceUploadState != 1) {
				faceUploadState = 0;
				fm.uploadFile(faceImgPath, idfacePath, token, SignedPostClient
						.getInstance().getApiPrefix(), new UploadListener() {

					@Override
					public void onStart(long arg0, long arg1) {
					}

					@Override
					public void onSuccess() {
						FileUtil.deleteFile(new File(faceImgPath));
						faceUploadState = 1;
						onUploadFinished();
					}

					@Override
					public void onProgress(long arg0, long arg1) {
					}

					@Override
					public void onError(String errorCode, String errorMsg) {
						faceUploadState = -1;
						showShortToast(errorMsg);
						Logger.log(TAG, "idface.jpg上传失败！code=" + errorCode + "---msg="
								+ errorMsg);
						onUploadFinished();
					}
				});
			}
		}
	}

	/**
	 * Called after every upload callback. It acts only once each required state is non-zero: front
	 * and back, plus face when takePhotosFace is on. For example, with face capture on, front at
	 * 1, back at -1 and face at 1 show the retry dialog, and a retry resends only the back image.
	 * With all three at 1, the ID fields are submitted.
	 */
	private void onUploadFinished() {
		if ((frontUploadState != 0 && backUploadState != 0 && !takePhotosFace)
				|| (takePhotosFace && faceUploadState != 0 && frontUploadState != 0 && backUploadState != 0)) {
			if (frontUploadState == -1 || backUploadState == -1 || faceUploadState == -1) {
				dismissLoadingDialog();
				new CustomDialog(activity).showDoubleButtonWithTitles("", "", "图片上传失败", "取消", "重试", new CustomDialog.DoubleButtonListener() {
					@Override
					public void onRightBtnListener() {
						showLoadingDialog();
						uploadImages(true);
					}

					@Override
					public void onLeftBtnListener() {
						finish();
					}
				});
			} else {
				submitIdInfo();
			}
		}
	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFinish() {

	}

	/**
	 * 获取图片上传地址
	 */
	private void requestImagePath() {
		// Asks for an upload token and one remote path per image. msgNums is the number of images,
		// which is 3 only when face capture is on and a face photo exists.
		JsonObject paramObject = new JsonObject();
		paramObject.put("reqType", "reqtoken");
		paramObject.put("platform", "00004");
		paramObject.put("fileFormat", "jpg");
		paramObject.put("msgType", "03");
		paramObject.put("sessionId", SignedPostClient.getInstance()
				.getApiPrefix());
		if (takePhotosFace && faceImgPath != null) {
			paramObject.put("msgNums", "3");
		} else {
			paramObject.put("msgNums", "2");
		}
		// The response arrives in onSuccess or onFailure with the action doGetImagePath.
		WalletApi.invokeR3008_0003_01(activity, paramObject,
				new ActionResponseHandler(this, "doGetImagePath"));
	}

	/**
	 * 身份证信息上传
	 */
	private void submitIdInfo() {
		// Sends the remote paths, not the local files, together with the OCR fields from both
		// sides of the card.
		if (ObjectUtils.isEmpty(imagePaths) || imagePaths.length < 2) {
			showShortToast("上传路径不能为空");
		} else {
			String idfPath = imagePaths[0];
			String idbPath = imagePaths[1];
			String idfacePath = imagePaths.length >= 3 ? imagePaths[2] : "";
			uploadParams = new JsonObject();
			uploadParams.put("userId", app.constants.userId);
			uploadParams.put("frontPhoto", idfPath);
			uploadParams.put("backPhoto", idbPath);
			if (takePhotosFace && !ObjectUtils.isEmpty(idfacePath)) {
				uploadParams.put("handedPhoto", idfacePath);
			}
			uploadParams.put("nationality", frontResult.nation);
			uploadParams.put("address", frontResult.address);
			uploadParams.put("name", frontResult.name);
			uploadParams.put("pid", frontResult.cardnum);
			uploadParams.put("signOrg", backResult.office);
			uploadParams.put("pidValidity", backResult.validdate);
			uploadParams.put("status", "4");
			WalletApi.invokeR1008_1003_02(activity, uploadParams,
					new ActionResponseHandler(this, "uploadIdCardInfo"));
		}
	}

	@Override
	public void onSuccess(JsonObject response, String action) {
		if ("doGetImagePath".equals(action)) {
			String path = response.getString("fileUrl");
			if (ObjectUtils.isEmpty(path)) {
				dismissLoadingDialog();
				CustomDialog.showMessage(activity, "返回上传地址为空");
			} else {
				token = response.getString("token");
				// The | is escaped because split takes a regular expression. For example, a|b|c
				// gives three paths.
				imagePaths = path.split("\\|");
				uploadImages(false);
			}
		} else if ("uploadIdCardInfo".equals(action)) {
			dismissLoadingDialog();
			// Sets a static flag on the pay combination screen before the done panel is shown.
			PayCombinationActivity.needRefresh = true;
			faceVerifyLayout.setVisibility(View.GONE);
			faceResultLayout.setVisibility(View.GONE);
			userCheckLayout.setVisibility(View.GONE);
			commitResultLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(JsonObject response, String action) {
		dismissLoadingDialog();
		// Only the c1006 error on the final submission offers a retry, which resubmits the fields
		// without uploading the images again. Every other failure just shows the server message.
		if ("uploadIdCardInfo".equals(action) && "c1006".equals(response.getString("errorCode"))) {
			new CustomDialog(activity).showDoubleButtonWithTitles("", "", "网络状态不佳，请重试", "取消", "重试", new CustomDialog.DoubleButtonListener() {
				@Override
				public void onRightBtnListener() {
					showLoadingDialog();
					submitIdInfo();
				}

				@Override
				public void onLeftBtnListener() {
					finish();
				}
			});
		} else {
			CustomDialog.showMessage(activity, response.getString("message"));
		}
	}

	@Override
	public void onResponse(String action) {
		// Closes the loading dialog opened before the request and shows the cancel string as a
		// toast.
		dismissLoadingDialog();
		showShortToast(R.string.cancel);
	}

	/**
	 * The takePhotosFace value becomes the "isTakePhotosFace" extra read in setUpViews.
	 */
	public static void start(Activity activity, boolean takePhotosFace) {
		Intent intent = new Intent(activity, IDOCRCollectActivity.class);
		intent.putExtra("isTakePhotosFace", takePhotosFace);
		activity.startActivity(intent);
	}
}
