/*
 * Shows the SDK's HTML interface in a WebView inside an Activity whose only content is a vertical
 * LinearLayout, swapped between a loading view, an error view, and a status-bar strip above a
 * WebView. onCreate checks that the TLBandSdkManager singleton exists. loadContent then picks a
 * screen from the manager's load method and state once its service is bound; until then, a later
 * STATUS_SERVICE_BOUND event triggers it. EventBus events delivered on the main thread drive
 * everything else: H5 update status and errors switch screens, while other transactions show
 * toasts, alerts and waiting dialogs, request permissions, or finish with a result code.
 * currentState and currentUrl stop an already shown screen from being rebuilt or its page
 * reloaded, and every rebuild first tears down the JavaScript interfaces and the old WebView.
 */
package com.tl.tlbandlib.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tl.tlbandlib.bean.TLH5VersionError;
import com.tl.tlbandlib.bean.TLH5VersionStatus;
import com.tl.tlbandlib.event.BleStatusEnvelope;
import com.tl.tlbandlib.event.TransactionEnvelope;
import com.tl.tlbandlib.module.ancs.TLAncsManager;
import com.tl.tlbandlib.module.nfc.ConfigStore;
import com.tl.tlbandlib.module.nfc.StoragePaths;
import com.tl.tlbandlib.util.FileUtil;
import com.tl.tlbandlib.util.LogTool;
import com.tl.tlbandlib.util.NormalUtil;
import com.tl.tlbandlib.util.PermissionUtil;
import com.tl.tlbandlib.util.ViewUtil;
import com.tl.tlbandlib.widget.ErrorView;
import com.tl.tlbandlib.widget.LoadingDialog;
import com.tl.tlbandlib.widget.LoadingView;
import com.tl.tlbandlib.widget.ToastUtil;
import com.tl.tlbandlib.widget.ToastView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 承载SDK 的 Activity
 */
public final class TLBandWebActivity extends Activity {

  /**
   * 来电-phone permission request code : 2000
   */
  public static final int PERMISSION_REQUEST_CODE_ANCS_CALL = 0x07D0;
  /**
   * 短信-sms permission request code : 2001
   */
  public static final int PERMISSION_REQUEST_CODE_ANCS_SMS = 0x07D1;
  /**
   * 扫描设备 permission request code : 2002
   */
  public static final int PERMISSION_REQUEST_CODE_SCAN_BLE = 0x07D2;

  /**
   * 启动 Activity 前SDK 尚未初始化
   */
  public static final int RESULT_ERR_CODE_INIT_FAILED = -1000;

  /**
   * 检查或更新 H5 资源失败
   */
  public static final int RESULT_ERR_CODE_LOAD_VIEW_FAILED = -1001;

  /**
   * 从 Intent 中获取字符串错误信息的 key
   */
  public static final String RESULT_KEY_ERR_MSG = "error_message";

  /**
   * Passed to TLAncsManager.openNotificationSettingsForResult and matched again in
   * onActivityResult.
   */
  private static final int REQUEST_CODE_NOTIFICATION_SETTINGS = 0x03E9;
  /**
   * Values of currentState, telling which child rootLayout holds.
   */
  private static final int STATE_LOADING = 0x0000;
  private static final int STATE_WEB_VIEW = 0x0001;
  private static final int STATE_ERROR = 0x0002;

  /*----------------------------------------------------------------------------------------------------------------*/
  /*                                    Field define                                                                */
  /*----------------------------------------------------------------------------------------------------------------*/
  private final String logTag = "TLSDK TAG->" + getClass().getSimpleName();
  private boolean dirty = false;
  /**
   * Starts at -1, which matches none of the STATE_ constants, so the first show call of any kind
   * always builds its view.
   */
  private int currentState = -1;
  /**
   * URL last passed to webView.loadUrl. An empty value forces the next showWebView to load even
   * when the URL is unchanged, so it is cleared whenever a new WebView is built or an update check
   * is restarted.
   */
  private String currentUrl = "";
  /**
   * Set false in onPageStarted and true in onPageFinished.
   */
  private boolean pageFinished = false;
  private TLBandSdkManager sdkManager;

