/*
 * Shows the outcome of an invoice request and then runs a photo-upload flow. The capture button
 * either opens a reservation detail page or starts KpTakePhotoActivity for a result. When that
 * activity returns OK, the static capturedBitmap is written to a PNG, recycled, and a handler
 * message starts uploadPhoto through ImageUploader. Upload callbacks post messages back to the
 * handler. On success the handler pulls pictureUrl from the response and calls addActivityInvoice
 * through ServiceGateway, whose onSuccess shows a confirmation dialog. setUpViews reads the intent
 * extras that the static startActivity helper writes, so both must use the same keys.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.adapter.bean.KpRecordVo;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.ui.CustomDialog.DoubleButtonListener;
import com.evvinia.tonglianqianbao.ui.CustomDialog.SingleButtonListener;
import com.evvinia.tonglianqianbao.util.ImageUploader;
import com.evvinia.tonglianqianbao.util.ImageUploader.UploadListener;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KpResultActivity extends BaseActivity implements
		OnClickListener, ApiCallback, UploadListener {

	/**
	 * The MSG_* codes are the message.what values that the handler switches on; each upload
	 * callback maps to exactly one of them.
	 */
	protected static final int MSG_UPLOAD_PHOTO = 3;

	protected static final int MSG_UPLOAD_RESULT = 4;

	private static final int MSG_UPLOAD_ERROR = 5;

	private static final int MSG_UPLOAD_TIMEOUT = 6;

	private static final String TAG = KpResultActivity.class.getSimpleName();

	public static boolean needRefresh = false;

	private Context context;

	private LinearLayout awardTextLayout;

	private LinearLayout succeedLayout;

	private KpCompanyVo companyInfo;

	/**
	 * Set in onActivityResult from saveBitmapToFile; it is null when saving failed, and in that
	 * case no upload is posted.
	 */
	private String localPicPath;

	/**
	 * Filled from the upload response in the handler and sent as picUrl by
	 * requestAddActivityInvoice.
	 */
	private String pictureUrl;

	/**
	 * Read from the intent, defaulting to 0 when the extra is absent; passed through unchanged to
	 * addActivityInvoice.
	 */
	private long invoiceLogId;

	private AipApplication application;

	private Button captureButton;

	private Button leftButton;

	/**
	 * Regenerated on every upload as "share_" plus the current milliseconds, so repeated uploads
	 * send distinct names.
	 */
	private String picName = "";

	/**
	 * Only ever "0" in this class; it is sent as-is in the addActivityInvoice parameters.
	 */
	private String isOperatorAdd = "0";

	private String merchantId = "";

	private String merchantName = "";
	private int jifen = 0;

	private TextView awardAmountText, succeedText;

	private static String uploadUrl = AppConstants.invoiceUploadUrl;

	public static final int REQUEST_TAKE_PHOTO = 1;

	/**
	 * Selects the screen mode: displayTypeReserve (1) is the reservation view,
	 * displayTypeNoSucceed (2) hides the success banner, and any other value gets the default
	 * text.
	 */
	private int displayType = 0;

	private String revMakeTime = "";

	/**
	 * setUpViews overwrites this with the "isVAT" extra, which can be null; onClick falls back to
	 * "1" when it is empty.
	 */
	private String isVat = "1";

	private static int displayTypeReserve = 1;

	private static int displayTypeNoSucceed = 2;

	private static int displayTypeDefault = 0;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_kp_result, 3);
	}

	@Override
	public void setUpViews() {
		application = (AipApplication) getApplication();

		getTitlebarView().setTitle("我要开发票");

		context = getApplicationContext();
		leftButton = findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		captureButton = findViewById(R.id.btn_goto_capture);
		captureButton.setOnClickListener(this);

		awardTextLayout = findViewById(R.id.ll_award_text);
		succeedLayout = findViewById(R.id.ll_kp_succeed);

		awardAmountText = findViewById(R.id.tv_award_amount);
		succeedText = findViewById(R.id.tv_succeed);

		if (getIntent() == null) {
			showShortToast("请求数据为空");
			finish();
		}

		// companyInfo must arrive as a Serializable extra; its compId is needed both by the
		// reservation record and by the addActivityInvoice request.
		companyInfo = (KpCompanyVo) getIntent().getExtras().getSerializable(
				"companyInfo");

		merchantName = getIntent().getStringExtra("merchantName");
		merchantId = getIntent().getStringExtra("merchantId");
		jifen = getIntent().getIntExtra("jifen", 0);
		invoiceLogId = getIntent().getLongExtra("invoiceLogId", 0);
		displayType = getIntent().getIntExtra("displayType", 0);
		revMakeTime = getIntent().getStringExtra("revMakeTime");// 记录的交易时间
		isVat = getIntent().getStringExtra("isVAT");// 是否是增值税

		awardAmountText.setText(jifen + "");

		// The award row is shown only for a non-zero jifen; for example jifen 0 hides it, while
		// jifen 5 shows it with the text "5" set above.
		if (!ObjectUtils.isEmpty(jifen) && jifen != 0) {
			awardTextLayout.setVisibility(View.VISIBLE);
		} else {
			awardTextLayout.setVisibility(View.GONE);
		}

		// Mode 1 keeps the banner but relabels it and the button for a reservation; mode 2 hides
		// the banner; every other value shows the default start-invoice wording.
		if (displayType == displayTypeReserve) {

			succeedText.setText("预约成功");
			captureButton.setText("查看预约信息");

		} else if (displayType == displayTypeNoSucceed) {

			succeedLayout.setVisibility(View.GONE);
			captureButton.setText("立即参与");

		} else {

			succeedText.setText("成功发起开票");
			captureButton.setText("立即参与");

		}
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so it
	 * binds to the main looper; upload callbacks post here so the toasts, dialogs and requests run
	 * on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_UPLOAD_PHOTO:
				uploadPhoto();
				break;
			case MSG_UPLOAD_RESULT:
				String dataResult = "响应码：" + message.arg1 + "\n"
						+ "响应信息：" + message.obj.toString() + "\n" + "耗时："
						+ ImageUploader.getElapsedSeconds() + "秒";
				// arg1 is the requestIdentifier passed to onUploadResult; only 1 counts as a
				// successful upload.
				if (message.arg1 == 1) {

					JsonObject json = null;
					try {
						// The first five characters of the response string are dropped before JSON
						// parsing; if parsing fails, a toast is shown and break leaves the switch,
						// so super.handleMessage still runs.
						json = new JsonObject(
								message.obj.toString().substring(5));
					} catch (JSONException e) {
						e.printStackTrace();
						showShortToast("上传失败,请重新再试 " + message.obj.toString());
						break;
					}

					// pictureUrl is read from the nested returnValue object of the parsed
					// response.
					pictureUrl = json.optJsonObject("returnValue").optString(
							"pictureUrl");
					String uuid = application.constants.uuid;

					// An empty uuid means no logged-in user, so the app goes to login instead of
					// registering the picture. Otherwise requestAddActivityInvoice() sends pictureUrl to
					// addActivityInvoice.
					if (ObjectUtils.isEmpty(uuid)) {
						gotoLogin();
						return;
					} else {
						requestAddActivityInvoice();
					}
				} else {
					showShortToast("上传失败,请重新再试 " + message.obj.toString());
				}

				break;
			// Timeout and error both dismiss the loading dialog here; on the result path,
			// onUploadResult dismisses it before posting instead.
			case MSG_UPLOAD_TIMEOUT:
				dismissLoadingDialog();
				showShortToast("上传失败,请重新再试");
				break;

			case MSG_UPLOAD_ERROR:
				dismissLoadingDialog();
				showShortToast("上传失败,请重新再试");
				break;

			default:
				break;
			}

			super.handleMessage(message);
		}
	};

	/**
	 * Builds the request from the session (uuid, phoneNumber), the company, the merchant extras,
	 * the uploaded pictureUrl and invoiceLogId. The "addActivityInvoice" tag given to
	 * SoaResponseHandler is the one onSuccess matches on.
	 */
	private void requestAddActivityInvoice() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", application.constants.uuid);
		params.put("compId", companyInfo.getCompId());
		params.put("phoneNo", application.constants.phoneNumber);
		params.put("merchantName", merchantName);
		params.put("merchantId", merchantId);

		params.put("picUrl", pictureUrl);
		params.put("isOperatorAdd", isOperatorAdd);

		params.put("invoiceLogId", invoiceLogId);

		ServiceGateway.addActivityInvoice(activity, params,
				new SoaResponseHandler(this, "addActivityInvoice"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_goto_capture:
			// In reservation mode the record is built locally rather than fetched, with type "3"
			// and the current time as the reservation start.
			if (displayType == displayTypeReserve) {

				KpRecordVo bean = new KpRecordVo(new JsonObject());
				bean.setCompId(companyInfo.getCompId());
				bean.setType("3");

				Calendar mycalendar = Calendar.getInstance();
				int year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
				// Calendar.MONTH is zero-based, hence +1. No zero padding is applied, so on the
				// 5th of the third month at 09:07 the string ends in "-3-5 9:7".
				int month = mycalendar.get(Calendar.MONTH) + 1;// 获取Calendar对象中的月
				int day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
				int hour = mycalendar.get(Calendar.HOUR_OF_DAY);// 时

				int minute = mycalendar.get(Calendar.MINUTE);// 分

				String timeStr = year + "-" + month + "-" + day;
				String timeStr2 = hour + ":" + minute;

				bean.setRevStartTime(timeStr + " " + timeStr2);
				bean.setMerchantName(merchantName);
				bean.setCrtTime(revMakeTime);

				if (ObjectUtils.isEmpty(isVat)) {
					bean.setIsVAT("1");// 默认查询参数1,增值税
				} else {
					bean.setIsVAT(isVat);
				}

				MyKpRecordDetailActivity.start(activity, bean);

			} else {

				// showHint is static and is read by KpTakePhotoActivity in its setUpViews, so it
				// must be set before launch; the result comes back to onActivityResult under
				// REQUEST_TAKE_PHOTO.
				KpTakePhotoActivity.showHint = true;
				startActivityForResult(new Intent(this,
						KpTakePhotoActivity.class), REQUEST_TAKE_PHOTO);/* 直接使用相机启动 */
			}
			break;
		case R.id.btn_left:
			// The back button asks for confirmation; only the left ("退出") callback finishes the
			// activity, the right callback is empty, and the message text depends on the mode.
			final CustomDialog dialog = new CustomDialog(activity);

			if (displayType == displayTypeReserve) {
				dialog.showDoubleButtonWithTitles(
						"",
						"",
						
						"打印发票后，可在发票记录页中\n参与“晒发票 赢免单”的活动",
						"退出", "取消",
						new DoubleButtonListener() {

							@Override
							public void onRightBtnListener() {
							}

							@Override
							public void onLeftBtnListener() {

								// 退出功能
								finish();
							}
						});
			} else {
				dialog.showDoubleButtonWithTitles(
						"",
						"",
						
						"离开后，可在发票记录页中\n参与“晒发票 赢免单”的活动", "退出", "取消",
						new DoubleButtonListener() {

							@Override
							public void onRightBtnListener() {
							}

							@Override
							public void onLeftBtnListener() {

								// 退出功能
								finish();
							}
						});

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// KpTakePhotoActivity returns an Intent with RESULT_OK on commit, so data is non-null on
		// that path; the picture itself travels through the static capturedBitmap, not through the
		// intent.
		if (RESULT_OK == resultCode && data != null) {

			if (requestCode == REQUEST_TAKE_PHOTO) {

				// The bitmap is saved first and recycled after, because compress cannot read a
				// recycled bitmap; recycling frees the pixels of the shared static image once the
				// file exists.
				localPicPath = saveBitmapToFile(KpTakePhotoActivity.capturedBitmap);

				if (KpTakePhotoActivity.capturedBitmap != null
						&& !KpTakePhotoActivity.capturedBitmap.isRecycled()) {
					KpTakePhotoActivity.capturedBitmap.recycle();
				}

				if (ObjectUtils.isEmpty(localPicPath)) {
					showShortToast("图片本地保存失败");

				} else {

					// The upload is posted through the handler rather than called directly;
					// uploadPhoto relies on localPicPath being non-empty, which this branch
					// checks.
					handler.sendEmptyMessage(MSG_UPLOAD_PHOTO);

				}

			} else {
				showShortToast("回调返回内容为空，不能正常进行");
			}

		} else {

			Logger.info(TAG, "相机未拍照，或者返回信息为空");
		}
	}

	/**
	 * 将上传的图片保存在指定的目录
	 * 
	 * @param bitmap
	 * @return 保存的地址
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		// 路径
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "image" + new Date().getTime() + ".png");
		// The file name uses the current milliseconds under DCIM on external storage; a file with
		// the same name is deleted first.
		Uri fileUri = Uri.fromFile(file);

		Logger.error(TAG, "保存图片到指定的目录" + file.getAbsolutePath());
		if (file.exists()) // 判断文件是否存在
		{
			file.delete();
		}

		// Returns null when compress reports failure or an IOException occurs, and the caller
		// treats that as a failed save; for PNG, the quality value 90 is ignored by Android
		// because the format is lossless. The finally block closes the stream on every path.
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream)) {
				return null;
			}
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file.getAbsolutePath();
	}

	/**
	 * Clears the stored login info, then starts LoginActivity with NEW_TASK and CLEAR_TASK, which
	 * empties the current task so back cannot return to this screen.
	 */
	private void gotoLogin() {
		if (application != null) {
			application.constants.clearLoginInfo();
		}
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Registers this activity as listener on the shared ImageUploader instance before each upload,
	 * sending the file under the field "pic" together with picName.
	 */
	private void uploadPhoto() {
		showLoadingDialog();

		ImageUploader imageUploader = ImageUploader.getInstance();
		imageUploader.setUploadListener(this);

		Map<String, String> params = new HashMap<String, String>();

		picName = "share_" + System.currentTimeMillis();
		params.put("picName", picName);
		imageUploader.uploadFile(localPicPath.toString(), "pic", uploadUrl, params);
	}

	/**
	 * Dismisses the loading dialog, then hands the identifier and the raw response to the handler
	 * as MSG_UPLOAD_RESULT.
	 */
	@Override
	public void onUploadResult(int requestIdentifier, String responseCode) {
		dismissLoadingDialog();

		Message msg = Message.obtain();
		msg.what = MSG_UPLOAD_RESULT;
		msg.arg1 = requestIdentifier;
		msg.obj = responseCode;
		handler.sendMessage(msg);
	}

	/**
	 * Forwards a timeout to the handler, which dismisses the loading dialog and shows a toast.
	 */
	public void onTimeout(int requestIdentifier) {
		Message msg = Message.obtain();
		msg.what = MSG_UPLOAD_TIMEOUT;
		msg.arg1 = requestIdentifier;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadError(int requestIdentifier) {
		Message msg = Message.obtain();
		msg.what = MSG_UPLOAD_ERROR;
		msg.arg1 = requestIdentifier;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProgress(int progress) {
	}

	/**
	 * onRequestStart and onRequestFinish bracket the addActivityInvoice call with the loading
	 * dialog.
	 */
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String Tag) {
		// Only the addActivityInvoice tag is handled; confirming the dialog moves on to
		// MyKpCompanyActivity.
		if ("addActivityInvoice".equals(Tag)) {

			new CustomDialog(activity).showSingleButtonFull("您已经成功上传发票照片", "",
					"明天下午15点可在示例支付发现页查看是否中奖哦", "确认", false, true,
					new SingleButtonListener() {
						@Override
						public void onOkListener() {

							startActivity3(MyKpCompanyActivity.class, true);
						}
					});

		}
	}

	@Override
	public void onFailure(JsonObject error, String Tag) {
		// Shows the "message" field of the error object in a dialog, whatever the tag.
		CustomDialog.showMessage(activity, error.optString("message"));
	}

	@Override
	public void onResponse(String tag) {
		showShortToast(R.string.cancel);
	}

	/** 页面跳转 */
	public static void startActivity(Activity act, KpCompanyVo vo, String merName,
			String merID, int jifen, long invoiceLogId, int displayType,
			String revMakeTime, String isVat) {
		// The extra keys here must match those read in setUpViews, including the upper-case
		// "isVAT".
		Intent intent = new Intent(act, KpResultActivity.class);
		intent.putExtra("companyInfo", vo);
		intent.putExtra("merchantId", merID);
		intent.putExtra("merchantName", merName);
		intent.putExtra("jifen", jifen);
		intent.putExtra("invoiceLogId", invoiceLogId);
		intent.putExtra("displayType", displayType);

		intent.putExtra("revMakeTime", revMakeTime);
		intent.putExtra("isVAT", isVat);
		act.startActivity(intent);
	}
}
