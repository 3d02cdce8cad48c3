/*
 * Configures process-wide services when the process starts and holds session and push state that
 * activities read and write. Setup covers server settings, context utilities, image loading, crash
 * handling, title bar style, social sharing and a finance SDK. The uncaught-exception handler it
 * installs builds a crash record, dispatches it through ClogManager and logs it. It then either
 * broadcasts the finish action and chains to the earlier handler, or hands the crash to the single
 * registered listener. As a CrashDialogProvider it supplies the loading dialog BaseActivity uses,
 * and on each activity resume it may open the gesture-password screen.
 */
package com.evvinia.tonglianqianbao.activity.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.gesturelock.InputGesturePwdActivity;
import com.evvinia.tonglianqianbao.adapter.bean.AppUpdateInfo;
import com.evvinia.tonglianqianbao.adapter.bean.LabeledValue;
import com.evvinia.tonglianqianbao.common.LoadingDialog;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.UserInfo2;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.baidu.location.BDLocation;
import com.dratania.ofa.application.CrashDialogProvider;
import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.ClogManager;
import com.dratania.ofa.clog.core.ClogManagerHolder;
import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.crash.CrachInfoBuilder;
import com.dratania.ofa.clog.core.impl.BroadcastCrachSender;
import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dratania.ofa.ui.TitlebarView;
import com.dratania.ofa.utils.AppContextUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.minofen.finance.core.FinanceSdk;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * application全局变量
 */
public class AipApplication extends MultiDexApplication implements CrashDialogProvider {

    private static final String TAG = AipApplication.class.getSimpleName();

    /**
     * Handler that was the default before initCrashHandler replaced it, kept so the no-listener
     * crash path can pass the crash on to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Read when a crash happens, not when the handler is installed, so a listener registered after
     * initCrashHandler still takes effect.
     */
    private OnCrashedListener crashListener;

    public interface OnCrashedListener {

        /**
         * 捕捉到异常
         *
         * @param t         发生异常的线程
         * @param e         捕捉到的未捕获异常
         * @param crashInfo 异常信息封装
         * @param manager ClogManager
         */
        boolean onCrashed(Thread t, Throwable e, CrachInfo crashInfo, ClogManager manager);
    }

    public BDLocation location = null;

    public LabeledValue userInfo = null;

    public String deviceId;

    public String userId;
    public String userName;
    public String token;
    public String sessionId;

    /**
     * Created with the application, so showCrashDialog and isGesturePwdSet can read its sessionId
     * and phoneNumber without a null check on the holder itself.
     */
    public UserInfo2 constants = new UserInfo2();

    public AppUpdateInfo loginInfo = null;

    /** Function code and sub code of an opened push; BaseActivity.onResume jumps to them once. */
    public String jumpCode = "";
    public String jumpSubCode = "";
    public String pushCode;
    public String pushUrl;
    /**
     * Static, so it is shared across the process without needing an application instance.
     */
    public static boolean sessionExpired;

    public boolean autoLoginEnabled = false;

    public AipApplication() {
        // Share platforms are registered in the constructor, so they are set before onCreate calls
        // UMShareAPI.get.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in setup; the same IS_TEST flag also selects the finance SDK mode further
        // down.
        ServerConfig.configure(AppConstants.Environment2.IS_TEST, AppConstants.Environment2.URL_VERSION, false);
        ServerConfig.debug = false;

        AppContextUtils.init(this);

        initImageLoader();
        initCrashHandler();
        initTitleBar();

        //初始化
        Config.DEBUG = false;
        UMShareAPI.get(this);

        boolean sdkDebug=false;
        // Maps the test flag to the SDK's environment mode: test builds pass 1, all others pass 0.
        int mEnvironmentMode = AppConstants.Environment2.IS_TEST?1:0;
        FinanceSdk.init(this,sdkDebug,mEnvironmentMode);
    }

