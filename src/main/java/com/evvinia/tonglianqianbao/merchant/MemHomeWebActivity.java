/*
 * Hosts a member web page in a WebView. For the two known types in the intent extra, the activity
 * queries the trade rule and looks for a bank card of cardType 1, offering to bind one if none is
 * found. It then requests an SSO login and loads the returned memUrl. The page client sends tel:
 * links to the dialer and the bind-bank URL to AddCardActivity. The chrome client drives the
 * title, progress bar, alerts and a camera-or-gallery chooser for file inputs, whose result comes
 * back through onActivityResult. A JavaScript bridge offers sharing and location, but only while
 * the shown page's host equals the host of the SSO URL.
 */
package com.evvinia.tonglianqianbao.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.evvinia.tonglianqianbao.web.WebViewConfigurator;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class MemHomeWebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ApiCallback {

    private static final String TAG = MemHomeWebActivity.class.getSimpleName();
    public static final int TYPE_MERCHANT_HOME = 1001;
    public static final int TYPE_MERCHANT_PROMO = 1003;

    /**
     * Intent extra key whose value picks the flow in handleMerchantType. The same number is sent
     * as memCode in ssoLogin.
     */
    public static String EXTRA_MEM_HOME_TYPE = "memHomeType";

    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private AipApplication app;

    private Button rightButton;
    private PopupWindow sharePopup;
    private ShareHelper shareHelper;
    /**
     * Empty until ssoLogin succeeds; onRefresh retries the login only while this is still empty.
     */
    private String currentUrl = "";
    /** Host of the member page the app loaded, and the page now shown: the bridge serves only that host. */
    private volatile String memHost;
    /**
     * Updated on both page start and page finish, so the bridge check follows navigation even
     * before a page completes. It is volatile because the bridge reads it from its own thread.
     */
    private volatile String shownUrl = "";

    /**
     * 页面回调
     */
    WebViewClient pageClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading--->url = " + url);
            //拨打电话链接
            if (url.startsWith("tel:")) {
                // Drops dashes and spaces but keeps the scheme. For example, "tel:400-12 34"
                // becomes "tel:4001234", so Uri.parse gives a tel URI for ACTION_DIAL.
                String phoneNumber = url.replace("-", "").replace(" ", "");
                Logger.d(TAG, "拨打电话数据：" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
                startActivity(intent);
            } else if (AppConstants.bindBankUrl.equals(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("account", app.constants.phoneNumber);
                bundle.putString("toBackActivity", MemHomeWebActivity.class.getSimpleName());
                bundle.putString("hideBankList", "tonghuacaifu");
                openActivity(AddCardActivity.class, bundle, false);
                // Returning true below stops the bind URL from loading. goBack additionally steps
                // the WebView back one history entry.
                webView.goBack();
            } else {
                // Any other URL gets the default handling, which lets the WebView load it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            shownUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(TAG, "onPageFinished--->url = " + url);
            if (null != view.getTitle() && view.getTitle().length() > 10) {
                getTitlebarView().getTitleView().setTextSize(14);
            }
            getTitlebarView().setTitle(ObjectUtils.isEmpty(view.getTitle()) ? "" : view.getTitle());
            currentUrl = url;
            shownUrl = url;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    };


    /**
     * 打开文件时的回调
     */
    private ValueCallback<Uri> filePathCallback = null;
    /**
     * 拍照图片的保存路径
     */
    private String cameraImagePath = "";
    /**
     * Must match the check in onActivityResult that routes the chooser result back to
     * filePathCallback.
     */
    private int fileChooserRequestCode = 1002;
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (null != title && title.length() > 10) {
                getTitlebarView().getTitleView().setTextSize(14);
            }
            getTitlebarView().setTitle(ObjectUtils.isEmpty(title) ? "" : title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value makes it visible again, so each new load shows
            // progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.d(TAG, "jsAlert message = " + message);
            // result.confirm runs only when OK is tapped, so the page's alert call stays blocked
            // until then. Returning true tells the WebView not to show its own dialog.
            new CustomDialog(activity).showSingleButton("", "", message, "确定", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    result.confirm();
                }
            });
            return true;
        }

        // openFileChooser 由 WebView 按名称调用
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;

            Intent intent = buildFileChooserIntent();
            startActivityForResult(intent, fileChooserRequestCode);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;

            Intent intent = buildFileChooserIntent();
            startActivityForResult(intent, fileChooserRequestCode);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;

            Intent intent = buildFileChooserIntent();
            startActivityForResult(intent, fileChooserRequestCode);
        }

        // Builds a chooser that lists the camera as an initial option and uses the image gallery
        // picker as its main target.
        private Intent buildFileChooserIntent() {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            Intent chooserIntent = createChooserIntent(createCameraIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);

            return chooserIntent;
        }

        private Intent createChooserIntent(Intent... intents) {
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");

            return chooserIntent;
        }

        private Intent createCameraIntent() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each chooser build makes a new DCIM subfolder path named by the current millisecond.
            // The path is stored in the field so onActivityResult can find the photo when the
            // camera returns no intent.
            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(baseDir.getAbsolutePath() + File.separator + "515aaa");

            // Creates the folder so the camera app can write the output file there.
            cameraDataDir.mkdirs();

            String cameraImagePath = cameraDataDir.getAbsolutePath()
                    + File.separator
                    + System.currentTimeMillis()
                    + ".jpg";

            MemHomeWebActivity.this.cameraImagePath = cameraImagePath;
            cameraIntent.putExtra("orientation", 0);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));

            return cameraIntent;
        }
    };

    @Override
    public void onRequestStart() {

    }

    @Override
    public void setUpViews() {
        // The views used here come from the layout set in initContentView, so that must run first.
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        // Must be set before handleMerchantType below, because loadTradeRule and ssoLogin read
        // app.constants.
        app = (AipApplication) getApplication();

        rightButton = getTitlebarView().getRightBtn();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        // Makes the title bar's right button a square of 45 scaled units.
        layoutParams.width = layoutParams.height
                = CommonUtils.scaleDimension(activity, 45);
        rightButton.setLayoutParams(layoutParams);
        rightButton.setBackgroundResource(R.drawable.btn_web_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        //右上角菜单
        initMenuPopup();

        webView = findViewById(R.id.pwv_merchant_web);
        progressBar = findViewById(R.id.pb_web);
        //设置webView属性
        WebViewConfigurator.configure(activity, webView);

        //webSetting
        webSettings = webView.getSettings();
        //追加UA标识
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/appId/com.example.wallet");
        //注册回调
        webView.setWebViewClient(pageClient);
		// Both clients are registered before handleMerchantType, whose login success calls
		// loadUrl.
		webView.setWebChromeClient(chromeClient);
        //注册webJs
		webView.addJavascriptInterface(new WalletJsBridge(), "allinpaywallet");
        //处理商户类型
        handleMerchantType(getIntent().getIntExtra(EXTRA_MEM_HOME_TYPE, 0));
        shareHelper = new ShareHelper(this);
    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_merchant_web, 3);
    }

    /**
     * 查询图片文件在媒体库中的Uri，未收录时插入媒体库
     *
     * @param context
     * @param imageFile
     * @return
     */
    public Uri getImageUriFromFile(Context context, File imageFile) {
        // Looks the file up in the media store by its path. A match becomes the base image URI
        // plus the row id. Otherwise, if the file exists, a new row is inserted and its URI
        // returned. If neither applies, the result is null.
        String path = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        Uri uri = null;

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");

            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATA, path);

            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("MerchantWebActivity", "支付结果返回");

        // Other request codes, or a chooser result arriving with no pending callback, are ignored
        // here.
        if (requestCode == fileChooserRequestCode && null != filePathCallback) {
            Uri uriResult = null;

            // A gallery pick returns its URI as intent data, and only on RESULT_OK.
            if (null != intent && resultCode == RESULT_OK) {
                uriResult = intent.getData();
            }

            /*
             * No intent came back, so fall back to the photo saved by the camera.
             */
            if (null == intent && cameraImagePath != "") {
                uriResult = getImageUriFromFile(this, new File(cameraImagePath));
            }

            // The callback gets exactly one value, null on cancel, and is then cleared so a later
            // chooser starts fresh.
            filePathCallback.onReceiveValue(uriResult);
            filePathCallback = null;

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 修改页面
     *
     * @param type 商户类型
     */
    private void handleMerchantType(final int type) {
        switch (type) {
            // Both types follow the same path: trade rule query, then SSO login with the type as
            // memCode.
            case TYPE_MERCHANT_HOME:
            case TYPE_MERCHANT_PROMO:
                showLoadingDialog();
                loadTradeRule();
                break;
            default:
                Logger.d(TAG, "未发现的商户类型 type = " + type);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Only retries while no page URL has been received, and always with the home type.
        if (ObjectUtils.isEmpty(currentUrl)) {
            ssoLogin(TYPE_MERCHANT_HOME + "");
        }
    }

    private void loadTradeRule() {
        showLoadingDialog();
        JsonObject obj = new JsonObject();
        obj.putString("YHBH", app.constants.userId); //会员编号
        obj.putString("YWLX", "08");//业务类型
        obj.putString("YWZL", "0804");//业务种类
        obj.putString("DDLX", "2");//订单类型
        obj.putString("SHBH", app.constants.merchantId);//商户编号
        // The result comes back through onSuccess or onFailure tagged "getTradeRule".
        WalletApi.queryTradeRule(activity, obj, new ActionResponseHandler(MemHomeWebActivity.this, "getTradeRule"));
    }


    private void ssoLogin(String memCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("memberId", app.constants.memberId);
        body.put("memCode", memCode);
        // The result comes back tagged "ssoLogin"; success loads memUrl.
        ServiceGateway.ssoLogin(activity, body, new SoaResponseHandler(MemHomeWebActivity.this, "ssoLogin"));
    }

    @Override
    public void onResponse(String action) {
        dismissLoadingDialog();
        showShortToast(R.string.cancel);
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if ("getTradeRule".equals(action)) {
            // Becomes true on the first entry in ZHXX.BANKCARD whose cardType is 1. For cardTypes
            // [2, 1] it stops at index 1. A missing or empty list leaves it false and shows the
            // bind-card prompt.
            Boolean haveCard = false;
            JsonObject accountInfo = response.getJsonObject("ZHXX");
            if (!ObjectUtils.isEmpty(accountInfo)) {
                JsonArray array = accountInfo.getJsonArray("BANKCARD");
                if (!ObjectUtils.isEmpty(array) && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JsonObject obj = array.getJsonObject(i);
                        if (1 == obj.getInt("cardType")) {
                            haveCard = true;
                            break;
                        }
                    }
                }
            }
            if (!haveCard) {
                dismissLoadingDialog();
                new CustomDialog(activity).showDoubleButtonWithTitles("", "", "为了方便您抢购理财产品，请先绑定一张储蓄卡"
                        , "稍后再说", "去绑卡", new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                Bundle bundle = new Bundle();
                                bundle.putString("account", app.constants.phoneNumber);
                                bundle.putString("toBackActivity", MemHomeWebActivity.class.getSimpleName());
                                bundle.putString("hideBankList", "tonghuacaifu");
                                openActivity(AddCardActivity.class, bundle, false);
                            }

                            @Override
                            public void onLeftBtnListener() {
                            }
                        });
            }
            // Login runs whether or not a card was found, so the page loads behind the prompt.
            ssoLogin(getIntent().getIntExtra(EXTRA_MEM_HOME_TYPE, 0) + "");
        } else if ("ssoLogin".equals(action)) {
            dismissLoadingDialog();
            currentUrl = response.getString("memUrl");
            // Fixes the single host the JavaScript bridge will serve; pages on any other host get
            // no share or location.
            memHost = Uri.parse(currentUrl).getHost();
            Logger.d(TAG, "以场景为主 进入页面地址--->" + currentUrl);
            // 加载url
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        if ("getTradeRule".equals(action)) {
            // If the trade rule query fails, the flow still continues to login, using the home
            // type whatever type was requested.
            ssoLogin(TYPE_MERCHANT_HOME + "");
        } else {
            dismissLoadingDialog();
            // Any other failure, such as the SSO login, shows the server's message field.
            CustomDialog.showMessage(activity, response.getString("message"));
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                goBackOrFinish();
                break;
            case R.id.btn_right:
                // Drops the menu just below the right button, shifted by scaled offsets of -41 and
                // -1.
                sharePopup.showAsDropDown(v, CommonUtils.scaleDimension(activity, -41),
                        CommonUtils.scaleDimension(activity, -1));
                break;
            case R.id.btn_share:

                shareHelper.setContent("太多人关注您的工作，而我更关心您的健康", "带您健康带您飞，带您脱离排队两小时看病五分钟"
                        + "的苦，邀您同享低诊金高效率的私人医生。", "https://service.example/service/gateway/api/partner/index.jsp?recommendUuid="
                        + app.constants.recommendUuid);
                shareHelper.showShareBoardWithSms();
                sharePopup.dismiss();
                break;
            case R.id.btn_close:
                sharePopup.dismiss();
                finish();
                break;
            default:
                break;
        }
    }

    private void goBackOrFinish() {
        // Back steps through the WebView history first and closes the activity only when there is
        // nothing to go back to.
        if (!webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();// 返回前一个页面界面
        }
    }

    private void initMenuPopup() {
        //右上角菜单画面
        ColorDrawable drawable = new ColorDrawable(0);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.web_right_menu_popu, null);
        sharePopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setOutsideTouchable(true);
        // A background drawable, here fully transparent, lets outside touches and the back key
        // dismiss the popup.
        sharePopup.setBackgroundDrawable(drawable);
        sharePopup.setFocusable(true);
        sharePopup.update();
        Button closeButton = layout.findViewById(R.id.btn_close);
        Button shareButton = layout.findViewById(R.id.btn_share);
        // Only the close button is wired up, since the share entry is hidden.
        shareButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
    }

    /**
     * Entry point that passes the page type through the intent extra read by setUpViews and
     * onSuccess.
     */
    public static void start(Activity activity, int memHomeType) {

        Intent intent = new Intent(activity, MemHomeWebActivity.class);
        intent.putExtra(EXTRA_MEM_HOME_TYPE, memHomeType);
        activity.startActivity(intent);
    }


    /**
     * WebView JS接口类
     */
    class WalletJsBridge {

		/**
		 * 分享
		 */
		@JavascriptInterface
		public void awShare(final String shareImgUrl, final String shareTitle, final String shareContent,
                            final String shareUrl) {
            // Calls from a page whose host differs from memHost are silently dropped.
            if (!isTrustedPage()) {
                return;
            }

            // The bridge is called on its own thread: the share board shows on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareHelper.setContentWithImage(shareImgUrl,shareTitle,shareContent,shareUrl);
                    shareHelper.showShareBoardWithSms();
                }
            });
        }

        @JavascriptInterface
        public String awLatAndLng() {
            if (!isTrustedPage()) {
                return "";
            }
            String latAndLng = "";

            // Returns an empty string when no location is known; otherwise a JSON object with lng
            // and lat numbers.
            if (!ObjectUtils.isEmpty(app.location)) {
                JsonObject obj = new JsonObject();
                obj.putDouble("lng", app.location.getLongitude());
                obj.putDouble("lat", app.location.getLatitude());
                latAndLng = obj.toString();
            }
            return latAndLng;
        }

        private boolean isTrustedPage() {
            // Compares hosts only, so any path or scheme on the SSO host passes.
            return TextUtils.equals(Uri.parse(shownUrl).getHost(), memHost);
        }
    }
}