  /*----------------------------------------------------------------------------------------------------------------*/
  /*                                    Views                                                                */
  /*----------------------------------------------------------------------------------------------------------------*/
  private LoadingDialog waitingDialog;
  /**
   * Replaced with a fresh builder for every alert event.
   */
  private AlertDialog.Builder alertBuilder;

  /**
   * Strip above the WebView, sized to the status bar height and tinted with the
   * "web_app_theme_color" config value.
   */
  private ImageView statusBarView;
  private WebView webView;
  private LinearLayout rootLayout;
  private LoadingView loadingView;
  private ErrorView errorView;

  private Handler mainHandler;

  /**
   * The app.json file found under the resource directory; it is handed to getIndexPageUrl to get
   * the local index page.
   */
  private File indexFile;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Shown before any view exists. Each show*View call dismisses it, and onDestroy dismisses it
    // if initialize finishes the Activity at once.
    showWaitingDialog("准备中", "准备中", true, false);
    // When initialize fails, it has already set the error result and called finish, so no views
    // are built.
    if (initialize()) {
      setupViews();
    }
  }

  /**
   * 获取 SDK Manager 成功返回 true
   */
  private boolean initialize() {
    mainHandler = new Handler(Looper.getMainLooper());
    sdkManager = TLBandSdkManager.getInstance();
    // A null singleton means the SDK was not constructed before this Activity was launched. The
    // caller then gets RESULT_ERR_CODE_INIT_FAILED, with the reason under RESULT_KEY_ERR_MSG.
    if (sdkManager == null) {
      final Intent intent = new Intent();
      intent.putExtra(RESULT_KEY_ERR_MSG, "TLBandSdkManager have not been constructed");
      setResult(RESULT_ERR_CODE_INIT_FAILED, intent);
      finish();
      return false;
    }
    return true;
  }

  private void setupViews() {
    alertBuilder = new AlertDialog.Builder(this);
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    setContentView(rootLayout, new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    // Binds the toast view to this Activity, so EVENT_TRANSACTION_SHOW_TOAST messages are drawn
    // with it.
    ToastUtil.setToastView(new ToastView(this));
    // This may show nothing if the service is not bound yet; onEventStatus calls loadContent again
    // once it is.
    loadContent();
  }

  /**
   * Chooses the screen from the manager. Local loading depends on the numeric state from getState
   * and on whether an index page can be found, while remote loading opens the manager's url
   * directly.
   */
  private void loadContent() {
    // Nothing happens until the service is bound, and any running device scan is stopped before
    // content is shown.
    if (sdkManager.isServiceBound()) {
      sdkManager.stopScanDevice();
      switch (sdkManager.getLoadMethod()) {
        case LOAD_LOCAL_RESOURCE:
          switch (sdkManager.getState()) {
            // In state 1000, a local index page is shown if one is found, and an update check is
            // started either way.
            case 1000: {
              indexFile = FileUtil.searchFile(new File(StoragePaths.getResourceDir(getApplicationContext())), "app.json", true);
              final String indexUrl = sdkManager.getIndexPageUrl(indexFile);
              // With no usable index URL, the loading view stays up until a STATUS_UPDATE_FINISH
              // event supplies a page.
              if (TextUtils.isEmpty(indexUrl)) {
                showLoadingView();
              } else {
                showWebView(indexUrl);
              }
              // showWebView has just stored indexUrl in currentUrl. Clearing it lets a later
              // STATUS_UPDATE_FINISH reload the same URL with the updated files.
              currentUrl = "";
              // The result comes back as EVENT_TRANSACTION_H5_UPDATE_STATUS_CHANGED or
              // EVENT_TRANSACTION_H5_UPDATE_ERROR, handled in onEventTransaction.
              sdkManager.checkForH5Update(false);
              break;
            }

            case 1001:
              showLoadingView();
              break;

            case 1002:
              // The retry tap clears currentUrl so that the page found by the new check is loaded
              // even if its URL is unchanged.
              showErrorView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  currentUrl = "";
                  sdkManager.checkForH5Update(false);
                }
              });
              break;

            default:
              break;
          }
          break;
        case LOAD_REMOTE_INDEX:
          // In remote mode, no update check runs, and onEventTransaction ignores the H5 update
          // events.
          showWebView(sdkManager.url);
          break;

        default:
          break;
      }
    }
  }

  private void showLoadingView() {
    // No-op before setupViews has run or while the loading view is already shown.
    if (rootLayout != null && currentState != STATE_LOADING) {
      dismissWaitingDialog();
      rootLayout.removeAllViewsInLayout();
      if (webView != null) {
        // The JavaScript interfaces are destroyed before the WebView. The base destroy clears the
        // registered flag that evaluateCallback checks, so no callback script is sent to a
        // destroyed view.
        destroyJsInterfaces();
        webView.destroy();
      }
      loadingView = new LoadingView(this);
      rootLayout.addView(loadingView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
      currentState = STATE_LOADING;
    }
  }

  private void showErrorView(View.OnClickListener onClickListener) {
    // Because of the state guard, a second error while the error view is already shown keeps the
    // first click listener.
    if (rootLayout != null && currentState != STATE_ERROR) {
      dismissWaitingDialog();
      rootLayout.removeAllViewsInLayout();
      if (webView != null) {
        destroyJsInterfaces();
        webView.destroy();
      }
      errorView = new ErrorView(this);
      errorView.setOnClickListener(onClickListener);
      rootLayout.addView(errorView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
      currentState = STATE_ERROR;
    }
  }

  /**
   * Builds the web screen only when switching from another screen. On every call it re-tints the
   * status strip and loads url only if it differs from currentUrl.
   */
  private void showWebView(String url) {
    if (rootLayout != null) {
      final String hexStatusBarColor;
      final ConfigStore configStore = ConfigStore.getInstance();
      final Object obj = configStore.get("web_app_theme_color");
      // The config value is cast to String and parsed with Color.parseColor, which throws
      // IllegalArgumentException for text it cannot parse. With no value, the strip is fully
      // transparent.
      if (obj != null) {
        hexStatusBarColor = (String) obj;
      } else {
        hexStatusBarColor = "#00000000";
      }
      // When the web screen is already shown, the existing WebView and its page are reused.
      if (currentState != STATE_WEB_VIEW) {
        LogTool.LogE_DEBUG(logTag, "showWebView--->111111");
        rootLayout.removeAllViewsInLayout();
        if (webView != null) {
          destroyJsInterfaces();
          webView.destroy();
        }
        //设置沉浸式状态栏颜色
        statusBarView = new ImageView(this);
        statusBarView.setImageDrawable(new ColorDrawable(Color.parseColor(hexStatusBarColor)));
        // The height comes from ViewUtil.getStatusBarHeight, so the page starts below the status
        // bar area.
        rootLayout.addView(statusBarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.getStatusBarHeight(TLBandWebActivity.this)));
        // A new WebView has loaded nothing, so currentUrl is cleared to force the load below.
        currentUrl = "";
        webView = new WebView(this);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript is needed for the registered interfaces and for the onLoadTLSDK call made in
        // onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load bypass the HTTP cache and fetch resources again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setAppCacheEnabled(false);
        // Remote debugging is a static, process-wide WebView switch, and here it is enabled only
        // when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        rootLayout.addView(webView, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT));
      }
      // The tint is re-applied even when the WebView is reused, so a changed theme color takes
      // effect on the next call.
      if (statusBarView != null) {
        statusBarView.setImageDrawable(new ColorDrawable(Color.parseColor(hexStatusBarColor)));
      }
      dismissWaitingDialog();
      // For example, with currentUrl "a.html", a call with "a.html" loads nothing, while a call
      // with "b.html" loads it. An empty currentUrl always loads. Interfaces are registered just
      // before each load.
      if (TextUtils.isEmpty(currentUrl) || !currentUrl.equals(url)) {
        registerJsInterfaces();
        currentUrl = url;
        webView.loadUrl(url);
      }
      currentState = STATE_WEB_VIEW;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registration lasts until onDestroy, so events also arrive while paused; the guard stops a
    // second register on later resumes, which EventBus rejects.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    if (webView != null) {
      // Resumes the WebView's processing that onPause suspended.
      webView.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (webView != null) {
      webView.onPause();
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering first stops events from reaching views that are torn down below.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    destroyJsInterfaces();
    if (webView != null) {
      webView.clearHistory();
      // Passing true also deletes the on-disk cache files.
      webView.clearCache(true);
      webView.destroy();
    }
    // Dismissing here keeps the dialog from outliving its window.
    if (waitingDialog != null && waitingDialog.isShowing()) {
      waitingDialog.dismiss();
    }
  }

  /**
   * 权限申请回调
   *
   * @param requestCode  the code used in requesting permissions
   * @param permissions  all given permissions
   * @param grantResults the result of each permission request
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results are matched by permission name rather than by position, since the arrays can list
    // permissions in any order.
    if (permissions == null || grantResults == null) {
      return;
    }
    final int n = permissions.length;
    switch (requestCode) {
      case PERMISSION_REQUEST_CODE_ANCS_CALL: {

        // Both must be granted in the same result. For example, READ_CALL_LOG granted with
        // READ_CONTACTS denied, or absent from the array, leaves the call receiver off.
        boolean callLogGranted = false, contactsGranted = false;
        for (int i = 0; i < n; i++) {
          LogTool.LogE_DEBUG(logTag, "ancs--->onRequestPermissionsResult--->PERMISSION_REQUEST_CODE_ANCS_CALL-->" + permissions[i]);
          if (permissions[i].equals(Manifest.permission.READ_CALL_LOG)) {
            callLogGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
          } else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
            contactsGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
          }
        }

        if (callLogGranted && contactsGranted) {
          sdkManager.setAncsCallReceiver(true);
        }
        break;
      }

      case PERMISSION_REQUEST_CODE_ANCS_SMS: {

        // Both SMS permissions must be granted in this result before the SMS receiver is enabled.
        boolean smsReceiveGranted = false, smsReadGranted = false;
        for (int i = 0; i < n; i++) {
          LogTool.LogE_DEBUG(logTag, "ancs--->onRequestPermissionsResult--->PERMISSION_REQUEST_CODE_ANCS_SMS-->" + permissions[i]);
          if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {
            smsReceiveGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
          } else if (permissions[i].equals(Manifest.permission.READ_SMS)) {
            smsReadGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
          }
        }

        if (smsReceiveGranted && smsReadGranted) {
          sdkManager.setAncsSmsReceiver(true, true);
        }
        break;
      }

      case PERMISSION_REQUEST_CODE_SCAN_BLE: {
        for (int i = 0; i < n; i++) {
          // Either location permission is enough, and break makes sure the scan starts only once
          // even if both are granted.
          if ((permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
            || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            TLBandJavaScriptInterface.getInstance().startScanDevice();
            break;
          }
        }
        break;
      }

      default:
        break;
    }
  }

  /**
   * 注册 JSI
   */
  private void registerJsInterfaces() {
    // Called before every loadUrl, so the interfaces are attached to the WebView that will load
    // the page.
    TLSdkJavaScriptInterface.getInstance().registerJavascriptInterface(webView);
    TLBandJavaScriptInterface.getInstance().registerJavascriptInterface(webView);
    FMNfcosJavaScriptInterface.getInstance().registerJavascriptInterface(webView);
  }

  /**
   * 销毁 JSI
   */
  private void destroyJsInterfaces() {
    // Also runs from onDestroy and before any WebView is destroyed, possibly when nothing was
    // registered.
    if (TLSdkJavaScriptInterface.getInstance() != null) {
      TLSdkJavaScriptInterface.getInstance().destroy();
    }
    if (TLBandJavaScriptInterface.getInstance() != null) {
      TLBandJavaScriptInterface.getInstance().destroy();
    }
    if (FMNfcosJavaScriptInterface.getInstance() != null) {
      FMNfcosJavaScriptInterface.getInstance().destroy();
    }
  }

  /**
   * 手环状态更新通知
   *
   * @param envelope 手环状态数据包
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventStatus(final BleStatusEnvelope envelope) {
    // This is how content first appears when the Activity starts before the service is bound.
    // Other BLE states are ignored here.
    switch (envelope.getState()) {
      case STATUS_SERVICE_BOUND:
        sdkManager.stopScanDevice();
        loadContent();
        break;

      default:
        break;
    }
  }

  /**
   * 事务事件通知
   *
   * @param envelope 事务数据包
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventTransaction(final TransactionEnvelope envelope) {
    // Handles SDK transactions on the main thread; most of them need the views or dialogs of this
    // Activity.
    LogTool.LogE_DEBUG(logTag, "onEventTransaction--->" + envelope.getEvent().name());
    switch (envelope.getEvent()) {
      case EVENT_TRANSACTION_H5_UPDATE_STATUS_CHANGED: {
        // Update events are ignored in remote mode, where the page comes from sdkManager.url.
        if (!sdkManager.getLoadMethod().equals(TLBandSdkManager.LoadMethod.LOAD_REMOTE_INDEX)) {
          final Bundle bundle = envelope.getExtras();
          LogTool.LogE_DEBUG(logTag, "EVENT_TRANSACTION_H5_UPDATE_STATUS_CHANGED--->" + bundle.getInt("status"));
          // The "status" int is used as an ordinal into TLH5VersionStatus.values(). A missing key
          // reads as 0 and selects the first constant.
          switch (TLH5VersionStatus.values()[bundle.getInt("status")]) {
            case STATUS_CHECKING_H5_VERSION_INFO: {
              // A page already on screen stays visible while versions are checked.
              if (currentState != STATE_WEB_VIEW) {
                showLoadingView();
              }
              break;
            }

            case STATUS_CURRENT_VERSION_IS_NEW: {
              break;
            }

            case STATUS_UPDATE_FINISH:

              LogTool.LogE_DEBUG(logTag, "-->" + bundle.getString("index"));
              // "index" is the page to load. A null or empty value shows the error view with a
              // retry instead.
              final String indexPage = bundle.getString("index");
              if (TextUtils.isEmpty(indexPage)) {
                showErrorView(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    currentUrl = "";
                    sdkManager.checkForH5Update(false);
                  }
                });
              } else {
                showWebView(indexPage);
              }
              break;

            default:

              // Any other status shows the loading view, which also replaces a page already on
              // screen.
              showLoadingView();
              break;
          }
        }
        break;
      }

      case EVENT_TRANSACTION_H5_DOWNLOAD_PROGRESS_CHANGED: {
        if (sdkManager.getLoadMethod().equals(TLBandSdkManager.LoadMethod.LOAD_REMOTE_INDEX)) {

        }
        break;
      }

      case EVENT_TRANSACTION_H5_UPDATE_ERROR: {
        if (!sdkManager.getLoadMethod().equals(TLBandSdkManager.LoadMethod.LOAD_REMOTE_INDEX)) {
          final Bundle bundle = envelope.getExtras();

          View.OnClickListener clickListener;

          // The "error" int is an ordinal into TLH5VersionError. Network errors get a retry, while
          // any other error makes a tap finish with RESULT_ERR_CODE_LOAD_VIEW_FAILED.
          switch (TLH5VersionError.values()[bundle.getInt("error")]) {
            case ERR_NETWORK_UNAVAILABLE: {
              clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  currentUrl = "";
                  sdkManager.checkForH5Update(false);
                }
              };
              break;
            }

            default: {
              clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  final Intent intent = new Intent();
                  intent.putExtra(RESULT_KEY_ERR_MSG, "Check or update HTML failed");
                  TLBandWebActivity.this.setResult(RESULT_ERR_CODE_LOAD_VIEW_FAILED, intent);
                  TLBandWebActivity.this.finish();
                }
              };
              break;
            }
          }

          showErrorView(clickListener);
        }
        break;
      }

      case EVENT_TRANSACTION_NEED_PERMISSION:{
        // Requests are made only while the app is in the foreground; in the background the event
        // is dropped. The request code is passed through so onRequestPermissionsResult can match
        // the PERMISSION_REQUEST_CODE_ constants.
        if (!NormalUtil.isBackground(getApplicationContext())){
          final Bundle bundle = envelope.getExtras();
          final String[] permissions = bundle.getStringArray("permissions");
          final int code = bundle.getInt("requestCode");
          if (permissions != null) {
            LogTool.LogE_DEBUG(logTag, "ancs--->requestCode=" + code);
            final StringBuffer buffer = new StringBuffer();
            for (String permission : permissions) {
              buffer.append(permission + " | ");
            }
            LogTool.LogE_DEBUG(logTag, "ancs--->EVENT_NOTIFICATION_NEED_PERMISSION-->" + buffer.toString());
            PermissionUtil.requestPermissions(this, permissions, code);
          }
        }
        break;
      }

      case EVENT_TRANSACTION_NEED_NOTIFICATION_PERMISSION: {
        if (!NormalUtil.isBackground(getApplicationContext())){
          // The outcome is handled in onActivityResult under REQUEST_CODE_NOTIFICATION_SETTINGS.
          TLAncsManager.openNotificationSettingsForResult(this, REQUEST_CODE_NOTIFICATION_SETTINGS);
        }
        break;
      }

      case EVENT_TRANSACTION_SHOW_TOAST: {
        final Bundle bundle = envelope.getExtras();
        // 1 为长时间显示, 0 为短时间显示
        final int toastLength = bundle.getInt("duration", 2000) > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        ToastUtil.show(TLBandWebActivity.this, bundle.getString("title"), toastLength);
        break;
      }

      case EVENT_TRANSACTION_SHOW_ALERT_DIALOG: {
        // The waiting dialog is closed first so it does not cover the alert.
        dismissWaitingDialog();
        final Bundle bundle = envelope.getExtras();

        final String title = bundle.getString("title", "");
        final String content = bundle.getString("content", "");
        final boolean showCancel = bundle.getBoolean("showCancel", false);
        final String cancel = bundle.getString("cancelText", "");
        final String confirm = bundle.getString("confirmText", "");
        // callbackIndex names the JavaScript callback: confirm reports (index, 1, 0) to
        // modalCallback and cancel reports (index, 0, 1).
        final int callbackIndex = bundle.getInt("callbackIndex", 0);

        // A fresh builder is used so that a title or message from an earlier alert does not carry
        // over.
        alertBuilder = new AlertDialog.Builder(this);

        if (!TextUtils.isEmpty(title)) {
          alertBuilder = alertBuilder.setTitle(title);
        }

        if (!TextUtils.isEmpty(content)) {
          alertBuilder = alertBuilder.setMessage(content);
        }

        alertBuilder = alertBuilder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            TLSdkJavaScriptInterface.getInstance().modalCallback(callbackIndex, 1, 0);
          }
        });

        if (showCancel) {
          alertBuilder = alertBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              TLSdkJavaScriptInterface.getInstance().modalCallback(callbackIndex, 0, 1);
            }
          });
        }

        final AlertDialog alertDialog = alertBuilder.create();
        // The alert can close only through its buttons, each of which reports to modalCallback.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        break;
      }

      case EVENT_TRANSACTION_EXIT_MODULE: {
        // Leaving the module reports RESULT_OK, the same as pressing back.
        setResult(Activity.RESULT_OK);
        finish();
        break;
      }

      case EVENT_TRANSACTION_SHOW_WAITTING: {
        final Bundle bundle = envelope.getExtras();
        // A null bundle shows no dialog.
        if (bundle != null) {
          showWaitingDialog(bundle.getString("title", "")
            , bundle.getString("message", "")
            , bundle.getBoolean("isCancelable", false)
            , bundle.getBoolean("isOutsideCancelable", false));
        }
        break;
      }

      case EVENT_TRANSACTION_DISMISS_WAITTING: {
        dismissWaitingDialog();
        break;
      }

      default:
        break;
    }
  }

  /**
   * The dialog is created once and reused. Calling this while it is showing updates its message
   * and cancel flags in place, and a null message becomes "".
   */
  private void showWaitingDialog(String title, String message, boolean isCancelable, boolean isOutsideCancelable) {
    if (waitingDialog == null) {
      waitingDialog = new LoadingDialog(this);
    }
    if (message == null) {
      message = "";
    }
    waitingDialog.setMessage(message);
    waitingDialog.setCancelable(isCancelable);
    waitingDialog.setCanceledOnTouchOutside(isOutsideCancelable);
    if (!waitingDialog.isShowing()) {
      waitingDialog.show();
    }
  }

  private void dismissWaitingDialog() {
    if (waitingDialog != null && waitingDialog.isShowing()) {
      waitingDialog.dismiss();
    }
  }

  /**
   * Tracks page loads and, after each finished load, calls the page's global onLoadTLSDK function.
   * The interfaces registered before loadUrl are in place by then.
   */
  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      LogTool.LogE_DEBUG(logTag, "onPageStarted--->[url]:" + url);
      pageFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      LogTool.LogE_DEBUG(logTag, "onPageFinished--->[url]:" + url);
      pageFinished = true;
      view.evaluateJavascript("javascript: onLoadTLSDK();", null);
    }
  };

  /**
   * Logs titles, JavaScript dialogs, console output and progress, and leaves default handling to
   * the superclass.
   */
  private WebChromeClient webChromeClient = new WebChromeClient() {
    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      LogTool.LogI(logTag, "onReceivedTitle--->" + title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      LogTool.LogI(logTag, "onJsPrompt--->[url]:" + url + " [msg]:" + message + " [defVal]:" + defaultValue);
      return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      LogTool.LogI(logTag, "onJsConfirm--->[url]:" + url + " [msg]:" + message);
      return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      LogTool.LogI(logTag, "onJsAlert--->[url]:" + url + " [msg]:" + message);
      return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      LogTool.LogI(logTag, "onConsoleMessage--->[at]:" + consoleMessage.sourceId() + "-" + consoleMessage.lineNumber() + " [msg]:" + consoleMessage.message());
      return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      LogTool.LogI(logTag, "onProgressChanged--->" + newProgress);
      super.onProgressChanged(view, newProgress);
    }
  };

  /**
   * Returns null for a null context, otherwise an explicit Intent for this Activity.
   */
  static Intent createIntent(Context context) {
    return context == null ? null : new Intent(context,
      TLBandWebActivity.class);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_NOTIFICATION_SETTINGS:

        // The result code is ignored. On return from the settings screen, the SMS receiver is
        // re-applied from the stored switches whenever the manager still reports a need for
        // notification permission.
        if (sdkManager.needsSmsNotificationPermission()) {
          sdkManager.setAncsSmsReceiver(sdkManager.getDataHelper().getBoolean("key_sdk_ancs_msg_switch", false), sdkManager.getDataHelper().getBoolean("key_sdk_ancs_sms_switch", false));
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Leaving with back counts as a normal exit for the caller.
    setResult(Activity.RESULT_OK);
    super.onBackPressed();
  }
}
