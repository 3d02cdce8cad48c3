/*
 * Lets the user attach up to three proof images for correcting a company's details and then submit
 * the correction. Tapping an empty slot records which slot is in use and opens a bottom popup
 * offering the camera or the gallery. onActivityResult saves the chosen image as a PNG and posts a
 * message to uiHandler, which starts the upload. The uploader's callbacks post messages back to
 * uiHandler, which stores the returned picture URL and thumbnail in the recorded slot. picName,
 * picPath, imageUri and currentPicIndex hold one pick at a time from slot tap to upload result,
 * and submitting needs at least one stored URL.
 */
package com.evvinia.tonglianqianbao.activity.kpinvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.KpCompanyVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.FileUtils2;
import com.evvinia.tonglianqianbao.util.ImageUploader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息纠错：选择性上传证明材料图片后提交
 */
public class CorrectCertifiedCompanyActivity extends BaseActivity implements View.OnClickListener,ApiCallback,ImageUploader.UploadListener {
    /**
     * Log tag passed to Logger in onActivityResult and saveBitmapToFile.
     */
    private static final String TAG31 = CorrectCertifiedCompanyActivity.class.getSimpleName();
    /**
     * Read once when the class loads; every upload in uploadPicture posts to this address.
     */
    private static String uploadUrl = AppConstants.invoiceUploadUrl;
    private AipApplication app;
    private Context appContext;

    private ImageView compPicView01;
    private ImageView compPicView02;
    private ImageView compPicView03;
    private Button submitButton;

    //图片
    public static final int REQUEST_TAKE_PHOTO = 1;  //拍照requestCode
    public static final int REQUEST_PICK_IMAGE = 2; //打开相册  requestCode
    /**
     * Set by a gallery pick, then overwritten by saveBitmapToFile with the saved PNG's file URI;
     * the upload result stores that URI as the slot's tag.
     */
    private Uri imageUri;
    /**
     * An empty string marks a slot with no uploaded image; submit is refused while all three are
     * empty, and deleting a preview resets the matching field to empty.
     */
    private String uploadedUrl01 = ""; //上传图片后显示的url
    private String uploadedUrl02 = ""; //上传图片后显示的url
    private String uploadedUrl03 = ""; //上传图片后显示的url
    /**
     * Built on each slot tap as a prefix plus the current millis, e.g. "certified_02_" followed by
     * the time, and sent as the upload's picName parameter.
     */
    private String picName = "";
    /**
     * Local file of the image being uploaded; it is replaced by the saved PNG's path and read
     * again to redraw the thumbnail once the upload succeeds.
     */
    private String picPath = "";

    private LinearLayout popupLayout;
    private PopupWindow popupWindow;
    /**
     * Holds 2, 3 or 4 for the first, second or third slot; the upload result handler reads it to
     * pick the target slot, and any other value only shows a toast.
     */
    private int currentPicIndex = 0; // 标记当前操作的图片位置

    /**
     * Read from the "companyInfo" extra in setUpViews; supplies the company id and phone number
     * sent on submit.
     */
    private KpCompanyVo companyInfo;

    /**
     * Used only for network previews in showFullPicDialog: the same placeholder shows while
     * loading and on failure, and RGB_565 stores two bytes per pixel instead of four.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.invoice_storelist_mrlogo)
            .showImageOnFail(R.drawable.invoice_storelist_mrlogo)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisk(true)
            .build();

    /**
     * Puts the company under the "companyInfo" key, which setUpViews reads back with
     * getSerializable.
     */
    public static void start(Activity activity,KpCompanyVo companyVo) {
        Intent intent = new Intent(activity, CorrectCertifiedCompanyActivity.class);
        intent.putExtra("companyInfo",companyVo);
        activity.startActivity(intent);
    }

    @Override
    public void initContentView() {
        // This sets the layout that setUpViews then looks up views in.
        setContentViewWithTitlebar(R.layout.activity_correct_company, 3);
    }

    /**
     * Points all three image slots and the submit button at this activity's onClick, then builds
     * the popup once so that showPopupWindow only has to show it.
     */
    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        getTitlebarView().setTitle("信息纠错");
        appContext = getApplicationContext();