    /**
     * ImageLoader is a process singleton, so this has to run before any screen loads an image. The
     * memory cache is 5 * 1000 * 1000 = 5,000,000 bytes. The disk cache is 50 * 1024 * 1024 =
     * 52,428,800 bytes and 100 files. Downloads use a 5000 ms connect timeout and a 30000 ms read
     * timeout. Only one size of each image is kept in memory.
     */
    protected void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "evvinia/imageCache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(3)
                .memoryCacheSize(5 * 1000 * 1000)
                .memoryCache(new LruMemoryCache(5 * 1000 * 1000))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(100)
                .diskCache(createDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 30000)).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Prefers an LRU disk cache bounded to 52,428,800 bytes and 100 files. If opening it throws
     * IOException, it falls back to an unbounded cache in the same directory, so image loading
     * still works, only without a size limit.
     */
    private DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            e.printStackTrace();
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    protected void initCrashHandler() {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        {// 初始化崩溃处理日志
            // One ClogManager from the holder is captured by the handler below, and every
            // dispatched crash goes to the broadcast sender added here.
            final ClogManager manager = ClogManagerHolder.getInstance(this);
            manager.addSender(new BroadcastCrachSender(this));
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    // 初始化崩溃信息
                    CrachInfo crach = CrachInfoBuilder.buildInfo(
                            AipApplication.this, thread, throwable);
                    // A dispatch failure is only printed, so the logging and exit steps below
                    // still run for the same crash.
                    try {
                        manager.dispatch(crach);
                    } catch (ClogDispatchException e1) {
                        e1.printStackTrace();
                    }
                    Logger.e(TAG, crach.getMessage());
                    Logger.e(TAG, crach.getStack());

                    // Without a listener, exitApp broadcasts the finish action first and then the
                    // previous handler runs. With a listener, the previous handler is never
                    // called. The listener's return value is ignored, and its exceptions are
                    // swallowed so this handler never throws.
                    if (crashListener == null) {
                        exitApp();
                        defaultExceptionHandler.uncaughtException(thread, throwable);
                    } else {
                        try {
                            crashListener.onCrashed(thread, throwable, crach, manager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Allows at most one registration. A second call throws IllegalStateException, and a null
     * argument throws IllegalArgumentException.
     */
    protected void setOnCrashedListener(OnCrashedListener crashListener) {
        if (this.crashListener != null) {
            throw new IllegalStateException("OnCrashedListener already exists");
        }
        if (crashListener == null) {
            throw new IllegalArgumentException("listener con not be null");
        }
        this.crashListener = crashListener;
    }

    /**
     * Installs the static TitlebarView config: the layout, the background, left button, right
     * button and title view ids, and a height of 50 scaled through CommonUtils.scaleDimension.
     */
    public void initTitleBar() {
        TitlebarView.TitlebarConfig config = new TitlebarView.TitlebarConfig();
        config.setLayoutRes(R.layout.activity_title_bar);
        config.setBgRes(R.id.ll_titlebar);
        config.setLeftBtnRes(R.id.btn_left);
        config.setRightBtnRes(R.id.btn_right);
        config.setTitleRes(R.id.tv_name);
        config.setHeightRes(CommonUtils.scaleDimension(this, 50.0F));
        TitlebarView.setConfig(config);
    }

    /**
     * Tells the analytics SDK the process is ending, then broadcasts the finish action that each
     * BaseActivity's receiver listens for.
     */
    public void exitApp() {
        com.umeng.analytics.MobclickAgent.onKillProcess(this);
        //退出时结束所有的Activity
        sendFinishActivityBroadcast();
    }

    /** Finishes the screens kept in ActivityManage's named map, before a jump to a home tab. */
    public void closeOtherActivities() {
        com.evvinia.tonglianqianbao.common.ActivityManage.finishAllNamed();
    }

    /**
     * The intent has no category, and an intent without categories passes the category test of
     * BaseActivity's filter, which lists the package as a category.
     */
    public final void sendFinishActivityBroadcast() {
        Intent intent = new Intent();
        intent.setAction("finish_activity");
        sendBroadcast(intent);
        Logger.debug(TAG, "finish\u2014all-activity");
    }

    @Override
    public Dialog createCrashDialog(Context context) {
        return new LoadingDialog(context, R.style.custom_progress_dialog);
    }

    /**
     * 手势登录
     *
     * @param context
     */
    @Override
    public void showCrashDialog(Context context) {
        // Acts only when a session id is present. With gesturePwdEnabled false it only logs. With
        // it true, it opens InputGesturePwdActivity only when isGesturePwdSet and
        // isAppInForeground are both true.
        if(!ObjectUtils.isEmpty(constants.sessionId)){
            if(!gesturePwdEnabled){
                Logger.info(TAG, "显示手势密码");
            }else{
                if (isGesturePwdSet() && isAppInForeground()) {
                    Intent intent = new Intent(context, InputGesturePwdActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Static and shared across the process; it starts false, and only showCrashDialog reads it.
     */
    public static boolean gesturePwdEnabled = false;

    @Override
    public void dismissCrashDialog() {
    }

    /**
     * Looks up the record under "gesturePwd" plus the cached username; for example, username "u1"
     * gives key "gesturePwdu1". It returns false when the record is missing, lacks the phone
     * number, or fails to parse or read, because the swallowed exception leaves ret false. It also
     * returns false when, with a session, the record names another phone or has enable false. It
     * returns true for a parseable record when no session id is set.
     */
    public boolean isGesturePwdSet() {
        boolean ret = false;
        String key = "gesturePwd" + CacheUtils.getString("username", "");
        String gesturePwdJson = CommonUtils.getPrefString(getApplicationContext(), key);
        if (ObjectUtils.isEmpty(gesturePwdJson)) {
            ret = false;
        } else {
            // constants.phoneNumber must be non-null here, because contains runs outside the try.
            if (!gesturePwdJson.contains(constants.phoneNumber)) {
                ret = false;
            } else {
                try {
                    JsonObject gesturePwdInfo = new JsonObject(gesturePwdJson);
                    if (!ObjectUtils.isEmpty(constants.sessionId)) {
                        if(!constants.phoneNumber.equals(gesturePwdInfo.getString("phone"))){//手机号发生错位
                            ret = false;
                        }else if (!gesturePwdInfo.getBoolean("enable")){//未开启手势登录
                            ret = false;
                        }else {
                            ret = true;
                        }
                    } else {
                        ret = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single top task. Since Android 5.0 this call is limited to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // True only when the top task's top activity belongs to this package.
            if (getPackageName().equals(topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
