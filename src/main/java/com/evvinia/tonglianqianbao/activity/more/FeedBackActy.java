/*
 * Collects a feedback text of at most 100 characters and up to four images, uploads the images
 * first and then posts the feedback with their remote paths. Tapping a grid slot records
 * selectedPosition and opens a camera/album popup, and onActivityResult fills that slot in
 * imageList. On commit, a token request returns one remote path per selected image and uploadImage
 * starts each transfer. The handler then records each result and posts the feedback once every
 * selected image has succeeded. imageList, selectedPosition and imageUri are shared by these
 * callbacks, so a picker result lands in the slot tapped last.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.BaseListAdapter;
import com.evvinia.tonglianqianbao.adapter.FeedBackImageAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.FeedBackImageBean;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.SignedPostClient;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.FileUtils2;
import com.dratania.ofa.httpclient.file.FileManager;
import com.dratania.ofa.httpclient.file.UploadListener;
import com.dratania.ofa.utils.DeviceInfo;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActy extends BaseActivity implements View.OnClickListener,
		FeedBackImageAdapter.OnImageRemovedListener, BaseListAdapter.OnItemClickListener, ApiCallback {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from an album result.
	 */
	public static final int REQUEST_CAMERA = 10;
	public static final int REQUEST_ALBUM = 20;

	private LinearLayout popupLayout;
	/**
	 * Grid index of the slot last tapped; onActivityResult writes the picked image into this
	 * entry, so it must be set before a picker is launched.
	 */
	private int selectedPosition;
	private PopupWindow popupWindow;
	private GridView imageGrid;
	private Button commitButton;
	private EditText feedbackEdit;
	/**
	 * Image slots shown by the grid. While fewer than four images are filled, one trailing empty
	 * bean serves as the add slot. Each entry carries local path, bitmap, remote path, token and
	 * upload state.
	 */
	private List<FeedBackImageBean> imageList = new ArrayList<FeedBackImageBean>();
	private FeedBackImageAdapter imageAdapter;
	private TextView imageCountView;// 图片计数
	private TextView countHintView;
	/**
	 * Holds the camera output file URI between takePhoto and onActivityResult, because the
	 * captured image is read from this path rather than from the returned intent; the album branch
	 * overwrites it with the picked content URI.
	 */
	private Uri imageUri = null;
	private AipApplication app;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.moreuserfeedback, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("用户反馈");
		app = (AipApplication) getApplication();
		feedbackEdit = findViewById(R.id.feedback_text);
		countHintView = findViewById(R.id.tv_input_count_hint);
		feedbackEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Updates the counter on every edit, e.g. "37/100"; the limit itself is only
				// enforced on commit.
				countHintView.setText(s.length() + "/100");
			}
		});
		commitButton = findViewById(R.id.feedback_commit);
		commitButton.setOnClickListener(this);
		// Starts with a single empty bean, so the grid shows one add slot and countSelectedImages
		// returns 0.
		imageList.clear();
		FeedBackImageBean bean = new FeedBackImageBean();
		imageList.add(bean);
		imageGrid = findViewById(R.id.gridview);
		imageAdapter = new FeedBackImageAdapter(this, imageList, R.layout.adapter_feedback_image);
		// The casts pick the setListener overload, so this activity receives both item clicks and
		// image-removal notifications.
		imageAdapter.setListener((BaseListAdapter.OnItemClickListener) this);
		imageAdapter.setListener((FeedBackImageAdapter.OnImageRemovedListener) this);
		imageGrid.setAdapter(imageAdapter);
		imageCountView = findViewById(R.id.txt_image_count);
		imageCountView.setText("0" + "/" + 4);
	}

	@Override
	public void onSuccess(JsonObject dataObj, String method) {
		// method is the tag given to ActionResponseHandler, identifying which request this
		// response answers.
		if ("feedback".equals(method)) {
			dismissLoadingDialog();
			showShortToast("提交成功！谢谢您的合作与支持");
			// After the final post succeeds, the form returns to its initial state: empty text, a
			// single add slot and "0/4".
			feedbackEdit.setText("");// 清空
			imageList.clear();// 清空
			imageCountView.setText("0" + "/4");// 清空图片
			FeedBackImageBean bean = new FeedBackImageBean();
			imageList.add(bean);
			imageAdapter.notifyDataSetChanged();
		} else if ("doGetImagePath".equals(method)) {
			String fileUrl = dataObj.getString("fileUrl");
			if (ObjectUtils.isEmpty(fileUrl)) {// 返回上传地址为空
				dismissLoadingDialog();
				CustomDialog.showMessage(activity, "返回上传地址为空");
			} else {
				String token = dataObj.getString("token");
				// Remote paths arrive joined by '|', and path i is paired with imageList entry i,
				// relying on the selected images being entries 0..n-1. E.g. "a|b" for two images
				// sets entry 0 to "a" and entry 1 to "b", then starts both uploads.
				String[] path = fileUrl.split("\\|");
				for (int i = 0; i < path.length; i++) {
					imageList.get(i).isUpload = 0;
					imageList.get(i).token = token;
					imageList.get(i).imagePath = path[i];
					uploadImage(i);
				}
			}
		}
	}

	@Override
	public void onFailure(JsonObject dataObj, String method) {
		// A failure of either the token request or the final post ends the chain here: the dialog
		// closes and the server's "message" is shown.
		dismissLoadingDialog();
		CustomDialog.showMessage(activity, dataObj.getString("message"));
	}

	@Override
	public void onResponse(String response) {
		dismissLoadingDialog();
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_commit:
			String content = feedbackEdit.getText().toString().trim();
			// Length is checked after trimming, so whitespace-only input is rejected as empty.
			if (content.length() == 0) {
				showShortToast("请提交正确的建议!");
				return;
			} else if (content.length() > 100) {
				showShortToast("最多提交100字!");
				return;
			}
			showLoadingDialog();
			int size = countSelectedImages();
			// Without images the feedback is posted at once with an empty picUrls; otherwise
			// posting waits for the upload chain that the token request starts.
			if (size > 0) {
				requestUploadToken();
			} else {
				submitFeedback();
			}
			break;
		default:
			break;
		}
	}

	private void requestUploadToken() {
		JsonObject param = new JsonObject();
		param.put("reqType", "reqtoken");
		param.put("platform", "00005");
		param.put("fileFormat", "jpg");
		param.put("msgType", "04");
		param.put("sessionId", SignedPostClient.getInstance().getApiPrefix());
		// Asks for as many upload paths as there are selected images.
		param.put("msgNums", countSelectedImages() + "");
		WalletApi.invokeR3008_0003_01(activity, param, new ActionResponseHandler(this, "doGetImagePath"));
	}

	/**
	 * Posts the feedback record. picUrls holds only images whose isUpload is 1, so this runs
	 * either with no images or from the handler after every selected image has succeeded.
	 */
	private void submitFeedback() {
		JsonObject param = new JsonObject();
		param.put("userId", this.app.constants.userId);
		param.put("content", feedbackEdit.getText().toString().trim()); // 反馈内容
		param.put("name", this.app.constants.realName);
		param.put("osType", "1");
		param.put("osVersion", DeviceInfo.getOsVersion());
		param.put("brand", Build.MANUFACTURER);
		param.put("phoneModel", Build.MODEL);// 手机型号
		param.put("picUrls", joinUploadedPaths()); // 图片地址
		param.put("mobile", this.app.constants.phoneNumber);
		param.put("appVersion", DeviceInfo.getAppVersion(this));
		param.put("email", this.app.constants.email);
		WalletApi.invokeR1008_1008_01(activity, param, new ActionResponseHandler(this, "feedback"));
	}

	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	/**
	 * Leaves the loading dialog open so it spans the token request, the uploads and the final
	 * post; each ending path dismisses it explicitly.
	 */
	@Override
	public void onRequestFinish() {
	}

	@Override
	public void onItemClick(View view, int position) {
		// Remembered for onActivityResult, which fills this slot; tapping an already filled slot
		// replaces its image.
		selectedPosition = position;
		showImagePopup();
	}

	/** 弹出照相或者相册选择popupWindow */
	private void showImagePopup() {
		// A new popup is built on every tap. The background drawable together with
		// outside-touchable lets a touch outside the window dismiss it.
		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		popupLayout = view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		RelativeLayout parent = view.findViewById(R.id.parent);
		Button camera = view.findViewById(R.id.item_popupwindows_camera);
		Button photo = view.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = view.findViewById(R.id.item_popupwindows_cancel);
		// The parent container, cancel and both source buttons all dismiss the popup; the source
		// buttons launch their picker first.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFromAlbum();
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}

	// 相册取照片
	private void pickFromAlbum() {
		Log.d(TAG, "fromAlbum position ===" + selectedPosition);
		Intent intent = new Intent();
		// Lets the user choose from any image provider; the result comes back as a URI in
		// data.getData().
		intent.setAction(Intent.ACTION_GET_CONTENT); // 打开相册
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	// 拍照
	private void takePhoto() {
		Log.d(TAG, "takePhoto position ===" + selectedPosition);
		Intent camera = new Intent();
		camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE); // 拍照
		// Nothing happens if no app can handle image capture.
		if (camera.resolveActivity(activity.getPackageManager()) != null) {
			File imageFile = null;
			String state = Environment.getExternalStorageState();
			// The output file is created only when external storage is mounted; otherwise a toast
			// is shown, imageFile stays null and the camera is not launched.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				imageFile = FileUtils2.createImageFile(activity);
			} else {
				android.widget.Toast.makeText(activity.getApplicationContext(), "内存异常", Toast.LENGTH_SHORT).show();
			}
			if (imageFile != null) {
				try {
					// Any leftover file at that path is deleted and an empty one is created for
					// the camera to write into; an IOException is only logged and the launch still
					// goes ahead.
					if (imageFile.exists()) {
						imageFile.delete();
					}
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (imageFile != null) {
				// 图片uri方案
				imageUri = Uri.fromFile(imageFile);
				// 传一个identifier参数给系统用来存储拍照后的图片、加了这行代码拍照后直接存了到sdcard：EXTRA_OUTPUT
				// 设置拍照后图片保存的路径
				camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// The camera saves the full image to imageUri, so the intent it returns is not
				// read.
				activity.startActivityForResult(camera, REQUEST_CAMERA);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA:
			// 0 is Activity.RESULT_CANCELED; imageList is left unchanged.
			if (resultCode == 0) { // 取消拍照
				Toast.makeText(FeedBackActy.this, "取消了拍照", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Decodes the captured file with options from FileUtils2, then compresses it
				// before storing it as the slot's bitmap.
				Bitmap bmp = BitmapFactory.decodeFile(imageUri.getPath(), FileUtils2.getDecodeOptions(imageUri.getPath()));
				if (imageList == null || imageList.get(selectedPosition) == null) {
					return;
				} else {
					imageList.get(selectedPosition).localPath = imageUri.getPath();// 图片的真实路径
					imageList.get(selectedPosition).bitmap = FileUtils2.compressBitmap(bmp);// 图片压缩
					imageList.get(selectedPosition).isRemoveAble = true;// 允许删除
					Log.d(TAG, "takePhoto loacalPath ===" + imageUri.getPath());
					int size = imageList.size();
					// Appends a new add slot only when the trailing slot was filled and the list
					// has fewer than four entries. E.g. with size 2, filling position 1 appends a
					// third entry; with size 4, filling position 3 appends nothing, which caps the
					// grid at four images.
					if (size < 4 && selectedPosition == (size - 1)) {// 在最后一个框显示加号和提示
						FeedBackImageBean bean = new FeedBackImageBean();
						imageList.add(bean);
					}
					imageAdapter.notifyDataSetChanged();
					// The count is recomputed from the list rather than incremented, so replacing
					// an existing image keeps the same number.
					imageCountView.setText(countSelectedImages() + "/4");
				}
			}
			break;
		case REQUEST_ALBUM:
			if (resultCode == 0) { // 点击取消
				Toast.makeText(FeedBackActy.this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
				return;
			} else {
				try {
					imageUri = data.getData();
					Log.e(TAG, imageUri.toString());
					// Tries to resolve a file path from the URI and falls back to a media query
					// when the first attempt returns empty.
					String str = FileUtils2.getPathFromUri(this, imageUri);
					if (ObjectUtils.isEmpty(str)) {
						str = FileUtils2.queryImagePath(this, imageUri);
					}
					if (imageList == null || imageList.get(selectedPosition) == null) {
						return;
					} else {
						imageList.get(selectedPosition).localPath = str;// 图片的真实路径
						// Album images are downsampled through decodeSampledBitmap with 400 as its
						// size argument instead of being decoded in full.
						imageList.get(selectedPosition).bitmap = FileUtils2.decodeSampledBitmap(str, 400);// 图片压缩
						imageList.get(selectedPosition).isRemoveAble = true;// 允许删除
						Log.d(TAG, "fromalbum loacalPath ===" + str);
						int size = imageList.size();
						if (size < 4 && selectedPosition == (size - 1)) {// 在最后一个框显示加号和提示
							FeedBackImageBean bean = new FeedBackImageBean();
							imageList.add(bean);
						}
						imageAdapter.notifyDataSetChanged();
						imageCountView.setText(countSelectedImages() + "/4");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Created on the thread that constructs the activity, so upload results posted here update
	 * imageList and the adapter on that thread. msg.arg1 carries the image index; what is 1 for
	 * success and -1 for failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 图片上传成功
				imageList.get(msg.arg1).isUpload = 1;
				FeedBackActy.this.imageAdapter.notifyDataSetChanged();
				break;
			case -1:// 图片上传失败
				showShortToast("图片上传失败，请重新提交！");
				// On failure the entry is marked -1, so the uploaded count stays below the
				// selected count and this commit never reaches submitFeedback.
				dismissLoadingDialog();
				// 上传失败逻辑
				imageList.get(msg.arg1).isUpload = -1;
				FeedBackActy.this.imageAdapter.notifyDataSetChanged();
				break;
			default:
				dismissLoadingDialog();
				imageList.get(msg.arg1).isUpload = 0;
				FeedBackActy.this.imageAdapter.notifyDataSetChanged();
				break;
			}
			// 所有已选图片都上传成功后提交反馈
			if (countUploadedImages() == countSelectedImages()) {
				// This check runs after every message; e.g. with three selected images the post
				// happens only on the third success.
				submitFeedback();
			}
		}
	};

	/** 移除图片的时候判断 */
	@Override
	public void onImageRemoved(int count) {
		// count is supplied by the adapter after it removes an image.
		Log.d(TAG, "onRemoveSizeChange size ===" + count);
		imageCountView.setText(count + "/4");
	}

	/** 已选择图片的数量 */
	private int countSelectedImages() {
		// Counts entries with both a local path and a decoded bitmap, so the empty add slot is
		// never counted.
		int sum = 0;
		for (FeedBackImageBean bean : imageList) {
			if (!ObjectUtils.isEmpty(bean.localPath) && bean.bitmap != null) {
				sum++;
			}
		}
		return sum;
	}

	/** 已上传成功图片的数量 */
	private int countUploadedImages() {
		int sum = 0;
		for (FeedBackImageBean bean : imageList) {
			// isUpload becomes 1 only in the handler's success case.
			if (bean.isUpload == 1) {
				sum++;
			}
		}
		return sum;
	}

	/** 上传成功图片的路径，以逗号分隔 */
	private String joinUploadedPaths() {
		StringBuilder sb = new StringBuilder();
		for (FeedBackImageBean bean : imageList) {
			if (bean.isUpload == 1) {
				sb.append(bean.imagePath).append(",");
			}
		}
		// Drops the trailing comma; e.g. uploaded paths "a" and "b" yield "a,b", and no uploads
		// yield "".
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	/** 图片上传 */
	private void uploadImage(final int i) {
		String token = imageList.get(i).token;
		// Each check that fails closes the dialog and returns without sending a message, so the
		// handler never hears about this index and the feedback is not submitted.
		if (ObjectUtils.isEmpty(token)) {// 图片上传token值
			showShortToast("获取token为空，请重试");
			dismissLoadingDialog();
			return;
		}
		String uploadPath = imageList.get(i).imagePath;
		if (ObjectUtils.isEmpty(uploadPath)) {// 上传路径
			showShortToast("上传路径不能为空");
			dismissLoadingDialog();
			return;
		}
		String localPath = imageList.get(i).localPath;
		if (ObjectUtils.isEmpty(localPath)) {// 图片本地路径
			showShortToast("图片路径不能为空");
			dismissLoadingDialog();
			return;
		}
		Log.d(TAG, "uploadHeadImg===" + "path==" + uploadPath + ";" + "localPath==" + localPath
				+ ";" + "position==" + i);
		FeedBackActy.this.imageAdapter.notifyDataSetChanged();
		// The callbacks only post a Message carrying index i, leaving list and adapter changes to
		// the handler.
		FileManager.getInstance(FeedBackActy.this).uploadFileAlternate(localPath,
				uploadPath, token, SignedPostClient.getInstance().getApiPrefix(), new UploadListener() {

					@Override
					public void onSuccess() {
						Log.i(TAG, "onUploadSuccess！");
						Message msg = FeedBackActy.this.handler.obtainMessage(1, i, i, imageList.get(i));
						FeedBackActy.this.handler.sendMessage(msg);
					}

					@Override
					public void onStart(long currentIndex, long totalNum) {
					}

					@Override
					public void onProgress(long currentIndex, long totalNum) {
					}

					@Override
					public void onError(String code, String message) {
						showShortToast(message);
						Log.i(TAG, "jpg上传失败！" + "code=" + code + "---" + "msg=" + message);
						Message msg = FeedBackActy.this.handler.obtainMessage(-1, i, i, imageList.get(i));
						FeedBackActy.this.handler.sendMessage(msg);
					}
				});
	}
}
