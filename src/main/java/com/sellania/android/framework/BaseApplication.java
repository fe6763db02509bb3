/*
 * Android Application base that builds the app's file layout on startup. onCreate picks a root
 * directory: external storage when it is mounted, otherwise a private "portal" directory. It
 * creates Data, Download and cache folders under that root, builds fixed file paths inside them
 * and then passes the cache folder to FileUtils.recursiveRemoveDir. Paths, the activity list, the
 * network state and the SQLite helper live in static fields behind static getters, so the path
 * getters return null or "" until onCreate has run. exitApp finishes the shared activities, and
 * restartHandler schedules a relaunch when it is installed as an uncaught-exception handler.
 */
package com.sellania.android.framework;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.sellania.android.framework.db.BaseSQLiteHelper;
import com.sellania.android.framework.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 1、获取Activity 2、获取状态：全局内存数据 3、缓存管理 4、文件存储 5、数据库存储
 */
public abstract class BaseApplication extends Application {

    protected static final String TAG = "BaseApplication";
    /**
     * A single static list shared by all callers; getActivities returns this same object rather
     * than a copy, and exitApp iterates it.
     */
    protected static List<Activity> activities = new ArrayList<Activity>();
    /**
     * Starts at 0 and changes only through setNetWorkState.
     */
    protected static int mNetWorkState = 0;

    // 数据库Helper
    protected static BaseSQLiteHelper mSQLiteHelper;

    protected static String mDataPath;
    protected static String mDownloadPath;
    protected static String mCachePath;
    /**
     * These file paths stay empty strings until onCreate assigns them.
     */
    protected static String mUpgradeFile = "";
    protected static String mConfigFile = "";
    protected static String mHistoryFile = "";
    protected static String mAllChannelFile = "";
    protected static String mChannelSrcFile = "";
    protected static String mAdvertTypeFile = "";
    protected static String mMovieFile = "";
    protected static String mOthersMovieFile = "";
    protected static String mSmallMovieFile = "";

    @Override
    public void onCreate() {

        // PreloadTask's background step returns null and its post step only calls the superclass,
        // so starting it does not affect the paths set below.
        new PreloadTask().execute();

        // 文件的存储路径
        String parentPath;
        // Compares against MEDIA_MOUNTED. For example, with storage mounted, mDataPath becomes
        // "<external root>/GoLive/Data/"; otherwise it becomes "<portal dir>/Data/". The cache
        // folder is named ChannelCache in one branch and Cache in the other.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 存在SD卡
            parentPath = Environment.getExternalStorageDirectory().toString();

            // 设置Data文件夹
            mDataPath = parentPath + "/GoLive/Data/";
            // The File is built without a trailing slash, while the string path keeps one so later
            // file names can be joined by plain concatenation; the boolean returned by mkdirs is
            // ignored.
            File dataDir = new File(parentPath, "GoLive/Data");
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            // 设置Download文件夹
            mDownloadPath = parentPath + "/GoLive/Download/";
            File downloadDir = new File(parentPath, "GoLive/Download");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            // 设置Cache文件夹
            mCachePath = parentPath + "/GoLive/ChannelCache/";
            File cacheDir = new File(parentPath, "GoLive/ChannelCache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

        } else {
            // 不存在SD卡
            File mainDir = this.getDir("portal", Context.MODE_PRIVATE);
            // getDir returns the app-private "portal" directory, which is used here as the root
            // when external storage is unavailable.
            parentPath = mainDir.getPath();

            // 设置Data文件夹
            mDataPath = parentPath + "/Data/";
            File dataDir = new File(parentPath, "Data");
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            // 设置Download文件夹
            mDownloadPath = parentPath + "/Download/";
            File downloadDir = new File(parentPath, "Download");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            // 设置Cache文件夹
            mCachePath = parentPath + "/Cache/";
            File cacheDir = new File(parentPath, "Cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

        }

        // 升级文件名称及路径
        mUpgradeFile = getDownloadPath() + "upgradefile.apk";

        // 设置文件名称及路径
        mConfigFile = getDataPath() + "svr_config.xml";
        mHistoryFile = getDataPath() + "history.xml";
        // The names keep the literal sequences d% and p% exactly as written; nothing in this class
        // fills them in.
        mAllChannelFile = getCachePath() + "allchannel_d%_p%.xml";
        mChannelSrcFile = getCachePath() + "channelsrc_d%.xml";
        mAdvertTypeFile = getCachePath() + "adverttype.xml";
        mMovieFile = getCachePath() + "recmovie.xml";
        mOthersMovieFile = getCachePath() + "othersmovie.xml";
        mSmallMovieFile = getCachePath() + "smallsmovie_d%.xml";

        // 清空Cache文件
        FileUtils.recursiveRemoveDir(mCachePath);
    }

    private class PreloadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }
    }

    public void exitApp() {
        // Each finish call is wrapped on its own, so an exception from one activity does not stop
        // the rest being finished; the list itself is not cleared.
        for (Activity activity : activities) {
            try {
                activity.finish();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static int getNetWorkState() {
        return mNetWorkState;
    }

    public static void setNetWorkState(int netWorkState) {
        mNetWorkState = netWorkState;
    }

    public static BaseSQLiteHelper getSQLiteHelper() {
        return mSQLiteHelper;
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static String getDataPath() {
        return mDataPath;
    }

    public static String getDownloadPath() {
        return mDownloadPath;
    }

    public static String getConfigFile() {
        return mConfigFile;
    }

    public static String getHistoryFile() {
        return mHistoryFile;
    }

    public static String getCachePath() {
        return mCachePath;
    }

    public static String getAllChannelFile() {
        return mAllChannelFile;
    }

    public static String getChannelSrcFile() {
        return mChannelSrcFile;
    }

    public static String getAdvertTypeFile() {
        return mAdvertTypeFile;
    }

    public static String getMovieFile() {
        return mMovieFile;
    }

    public static String getOthersMovieFile() {
        return mOthersMovieFile;
    }

    public static String getSmallMovieFile() {
        return mSmallMovieFile;
    }

    public static String getUpgradeFile() {
        return mUpgradeFile;
    }

    /**
     * Reassigned on every pass through the handler below.
     */
    private PendingIntent restartIntent;
    /**
     * Arms an RTC alarm one second ahead that fires restartIntent, the app's own launch intent.
     */
    public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // 捕捉异常，重新启动我们的应用
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Wraps the package's launch intent with request code 0; FLAG_ONE_SHOT lets the
            // PendingIntent be sent only once, and FLAG_IMMUTABLE stops receivers from altering
            // it.
            restartIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // RTC uses wall-clock time and does not wake the device, so the relaunch fires 1000 ms
            // after the crash, or at the next wake-up if the device is asleep.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        }
    };
}
