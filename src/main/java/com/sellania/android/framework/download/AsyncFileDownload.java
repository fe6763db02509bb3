/*
 * Runs FileDownload.downloadFile off the main thread through an AsyncTask. The constructor creates
 * one FileDownload, and every download task and every setter uses that shared instance, so
 * listener and mode settings apply to each download started through it. The ReturnInfo a task
 * returns is not used by onPostExecute.
 */
package com.sellania.android.framework.download;

import android.content.Context;
import android.os.AsyncTask;

import com.sellania.android.framework.remote.ReturnInfo;

import java.util.concurrent.RejectedExecutionException;

public class AsyncFileDownload {

    static final boolean DEBUG = false;

    private FileDownload mFileDownload = null;

    public AsyncFileDownload(Context context) {
        mFileDownload = new FileDownload(context);
    }
    
    public void downloadFile(String srcFile, String destFile, String md5) {
    	// A new task is needed for each call because an AsyncTask instance can execute only once.
    	DownloadTask downloadTask = new DownloadTask();
    	try {
    		// execute throws RejectedExecutionException when the executor cannot accept the task;
    		// it is swallowed, so that download simply never starts.
    		downloadTask.execute(srcFile, destFile, md5);
    	}
    	catch ( RejectedExecutionException e ) {
    	}
    }

    public void abort() {
        // mFileDownload is set in the constructor; these null checks make each delegate a no-op,
        // or make it return false, if the field is null.
        if (mFileDownload != null) {
            mFileDownload.abort();
        }
    }

    public void setListener(BaseFileDownload.OnDownloadListener listener) {
        if (mFileDownload != null) {
            mFileDownload.setListener(listener);
        }
    }

    public boolean isAppendMode() {
        return mFileDownload != null ? mFileDownload.isAppendMode() : false;
    }

    public void setAppendMode(boolean append) {
        if (mFileDownload != null) {
            mFileDownload.setAppendMode(append);
        }
    }

    public boolean isCacheMode() {
        return mFileDownload != null ? mFileDownload.isCacheMode() : false;
    }

    public void setCacheMode(boolean cache) {
        if (mFileDownload != null) {
            mFileDownload.setCacheMode(cache);
        }
    }

    public boolean isCheckMd5() {
        return mFileDownload != null ? mFileDownload.isCheckMd5() : false;
    }

    public void setCheckMd5(boolean check) {
        if (mFileDownload != null) {
            mFileDownload.setCheckMd5(check);
        }
    }
    
	// 后台线程执行下载
	private class DownloadTask extends AsyncTask<Object, Void, ReturnInfo> {	
    	@Override
    	protected ReturnInfo doInBackground(Object... params) {
    		// The parameters are positional, matching the execute order in downloadFile: 0 is the
    		// source, 1 the destination and 2 the md5; changing that order would break the casts
    		// or swap the values.
    		String srcFile = (String)params[0];
    		String destFile = (String)params[1];
    		String md5 = (String)params[2];
    		// Runs on the background thread, so the download call may block here without stalling
    		// the UI.
    		return mFileDownload.downloadFile(srcFile, destFile, md5);
    	}
    	
    	@Override
    	protected void onPostExecute(ReturnInfo returnInfo) {

    	}
	}
}