        compPicView01 = findViewById(R.id.iv_comp_pic01);
        compPicView01.setOnClickListener(this);
        compPicView02 = findViewById(R.id.iv_comp_pic02);
        compPicView02.setOnClickListener(this);
        compPicView03 = findViewById(R.id.iv_comp_pic03);
        compPicView03.setOnClickListener(this);

        submitButton = findViewById(R.id.btn_submit_info);
        submitButton.setOnClickListener(this);

        if(getIntent() == null){
            showShortToast("请求数据为空");
            finish();
        }
        companyInfo = (KpCompanyVo) getIntent().getExtras().getSerializable("companyInfo");

        // Must run before any slot tap, since showPopupWindow uses popupWindow and popupLayout
        // without creating them.
        initPopupWindows();
    }

    /**
     * The popup spans the screen width and wraps its content in height; focusable plus
     * outside-touchable lets a touch outside it dismiss it.
     */
    private void initPopupWindows() {
        popupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = view.findViewById(R.id.ll_popup);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        RelativeLayout parent = view.findViewById(R.id.parent);
        Button btnCamera = view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = view.findViewById(R.id.item_popupwindows_cancel);

        // Every button, and a tap on the surrounding area, dismisses the popup and clears the
        // slide-in animation that showPopupWindow started on the inner layout.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        // The picker is launched before dismissing; its result comes back to onActivityResult,
        // while currentPicIndex still names the slot that was tapped.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    /**
     * @param picIndex 2、3、4 分别对应第一、二、三张证明材料图片
     */
    private void showPopupWindow(int picIndex) {
        // Recorded before any picker opens, because the upload result arrives later and has only
        // this field to tell which slot it belongs to.
        currentPicIndex = picIndex;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
        popupLayout.startAnimation(animation);
        // A newly inflated layout serves as the anchor passed to showAtLocation; the popup sits at
        // the bottom with no offset.
        View parent = getLayoutInflater().inflate(R.layout.activity_add_kp_company, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A slot whose tag is non-empty already holds an uploaded image, so tapping it opens the full
     * preview. With an empty tag, or if the preview throws, the tap sets a new picName and opens
     * the picker. For example, tapping the empty second slot gives picName "certified_02_" plus
     * millis and index 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_comp_pic01:
                if (!ObjectUtils.isEmpty(v.getTag())) {
                    try {
                        showFullPicDialog((String) v.getTag(), compPicView01,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        picName = "certified_01_" + System.currentTimeMillis();
                        showPopupWindow(2);
                    }
                } else {
                    picName = "certified_01_" + System.currentTimeMillis();
                    showPopupWindow(2);
                }
                break;
            case R.id.iv_comp_pic02:
                if (!ObjectUtils.isEmpty(v.getTag())) {
                    try {
                        showFullPicDialog((String) v.getTag(), compPicView02,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        picName = "certified_02_" + System.currentTimeMillis();
                        showPopupWindow(3);
                    }
                } else {
                    picName = "certified_02_" + System.currentTimeMillis();
                    showPopupWindow(3);
                }
                break;
            case R.id.iv_comp_pic03:
                if (!ObjectUtils.isEmpty(v.getTag())) {
                    try {
                        showFullPicDialog((String) v.getTag(), compPicView03,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        picName = "certified_03_" + System.currentTimeMillis();
                        showPopupWindow(4);
                    }
                } else {
                    picName = "certified_03_" + System.currentTimeMillis();
                    showPopupWindow(4);
                }
                break;
            case R.id.btn_submit_info:
                // All three empty means nothing was uploaded; one non-empty URL is enough to
                // submit.
                if (uploadedUrl01.equals("") && uploadedUrl02.equals("") && uploadedUrl03.equals("")) {
                    CustomDialog.showMessage(activity, "请上传证明材料再进行提交");
                } else {
                    submitCompanyInfo();
                }
                break;
        }
    }

    // 信息纠错
    private void submitCompanyInfo() {
        // adjustImgs always joins all three URLs with commas, empty ones included, so positions
        // are kept: only the second slot filled gives ",url2,". The "doAdjustCompInfo" label given
        // to the handler is what onSuccess matches.
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", app.constants.uuid);
        map.put("compId", companyInfo.getCompId());
        map.put("phoneNo",companyInfo.getCompTel());
        map.put("compStatus","1");
        map.put("adjustImgs", uploadedUrl01+","+ uploadedUrl02+","+ uploadedUrl03);//图片

        ServiceGateway.adjustCompInfo(activity, map, new SoaResponseHandler(this, "doAdjustCompInfo"));
    }

    /**
     * KpTakePhotoActivity returns its picture through its static capturedBitmap field rather than
     * through the result Intent; onActivityResult reads it there.
     */
    private void openCamera() {
        //跳转拍照页面
        Intent it = new Intent(this, KpTakePhotoActivity.class);
        startActivityForResult(it, REQUEST_TAKE_PHOTO);
    }

    private void openGallery() {
        Intent innerIntent = new Intent();
        innerIntent.setType("image/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent wrapperIntent = Intent.createChooser(innerIntent, "");
        startActivityForResult(wrapperIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK and a non-null Intent, including the camera, whose
        // bitmap comes through the static field instead.
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == REQUEST_PICK_IMAGE) {//相册选图片
                imageUri = data.getData();
                // Tries the media store's DATA column first and falls back to FileUtils2 when that
                // yields nothing.
                picPath = getRealPathFromUri(imageUri);
                if (ObjectUtils.isEmpty(picPath)) picPath = FileUtils2.getPathFromUri(appContext, imageUri);
                // The first decode only checks that the file is a readable image. The saved PNG
                // comes from a second decodeBitmapFile call, so the upload carries the downsampled
                // bitmap, not the original file.
                Bitmap bitmap = decodeBitmapFile(picPath);
                if (!ObjectUtils.isEmpty(bitmap)) {
                    picPath = saveBitmapToFile(decodeBitmapFile(picPath));
                    if (!ObjectUtils.isEmpty(picPath)) {
                        uiHandler.sendEmptyMessage(MSG_START_UPLOAD); //开始上传服务器
                    } else {
                        showShortToast("图片本地保存失败");
                    }
                } else {
                    showShortToast("获取图片不正确");
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {// 拍照成功
                // The path is saved before the shared bitmap is recycled; recycling releases its
                // pixels, so it cannot be saved afterwards.
                picPath = saveBitmapToFile(KpTakePhotoActivity.capturedBitmap);
                if (KpTakePhotoActivity.capturedBitmap != null && !KpTakePhotoActivity.capturedBitmap.isRecycled()) {
                    KpTakePhotoActivity.capturedBitmap.recycle();
                }
                if (!ObjectUtils.isEmpty(picPath)) {
                    uiHandler.sendEmptyMessage(MSG_START_UPLOAD); //开始上传服务器
                } else {
                    showShortToast("图片本地保存失败");
                }
            } else {
                showShortToast("回调返回内容为空，不能正常进行");
            }
        } else {
            Logger.info(TAG31, "相机未拍照，或者返回信息为空");
        }
    }

    /**
     * 把位图保存到外部存储的DCIM目录
     *
     * @return 保存后的文件绝对路径
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Writes to the DCIM folder of external storage under "image" plus millis with a .png
        // extension, and points imageUri at that file. PNG is lossless, so the quality argument
        // has no effect.
        Date date = new Date();
        File outFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + date.getTime() + ".png");
        imageUri = Uri.fromFile(outFile);
        Logger.error(TAG31, "保存图片到指定的目录" + outFile.getAbsolutePath());
        // A file left with the same name is removed before writing.
        if (outFile.exists()) outFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(outFile);
            // 把位图输出到指定的文件中
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos); // 压缩
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // The path is returned only when the write succeeded.
        return outFile.getAbsolutePath();
    }

    // 上传图片
    private void uploadPicture() {
        // Uses the shared ImageUploader instance with this activity as listener. The file goes in
        // the "pic" form field, with picName as a parameter. The loading dialog shown here is
        // closed in onUploadResult or in the MSG_UPLOAD_FAILED case.
        showLoadingDialog();
        ImageUploader imageUploader = ImageUploader.getInstance(); //获取上传实例
        imageUploader.setUploadListener(this); //设置上传监听器
        Map<String, String> map = new HashMap<>();
        map.put("picName", picName); //上传文件名
        imageUploader.uploadFile(picPath, "pic", uploadUrl, map); //上传文件
    }

    /**
     * 图片质量压缩：逐步降低JPEG质量，直到数据不超过150KB
     *
     * @param bitmap
     * @return
     */
    private Bitmap compressBitmapQuality(Bitmap bitmap) {
        // The first encode at 100 only measures size. Each loop pass re-encodes at the current
        // quality and then lowers it by 10, so passes use 100, 90, 80 and so on until the bytes
        // are at most 150 KB, checked in whole KB. The returned bitmap is decoded from those JPEG
        // bytes: same dimensions, with JPEG loss applied.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100; // 从100开始
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 150) { // 不能超过150k
            // 清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10; //采样降序
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * 图片采样进行质量压缩前处理2：先进行采样压缩处理，然后调用compressBitmapQuality(bitmap)方法
     *
     * @param bitmap
     * @return
     */
    private Bitmap compressBitmapSize(Bitmap bitmap) {
        // Encodes at quality 100 and, above 1024 KB, again at 50. It reads the bounds, then
        // decodes with a sample size: width / 800 for landscape over 800, height / 480 for
        // portrait over 480. For example, 3200x2400 gives 4, so 800x600. Square images keep scale
        // 1.
        ByteArrayInputStream inputStream;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 如果大于1M时，就先以50%质量压缩再进行对图像采样处理
        if (baos.toByteArray().length / 1024 > 1024) {
            // 清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        inputStream = new ByteArrayInputStream(baos.toByteArray());
        // 开始对图像采样处理
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        options.inJustDecodeBounds = false;

        int scale = 1;
        // 根据系数，按比例算出待处理的宽、高。这样就可以按比例减小图照片了。
        if (options.outWidth > options.outHeight && options.outWidth > 800f) {
            scale = (int) (options.outWidth / 800f);
        } else if (options.outWidth < options.outHeight && options.outHeight > 480f) {
            scale = (int) (options.outHeight / 480f);
        }
        if (scale <= 0) scale = 1;
        options.inSampleSize = scale; // 设置缩放比例
        // A new stream is needed because the bounds-only decode already consumed the previous one.
        inputStream = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        return compressBitmapQuality(bitmap);
    }

    /**
     * 图片路走压缩尺寸适配
     *
     * @param fileName
     * @return
     */
    private Bitmap decodeBitmapFile(String fileName) {
        // Doubles the sample size while both halved dimensions stay at least 70. For example,
        // 4000x3000 goes 1, 2, 4, 8, 16, 32 and stops at 32 (62 < 70), about 125x93. The Throwable
        // catch also covers OutOfMemoryError and returns null, which onActivityResult reports as
        // an incorrect image.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            int i = 1;
            // An unreadable file leaves the bounds at -1, so the loop never runs and the decode
            // below returns null.
            while ((options.outWidth / i / 2 >= 70)
                    && (options.outHeight / i / 2 >= 70)) {
                i *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = i;
            bitmap = BitmapFactory.decodeFile(fileName, options);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return bitmap;
    }

    // 获取相册图片绝对路径
    private String getRealPathFromUri(Uri contentUri) {
        String result = null;
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here; the
        // result is the first row's DATA value, or null without a cursor.
        Cursor cursor = managedQuery(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    //显示全屏大图对话框
    private void showFullPicDialog(String path, final ImageView imageView,final boolean isLogo) throws FileNotFoundException, IOException {
        // Shows the picture fullscreen. Tags beginning with "file" (the saved PNG URI stored after
        // upload) are decoded locally, other paths load through ImageLoader. Confirmed deletion
        // restores the placeholder, clears the tag and empties the matching URL, so the next tap
        // opens the picker. Every call here passes isLogo false, giving the file icon.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_fulll_pic, null);
        dialog.setContentView(view);
        ImageView IvFulllPic = view.findViewById(R.id.iv_full_pic);
        ImageView btnDelectPic = view.findViewById(R.id.btn_delete_pic);
        // 设置全屏
        LayoutParams para = (LayoutParams) IvFulllPic.getLayoutParams();
        para.width = LayoutParams.MATCH_PARENT;
        para.height = LayoutParams.MATCH_PARENT;
        // 设置图片
        if (path.startsWith("file")) {  // 文件路径
            Bitmap bitmap = decodeSampledBitmap(activity, Uri.parse(path));
            IvFulllPic.setImageBitmap(bitmap);
        } else { // 网络路径
           ImageLoader.getInstance().displayImage(path,IvFulllPic,displayOptions);
        }
        // 设置对话框
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_zoom_in_out_anim);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = getWindowManager().getDefaultDisplay().getHeight() / 2;
        lp.y = getWindowManager().getDefaultDisplay().getHeight() / 2;
        dialog.onWindowAttributesChanged(lp);
        // Showing a dialog while the activity is finishing can fail for lack of a valid window, so
        // the dialog is shown only when the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
        // 点击事件
        IvFulllPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); // 点击图关闭对话框
            }
        });
        btnDelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right "确定" button deletes; the left "取消" button does nothing beyond
                // closing the confirmation.
                new CustomDialog(activity).showDoubleButtonWithTitles(
                        "", "", "确认删除该图片？", "取消", "确定", new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                dialog.dismiss();
                                imageView.setImageResource(isLogo ? R.drawable.invoice_addcom_logoicon : R.drawable.invoice_addcom_fileicon);
                                imageView.setTag("");
                                // Comparing references tells which of the three slots was
                                // previewed, so only its URL is cleared.
                                if (imageView == compPicView01) uploadedUrl01 = "";
                                else if (imageView == compPicView02) uploadedUrl02 = "";
                                else if (imageView == compPicView03) uploadedUrl03 = "";
                            }

                            @Override
                            public void onLeftBtnListener() {
                            }
                        });
            }
        });
    }

    //从Uri按采样率解码图片并进行质量压缩
    private Bitmap decodeSampledBitmap(Activity context, Uri uri) throws FileNotFoundException, IOException {
        //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        InputStream input = context.getContentResolver().openInputStream(uri);
        // Reads the bounds from one stream, then decodes from a freshly opened one. Landscape
        // wider than 480 samples by width / 480 and portrait taller than 800 by height / 800, e.g.
        // 1920x1080 gives 4, about 480x270. The bitmap is then passed through
        // compressBitmapQuality.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;//optional
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        Bitmap bmp = null;
        // A failed bounds decode leaves -1 in both dimensions; the method then returns null and
        // the preview shows no bitmap.
        if (outWidth != -1 && outHeight != -1) {
            int sampleSize = 1;
            if (outWidth > outHeight && outWidth > 480f)
                sampleSize = (int)(outWidth / 480f);
            if (outWidth < outHeight && outHeight > 800f)
                sampleSize = (int)(outHeight / 800f);
            if (sampleSize <= 0) sampleSize = 1;
            options.inSampleSize = sampleSize;

            options.inJustDecodeBounds = false;
            options.inDither = true;//optional
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            input = context.getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(input, null, options);
            input.close();
            //压缩
            bmp = compressBitmapQuality(bmp);
        }
        return bmp;
    }

    // 从网络读取图片
    private Bitmap downloadBitmap(String path) {
        // Uses the same two-pass sampling and limits as decodeSampledBitmap, reading the image
        // over an HttpURLConnection; an IOException is printed and null returned.
        HttpURLConnection conn;
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;//optional
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            if (outWidth != -1 && outHeight != -1) {
                int sampleSize = 1;
                if (outWidth > outHeight && outWidth > 480f)
                    sampleSize = (int)(outWidth / 480f);
                if (outWidth < outHeight && outHeight > 800f)
                    sampleSize = (int) (outHeight/800f);
                if (sampleSize <= 0)
                    sampleSize = 1;
                options.inSampleSize = sampleSize;
                options.inDither = true;//optional
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream, null,options);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onUploadResult(int httpStatus, String info) {
        dismissLoadingDialog();
        Message msg = Message.obtain();
        msg.what = MSG_UPLOAD_RESULT;
        msg.arg1 = httpStatus;
        msg.obj = info;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onUploadError(int httpStatus) {
        Message msg = Message.obtain();
        msg.what = MSG_UPLOAD_FAILED;
        msg.arg1 = httpStatus;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onUploadProgress(int progress) {
        Message msg = Message.obtain();
        msg.what = MSG_REFRESH_UPLOAD;
        msg.arg1 = progress;
        uiHandler.sendMessage(msg);
    }

    /**
     * These message codes carry work from the pick and upload callbacks into uiHandler's switch.
     */
    protected static final int MSG_START_UPLOAD = 3;
    protected static final int MSG_UPLOAD_RESULT = 4;
    private static final int MSG_REFRESH_UPLOAD = 5;
    private static final int MSG_UPLOAD_FAILED = 6;
    /**
     * Created without a Looper argument during the activity's construction, so it runs on the main
     * thread, and every view change after an upload happens there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_UPLOAD: //开始上传
                    uploadPicture();
                    break;
                case MSG_UPLOAD_RESULT: //上传结果
                    String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj.toString() + "\n耗时：" + ImageUploader.getElapsedSeconds() + "秒";
                    // Only an arg1 of 1 counts as success; any other status shows the response
                    // text in a toast.
                    if (msg.arg1 == 1) {
                        // Drops the first five characters of the response before parsing it as
                        // JSON; a parse failure shows a toast, and the break leaves the switch.
                        String jsonStr = msg.obj.toString().substring(5);
                        JsonObject jsonObject = null;
                        try {
                            jsonObject = new JsonObject(jsonStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showShortToast("上传失败,请重新再试 " + msg.obj.toString());
                            break;
                        }
                        // The stored URL is returnValue.pictureUrl from the parsed response.
                        String url = jsonObject.getJsonObject("returnValue").getString("pictureUrl");
                        if(compPicView01 != null && compPicView02 != null && compPicView03 != null) {
                            // currentPicIndex, set when the slot was tapped, picks the target:
                            // index 3 fills uploadedUrl02 and the second view. The thumbnail is
                            // decoded again from picPath, and the tag becomes the saved PNG's URI,
                            // which makes the next tap open the preview.
                            switch (currentPicIndex) {
                                case 2:
                                    uploadedUrl01 = url;
                                    compPicView01.setImageBitmap(decodeBitmapFile(picPath));
                                    compPicView01.setTag(imageUri.toString());
                                    break;
                                case 3:
                                    uploadedUrl02 = url;
                                    compPicView02.setImageBitmap(decodeBitmapFile(picPath));
                                    compPicView02.setTag(imageUri.toString());
                                    break;
                                case 4:
                                    uploadedUrl03 = url;
                                    compPicView03.setImageBitmap(decodeBitmapFile(picPath));
                                    compPicView03.setTag(imageUri.toString());
                                    break;
                                default:
                                    showShortToast("未找到对应image位置");
                                    break;
                            }
                        }
                    } else {
                        showShortToast("上传失败,请重新再试 " + msg.obj.toString());
                    }
                    break;
                case MSG_UPLOAD_FAILED: //上传失败
                    dismissLoadingDialog();
                    showShortToast("上传失败,请重新再试 " + msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRequestStart() {
        // Together with onRequestFinish, this keeps a loading dialog up around the gateway call
        // made by submitCompanyInfo.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String method) {
        // Only a response labelled "doAdjustCompInfo" leads on to MyKpCompanyActivity.
        if ("doAdjustCompInfo".equals(method)) { //信息纠错
            startActivity3(MyKpCompanyActivity.class,true);
        }
    }

    @Override
    public void onFailure(JsonObject obj, String method) {
        // On failure, the "message" field of the response is shown in a dialog.
        CustomDialog.showMessage(activity, obj.getString("message")); // 失败时信息提示
    }

    @Override
    public void onResponse(String method) {
        showShortToast(R.string.cancel);
    }
}
