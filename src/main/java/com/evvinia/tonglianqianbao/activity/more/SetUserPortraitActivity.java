/*
 * Replaces the user's portrait. A camera shot or album pick is cropped to a 400 by 400 square and
 * shown as a preview. When the user confirms, the activity asks for an upload token and URL list,
 * uploads the file to the first URL, and then sends that URL to the server as the new portrait.
 * Shared state links these steps: imageUri carries the crop output, imagePath the file to upload,
 * uploadToken and uploadUrls the server's upload target, and uploadState the upload outcome.
 * ApiCallback results are routed by the action strings "doGetImagePath" and "doSetUserPortraint".
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AccountDetailActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.SignedPostClient;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.FileUtils2;
import com.dratania.ofa.httpclient.file.FileManager;
import com.dratania.ofa.httpclient.file.UploadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.File;
import java.io.IOException;

public class SetUserPortraitActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * These request codes route onActivityResult: capture and pick each lead to a crop request,
     * and each crop code leads to preview and upload.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;//拍照
    public static final int REQUEST_PICK_ALBUM = 2;//相册
    private static final int REQUEST_CROP_CAMERA = 3;//裁剪-拍照
    private static final int REQUEST_CROP_ALBUM = 4;//裁剪-相册

    private ImageView portraitView;
    private Button takePhotoBtn;
    private Button fromAlbumBtn;

    /**
     * Holds the file that the camera and the crop write into. It is set before the camera launch
     * or before the album crop, and read once the crop returns.
     */
    private Uri imageUri = null;

    /**
     * Filled from the "token" field of the doGetImagePath response.
     */
    private String uploadToken = "";
    /**
     * Filled by splitting the response's "fileUrl" on "|". The upload and the portrait update both
     * use only index 0.
     */
    private String[] uploadUrls = null;

    /**
     * Path of the cropped file that uploadImage sends.
     */
    private String imagePath = "";

    private AipApplication application;

    private int uploadState = 0;//0-默认；1-图片上传成功；-1-图片上传失败

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_set_user_portraint, 1);
    }

    @Override
    public void setUpViews() {
        application = (AipApplication) getApplication();
        getTitlebarView().setTitle(R.string.set_user_portrait_title);
        portraitView = this.findViewById(R.id.img_user_portrait);
        takePhotoBtn = this.findViewById(R.id.btn_take_photo);
        fromAlbumBtn = this.findViewById(R.id.btn_from_album);
        takePhotoBtn.setOnClickListener(this);
        fromAlbumBtn.setOnClickListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads the current portrait only when a URL is stored; otherwise the layout's own image
        // stays.
        if (!ObjectUtils.isEmpty(application.constants.portraitUrl)) {
            imageLoader.displayImage(application.constants.portraitUrl, portraitView, displayOptions);
        }
    }

    /**
     * Field initializers run at construction, so these options exist before setUpViews uses them.
     * An empty or failing URL falls back to perinf_user, and RGB_565 stores 2 bytes per pixel.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.perinf_user)
            .showImageOnFail(R.drawable.perinf_user)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .build();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
//执行拍照前，应该先判断SD卡是否存在
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app handles image capture, the button does nothing.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    File f = null;
                    // Without mounted external storage, f stays null, so only the toast appears
                    // and the camera is not started.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        f = FileUtils2.createImageFile(activity);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "内存异常", Toast.LENGTH_SHORT).show();
                    }
                    if (f != null) {
                        try {
                            // Deletes and recreates the file so an empty file exists at the URI.
                            // An IOException is only printed, and the camera is still started with
                            // that URI.
                            if (f.exists()) {
                                f.delete();
                            }
                            f.createNewFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (f != null) {
                        imageUri = Uri.fromFile(f);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                    }
                }
                break;
            case R.id.btn_from_album:
                // The picked image's URI comes back in data.getData() under REQUEST_PICK_ALBUM.
                Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                album.setType("image/*");
                startActivityForResult(album, REQUEST_PICK_ALBUM);
                break;
            default:
                break;
        }
    }

    /**
     * @param uri ：源URI
     * @param cx：裁剪框的宽
     * @param cy：裁剪框的高
     * @param requestCode：对应的请求码
     */
    private void cropImage(Uri uri, int cx, int cy, int requestCode) {
        // The aspect extras fix a 1:1 ratio, and cx and cy set the output size, so the calls here
        // with 400, 400 ask for a 400 by 400 square. The result is written to imageUri rather than
        // returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cx);
        intent.putExtra("outputY", cy);
        intent.putExtra("scale", true);
        // For a photo this is the camera file. For an album pick it is a new file, not the picked URI.
        intent.putExtra("output", imageUri);
//如果为false，则表示不返回数据
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED is handled as success.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO://拍照
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "取消了拍照", Toast.LENGTH_LONG).show();
                } else {
                    // The crop reads and writes the same camera file in imageUri.
                    cropImage(imageUri, 400, 400, REQUEST_CROP_CAMERA);
                }
                break;
            case REQUEST_PICK_ALBUM://相册
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                } else {
                    // imageUri must point at the new file before cropImage runs, because cropImage
                    // reads it as the crop output.
                    File cropFile = FileUtils2.createImageFile(activity);
                    if (cropFile == null) {
                        Toast.makeText(activity.getApplicationContext(), "内存异常", Toast.LENGTH_SHORT).show();
                    } else {
                        imageUri = Uri.fromFile(cropFile);
                        cropImage(data.getData(), 400, 400, REQUEST_CROP_ALBUM);
                    }
                }
                break;
            case REQUEST_CROP_CAMERA://处理拍照后的返回
                if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled crop shows the same toast as a cancelled capture, and nothing is
                    // previewed or uploaded.
                    Toast.makeText(this, "取消了拍照", Toast.LENGTH_LONG).show();
                } else {
                    //获得照片并显示在手机上
                    Bitmap btm = BitmapFactory.decodeFile(imageUri.getPath(), FileUtils2.getDecodeOptions(imageUri.getPath()));
                    portraitView.setImageBitmap(btm);
                    imagePath = imageUri.getPath();
                    // The upload does not start here; it starts only when the user presses the
                    // dialog's button.
                    showUpdateDialog();
                }
                break;
            case REQUEST_CROP_ALBUM://处理相册后的返回
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The crop output URI is resolved to a path. When getImagePath gives an empty
                        // path, queryImagePath is tried next.
                        String path = FileUtils2.getPathFromUri(SetUserPortraitActivity.this, imageUri);
                        if (ObjectUtils.isEmpty(path)) {
                            path = FileUtils2.queryImagePath(SetUserPortraitActivity.this, imageUri);
                        }
                        imagePath = path;
                        // Decodes a bitmap sampled against 400. An empty result shows a toast and
                        // no dialog, though imagePath has already been set.
                        Bitmap bm = FileUtils2.decodeSampledBitmap(imagePath, 400);
                        if (ObjectUtils.isEmpty(bm)) {
                            showShortToast("获取图片不正确");
                        } else {
                            portraitView.setImageBitmap(bm);
                            showUpdateDialog();
                        }
                    } catch (Exception e) {
                        // Any failure while resolving or decoding is only printed, with no message
                        // to the user.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * On confirm, uploadState goes back to 0 so uploadImage will upload again. The loading dialog
     * stays up until a callback dismisses it, because onRequestStart and onRequestFinish are
     * empty.
     */
    private void showUpdateDialog() {
        CustomDialog customDialog = new CustomDialog(activity);
        customDialog.showSingleButtonFull("", "", "头像更新成功！", "确定", false, true,
                new CustomDialog.SingleButtonListener() {
                    @Override
                    public void onOkListener() {
                        uploadState = 0;
                        showLoadingDialog();
                        requestImagePath();
                    }
                });
    }

    /**
     * Asks the server for an upload token and URL list. The "doGetImagePath" tag sends the reply
     * to the first branch of onSuccess.
     */
    private void requestImagePath() {
        JsonObject params = new JsonObject();
        params.put("reqType", "reqtoken");
        params.put("platform", "00005");
        params.put("fileFormat", "jpg");
        params.put("msgType", "01");
        params.put("sessionId", SignedPostClient.getInstance().getApiPrefix());
        params.put("msgNums", "1");
        WalletApi.requestUploadToken(activity, params, new ActionResponseHandler(this, "doGetImagePath"));
    }

    /**
     * Opens this screen from the given activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SetUserPortraitActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Uploads imagePath to the first URL with the token. An empty token dismisses the loading
     * dialog before the toast; an empty URL list shows only a toast.
     */
    private void uploadImage(final boolean isRetry) {
        if (ObjectUtils.isEmpty(uploadToken)) {
            dismissLoadingDialog();
            showShortToast("获取token为空，请重试");
            return;
        }
        if (ObjectUtils.isEmpty(uploadUrls)) {
            showShortToast("上传路径不能为空");
            return;
        }

        // For example, a fileUrl of "a|b" gives ["a", "b"], so the file goes to "a", and "a" is
        // also the URL setUserPortrait reports.
        String url = uploadUrls[0];

        FileManager fileManager = FileManager.getInstance(this);

        // Skips the upload when state is 1. The update dialog resets the state to 0 and a failure
        // sets it to -1, so both paths upload.
        if (uploadState != 1) {
            fileManager.uploadFile(imagePath, url, uploadToken,
                    SignedPostClient.getInstance().getApiPrefix(), new UploadListener() {

                @Override
                public void onSuccess() {
                    // Marked as uploaded before reporting the URL, so the c1006 retry in onFailure
                    // only re-sends the URL.
                    uploadState = 1;
                    setUserPortrait();
                }

                @Override
                public void onStart(long totalBytes, long totalTransferred) {
                }

                @Override
                public void onProgress(long totalBytes, long totalTransferred) {

                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    // Must be -1 before showRetryDialog, which acts only on that state.
                    uploadState = -1;
                    showShortToast(errorMessage);
                    Log.i("", "jpg上传失败！" + "code=" + errorCode + "---msg=" + errorMessage);
                    showRetryDialog();
                }
            });
        }

    }

    /**
     * Needs uploadUrls, which is filled only by a successful doGetImagePath reply.
     */
    private void setUserPortrait() {
        JsonObject params = new JsonObject();
        params.put("userId", application.constants.userId);
        params.put("url", uploadUrls[0]);
        WalletApi.updateUserPortrait(activity, params, new ActionResponseHandler(this, "doSetUserPortraint"));
    }

    /**
     * Acts only when the upload failed. Retry uploads again with the same token and URL, and
     * cancel closes the screen; states 0 and 1 show nothing.
     */
    private void showRetryDialog() {
        if (uploadState == 0) {
            return;
        }
        if (uploadState == -1) {
            dismissLoadingDialog();
            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.showDoubleButtonWithTitles("", "", "图片上传失败", "取消", "重试", new CustomDialog.DoubleButtonListener() {
                @Override
                public void onRightBtnListener() {
                    showLoadingDialog();
                    uploadImage(true);
                }

                @Override
                public void onLeftBtnListener() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish() {
    }

    @Override
    public void onResponse(String resultCode) {
        dismissLoadingDialog();
        showShortToast(getString(R.string.cancel));
    }

    @Override
    public void onSuccess(JsonObject object, String action) {
        // Routes on the action tag given to each ActionResponseHandler.
        if ("doGetImagePath".equals(action)) {
            String recUrlStr = object.optString("fileUrl");
            if (ObjectUtils.isEmpty(recUrlStr)) {
                dismissLoadingDialog();
                CustomDialog.showMessage(activity, "返回上传地址为空");
            } else {
                uploadToken = object.optString("token");
                // The pipe is escaped because split takes a regex, where a bare | means
                // alternation.
                uploadUrls = recUrlStr.split("\\|");
                uploadImage(false);
            }
        } else if ("doSetUserPortraint".equals(action)) {
            dismissLoadingDialog();
            showShortToast("头像修改成功");
            //刷新账户详情
            AccountDetailActivity.needRefresh = true;
            finish();
        }
    }

    @Override
    public void onFailure(JsonObject object, String action) {
        dismissLoadingDialog();
        // Only a doSetUserPortraint failure with errorCode "c1006" offers a retry, which re-sends
        // the URL without uploading again. Every other failure, including the token request, shows
        // the server's "message".
        if ("doSetUserPortraint".equals(action) && "c1006".equals(object.optString("errorCode"))) {
            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.showDoubleButtonWithTitles("", "", "网络状态不佳，请重试", "取消", "重试", new CustomDialog.DoubleButtonListener() {
                @Override
                public void onRightBtnListener() {
                    showLoadingDialog();
                    setUserPortrait();
                }

                @Override
                public void onLeftBtnListener() {
                    finish();
                }
            });
        } else {
            CustomDialog.showMessage(activity, object.optString("message"));
        }
    }

}
