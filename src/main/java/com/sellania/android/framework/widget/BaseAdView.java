/*
 * A plain view that holds a host context, a configuration path and an optional listener, and runs
 * a creation step on demand. create() notifies the listener before any work, then runs
 * downloadFile, which builds a JSON object holding a user name.
 */
package com.sellania.android.framework.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

public class BaseAdView extends View {
    private static final String TAG = "BaseAdView";
    private Context mHostContext = null;
    /**
     * Defaults to an empty string, not null, until setConfigPath is called.
     */
    private String mConfigPath = "";
    private OnAdViewListener mAdViewListener = null;

    public BaseAdView(Context context) {
        super(context);
        setHostContext(context);
    }

    public void create() {
        // The listener is optional; without one the pre-create notification is skipped and
        // creation goes on.
        if (mAdViewListener != null) {
            mAdViewListener.onPreCreate(getHostContext());
        }

        downloadFile();
    }

    /**
     * 获取配置文件路径
     */
    public String getConfigPath() {
        return mConfigPath;
    }

    /**
     * 设置配置文件路径
     */
    public void setConfigPath(String aConfigPath) {
        mConfigPath = aConfigPath;
    }

    /**
     * 获取宿主的上下文
     */
    public Context getHostContext() {
        return mHostContext;
    }

    /**
     * 设置宿主的上下文
     */
    public void setHostContext(Context aHostContext) {
        mHostContext = aHostContext;
    }

    public OnAdViewListener getAdViewListener() {
        return mAdViewListener;
    }

    public void setAdViewListener(OnAdViewListener aAdViewListener) {
        mAdViewListener = aAdViewListener;
    }

    private void downloadFile() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("userName", "demo_user");
        } catch (Exception e) {
            // Exceptions are caught and logged under TAG, so create() does not throw from this
            // step.
            Log.e(TAG, "登录失败！", e);
        }
    }

    public interface OnAdViewListener {

        /**
         * 在广告加载前调用
         */
        void onPreCreate(Context context);

        /**
         * 在广告加载后调用
         */
        void onAfterCreate(Context context);

    }
}
