/*
 * Base activity that wires a loading dialog, a finish-broadcast receiver, status bar styling and a
 * key-based view visibility switcher into each screen. onCreate picks the loading dialog and runs
 * the subclass hooks in a fixed order: onNewIntent2, onCreate2, onResume2, initContentView,
 * setUpViews and onDestroy2. It then registers the finish receiver and applies immersive flags.
 * Visibility switches made through the VisibilityManager call back into onVisibilityChanged, which
 * shows or hides the loading dialog. onResume lets the application open its gesture screen and
 * consumes any pending push jump stored on AipApplication.
 */
package com.evvinia.tonglianqianbao.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dratania.ofa.application.BaseApplication;
import com.dratania.ofa.application.CrashDialogProvider;
import com.dratania.ofa.ui.LoadingDialog;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.visibility.ActivityLifecycle;
import com.dratania.ofa.visibility.ContentInflater;
import com.dratania.ofa.visibility.ViewSwitcher2;
import com.dratania.ofa.visibility.VisibilityManager;

/**
 * 支持状态栏标题栏控制, 加载框显示和隐藏, 与框架Visibility控制的Activity基类
 */

public abstract class BaseActivity extends FragmentActivity
        implements ActivityLifecycle, VisibilityManager.VisibilityListener, ViewSwitcher2 {
    /**
     * activity, context and application are set at the start of onCreate and stay null before it.
     */
    protected Activity activity;
    protected Context context;
    protected Application application;
    public static final String TAG = BaseActivity.class.getSimpleName();
    //退出指定Activity
    private static final String ACTION_FINISH_ACTIVITY = "finish_activity";
    public static final int REQUEST_TYPE_LOADING = 1;
    public static final int REQUEST_TYPE_DEFAULT = 3;

    /**
     * Holds the key-to-views mappings. onCreate makes this activity its listener, so switches
     * reach onVisibilityChanged.
     */
    private VisibilityManager viewHelper = new VisibilityManager();
    /**
     * Picked in onCreate. When the application is a CrashDialogProvider, each showLoadingDialog
     * call replaces it with a new dialog.
     */
    private Dialog loadingDialog;
    /**
     * When false, onResume skips the application's showCrashDialog call, so this screen never
     * opens the gesture screen.
     */
    protected boolean showTitlebar = true;

    /**
     * Extra action the finish receiver also accepts; null or empty means only the shared finish
     * action is used.
     */
    private String finishAction = "";
    /**
     * Cached by getTitlebarView after the first successful lookup.
     */
    private View titlebarView;
    protected int statusBarColorRes = 0;
    /**
     * When false, onResume leaves a pending push jump in place instead of consuming it.
     */
    public boolean autoLoginCheck = true;

    /**是否需要沉浸式状态栏*/
    public boolean immersiveStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // The listener is set before the lifecycle hooks run, so switches made in setUpViews
        // already drive the loading dialog.
        viewHelper.setListener(this);

        application = getApplication();
        // The loading dialog comes from the application's own dialog when one is set. Otherwise it
        // comes from a CrashDialogProvider, and if neither exists it falls back to
        // LoadingDialog.
        if (this.application instanceof BaseApplication
                && ((BaseApplication) this.application).dialog != null) {
            loadingDialog = ((BaseApplication) this.application).dialog;
        }else if(this.application instanceof CrashDialogProvider){
            loadingDialog = ((CrashDialogProvider)this.application).createCrashDialog(this);
        } else {
            loadingDialog = createLoadingDialog();
        }

        // All the ActivityLifecycle hooks run once, in order, inside onCreate. They run before the receiver is
        // registered and before the status bar flags are applied. A subclass can therefore still
        // change finishAction or immersiveStatusBar in onNewIntent2 or onCreate2 and have it take
        // effect.
        initLifecycle(savedInstanceState);
        // Registered once per instance; onDestroy unregisters this same receiver object.
        registerReceiver(finishReceiver, createFinishFilter());

        // 4.4以上版本
        if (immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 5.0以上版本
        if (immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        dismissLoadingDialog();
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Finishes this activity on any broadcast matching createFinishFilter; exceptions from finish
     * are printed, not rethrown.
     */
    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
                Log.i("BaseActivity", "receive finish activity, action is " + intent.getAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Matches the shared finish action, plus finishAction when it is non-null and non-empty.
     * finishAction is read only here, at registration, so a later setFinishAction has no effect on
     * this instance.
     */
    private IntentFilter createFinishFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(getPackageName());
        filter.addAction(ACTION_FINISH_ACTIVITY);
        if (finishAction != null && !"".equals(finishAction))
            { filter.addAction(finishAction);
        }
        filter.setPriority(1000);
        return filter;
    }

    /**
     * onResume2 and onDestroy2 run here, during onCreate, not at the matching system callbacks.
     */
    private void initLifecycle(Bundle savedInstanceState) {
        // 初始化生命周期方法
        Intent intent = getIntent();
        // savedInstanceState is null on a fresh start and non-null when the activity is recreated.
        onNewIntent2(savedInstanceState, intent);
        onCreate2();
        onResume2();
        initContentView();
        setUpViews();
        onDestroy2();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * only be called once before onCreate2()
     *
     */
    @Override
    public void onNewIntent2(Bundle savedInstanceState, Intent intent) {
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public void onResume2() {
    }

    /** Screens set their layout here (runs after onCreate2/onResume2, before setUpViews). */
    @Override
    public void initContentView() {

    }

    /** Screens find their views and start their work here. */
    @Override
    public void setUpViews() {

    }

    @Override
    public void onDestroy2() {
    }

    public Context getContext() {
        return this;
    }

    public BaseActivity self() {
        return this;
    }

    /**
     * Returns this, so several add calls can be chained in one expression.
     */
    @Override
    public ViewSwitcher2 addVisible(int visibleKey, View... views) {
        viewHelper.addVisible(visibleKey, views);
        return this;
    }

    @Override
    public ViewSwitcher2 addInvisible(int inVisibleKey, View... views) {
        viewHelper.addInvisible(inVisibleKey, views);
        return this;
    }

    @Override
    public ViewSwitcher2 addGone(int goneKey, View... views) {
        viewHelper.addGone(goneKey, views);
        return this;
    }

    /**
     * Delegates to viewHelper, whose listener is this activity.
     */
    @Override
    public void switchToKey(int visibleKey) {
        viewHelper.switchToKey(visibleKey);
    }

    @Override
    public void switchTo(int visibleKey, Object data) {
        viewHelper.switchTo(visibleKey, data);
    }

    @Override
    public int getCurrentKey() {
        return viewHelper.getCurrentKey();
    }

    @Override
    public void onVisibilityChanged(int oldKey, int newKey, Object data) {
        // KEY_FIFTH (Integer.MIN_VALUE + 1) shows the dialog. Every other key dismisses it.
        if (newKey == KEY_FIFTH) {// 加载请求
            // oldKey and data are not used in choosing between show and dismiss.
            showLoadingDialog();
        } else {// 默认请求或其他
            dismissLoadingDialog();
        }
    }

    public void showShortToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    public void showShortToast(int res) {
        showShortToast(getString(res));
    }

    public void showLongToast(String content) {
        showToast(content, Toast.LENGTH_LONG);
    }

    public void showLongToast(int res) {
        showLongToast(getString(res));
    }

    /**
     * The plain showToast overloads default to the short duration.
     */
    public void showToast(String content) {
        showShortToast(content);
    }

    public void showToast(int res) {
        showShortToast(res);
    }

    /**
     * duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void showToast(String content, int duration) {
        Toast.makeText(this, content, duration).show();
    }

    public void showToast(int res, int duration) {
        Toast.makeText(this, getString(res), duration).show();
    }

    /**
     * 获取全局的Application对象
     *
     * @return
     */
    public BaseApplication getBocopApplication() {
        // Turns a failed cast into IllegalStateException when the application is not a
        // BaseApplication.
        try {
            return (BaseApplication) this.getApplication();
        } catch (ClassCastException e) {
            throw new IllegalStateException("Please use BocopApplication !!");
        }
    }

    /**
     * 显示加载带
     */
    public void showLoadingDialog() {
        // Returns early while a dialog is showing. Otherwise, with a CrashDialogProvider
        // application, a fresh dialog replaces the field, so getLoadingDialog returns the latest
        // one.
        if (loadingDialog != null && loadingDialog.isShowing())
            { return;
        }

        if(this.application instanceof CrashDialogProvider){
            loadingDialog = ((CrashDialogProvider)this.application).createCrashDialog(this);
        }

        loadingDialog.show();
        // Attributes are read after show(). dimAmount 0 together with FLAG_DIM_BEHIND gives a dim
        // layer with zero opacity, so the content behind stays fully visible.
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.dimAmount = (float) 0.0;
        loadingDialog.getWindow().setAttributes(params);
        loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * dismiss加载框
     */
    public void dismissLoadingDialog() {
        // Null-safe, so onDestroy can call it whichever dialog source onCreate used.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 获取加载框
     */
    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    public final WindowManager getWindowManager() {
        // Final, and reads the service from this context on each call instead of returning a
        // cached instance.
        return (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    }

    public final InputMethodManager getInputMethodManager() {
        return (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    }

    public final ActivityManager getActivityManager() {
        return (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput(IBinder token) {
        this.getInputMethodManager().hideSoftInputFromWindow(token, 0);
    }

    /**
     * 获取titlebarview
     */
    public TitlebarView getTitlebarView() {
        // Looks up ContentInflater.TITLEBAR_ID and caches the view. A null result is not cached,
        // so a call made before the title bar exists will retry next time.
        if (titlebarView == null) {
            titlebarView = findViewById(ContentInflater.TITLEBAR_ID);
        }
        return (TitlebarView) titlebarView;
    }

    public TitlebarView getTitleBar() {
        return getTitlebarView();
    }

    public void setContentLayout(int layoutId, int type) {
        setContentViewWithTitlebar(layoutId, type);
    }

    public void setContentView2(View contentView, int type) {
        ContentInflater inflater = new ContentInflater(this);
        // 最低位表示需要标题栏
        View titleBarView = (type & 1) != 0 ? createTitlebarView()
                : null;
        contentView = inflater.inflate(contentView, titleBarView, type);
        this.setContentView(contentView);
    }

    public void setContentViewWithTitlebar(int layoutId, int type) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's layout params are ignored until ContentInflater
        // places the view.
        View contentView = inflater.inflate(layoutId, null, false);
        this.setContentView2(contentView, type);
    }

    /**
     * Override point for a different title bar view; setContentView2 calls it only when bit 0 of
     * type is set.
     */
    protected View createTitlebarView() {
        return new TitlebarView(this);
    }

    /**
     * Fallback used only when the application neither holds a BaseApplication dialog nor is a
     * CrashDialogProvider.
     */
    protected Dialog createLoadingDialog() {
        return new LoadingDialog(this);
    }

    /**
     * 在UI线程中启动activity
     */
    public void startActivity2(final Class<?> cls) {
        startActivity3(cls, false);
    }

    /**
     * Posts the start to the UI thread, so it can be called from background callbacks. When finish
     * is true, this activity finishes right after starting the new one.
     */
    protected void startActivity3(final Class<?> cls, final boolean finish) {
        final BaseActivity baseActivity = this;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(baseActivity, cls);
                startActivity(intent);
                if (finish) {
                    finish();
                }
            }
        });
    }

    /**
     * Overloads that take a class; startActivity(Intent) itself is unchanged.
     */
    public void startActivity(Class<?> cls, boolean finish) {
        startActivity3(cls, finish);
    }

    public void startActivity(Class<?> cls, Bundle bundle, boolean finish) {
        startActivity4(cls, bundle, finish);
    }

    public void openActivity(Class<?> cls) {
        startActivity4(cls, null, false);
    }

    public void openActivity(Class<?> cls, boolean finish) {
        startActivity4(cls, null, finish);
    }

    public void openActivity(Class<?> cls, Bundle bundle, boolean finish) {
        startActivity4(cls, bundle, finish);
    }

    /**
     * Same as startActivity3, but when a bundle is given its extras are copied into the intent.
     */
    protected void startActivity4(final Class<?> cls, final Bundle bundle, final boolean finish) {
        final BaseActivity baseActivity = this;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(baseActivity, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                if (finish) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        com.umeng.analytics.MobclickAgent.onResume(this);

        // dismissCrashDialog runs first on every resume, and it does nothing in AipApplication.
        // showCrashDialog then runs only when showTitlebar is true.
        if (this.application instanceof CrashDialogProvider) {
            ((CrashDialogProvider)this.application).dismissCrashDialog();
            if (this.showTitlebar) {
                ((CrashDialogProvider)this.application).showCrashDialog(this);
            }
        }

        if (this.application instanceof AipApplication) {
            AipApplication aipApplication = (AipApplication) this.application;
            // A pending push jump is used once and then cleared, so the next resume does not
            // repeat it. When autoLoginCheck is false it stays pending for a later activity.
            if (!ObjectUtils.isEmpty(aipApplication.jumpCode) && autoLoginCheck) {
                new FunctionJumper(this).queryFunctionMapping(aipApplication.jumpCode,
                        aipApplication.jumpSubCode);
                aipApplication.jumpCode = "";
                aipApplication.jumpSubCode = "";
            }
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the analytics onResume call so the SDK can measure how long the page was
        // shown.
        super.onPause();
        //友盟统计
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    public String getFinishAction() {
        return finishAction;
    }

    /**
     * Takes effect only when called before onCreate builds the filter, that is, from onNewIntent2
     * or onCreate2.
     */
    public void setFinishAction(String finishAction) {
        this.finishAction = finishAction;
    }

    /**
     * Only acts on Lollipop and above. A colorRes of 0 or less uses the fixed color #3d96ff, and
     * any other value is read as a color resource id. Errors such as a missing resource are
     * printed, not thrown.
     */
    public void setStatusBarColor2(int colorRes) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                // The status bar color set next only takes effect while the window draws the
                // system bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (colorRes <= 0) {
                    window.setStatusBarColor(Color.parseColor("#3d96ff"));
                } else {
                    //设置状态栏颜色
                    window.setStatusBarColor(ContextCompat.getColor(this,colorRes));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置透明状态栏
     * 5.0 以上
     */
    public void setTransparentStatusBar() {
        // Clears the translucent flags that onCreate adds for immersiveStatusBar, lays content out
        // behind the status and navigation bars, and makes both bars transparent. It does nothing
        // below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        }
    }

    /**
     * 使用默认配置
     * @return
     */
    @Override
    public Resources getResources() {
        // Resets the configuration on every call, setting font scale to 1 and other fields to
        // defaults, so user display settings do not change text sizes. The shared Resources object
        // itself is updated and returned.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

}
