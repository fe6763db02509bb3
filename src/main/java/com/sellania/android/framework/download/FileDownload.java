/*
 * Wraps the base download with an optional cache lookup and up to three attempts. In cache mode
 * the target becomes a hashed name under the application's download path, and an existing file
 * there, MD5-matched when checking is on, is returned at once. Otherwise it runs the base download
 * in retry mode so the base never notifies, and it reports onDownloaded once after the last
 * attempt.
 */
package com.sellania.android.framework.download;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.sellania.android.framework.BaseApplication;
import com.sellania.android.framework.SysConstant;
import com.sellania.android.framework.remote.ReturnInfo;
import com.sellania.android.framework.util.FileUtils;
import com.sellania.android.framework.util.Md5Utils;

import java.io.File;

/**
 * 此类为直接供用户调用的类，用户要下载文件时使用此类的downloadFile()。目的是为了要外面控制何时下载
 *
 */
public class FileDownload extends BaseFileDownload{
	static final boolean DEBUG = false;
	private static final int RETRY_TIMES = 3;

	public FileDownload(final Context context) {
		super(context);
	}

	@Override
	public ReturnInfo downloadFile(final String url, final String destFile, final String md5) {
		ReturnInfo resultInfo = new ReturnInfo();
		String tmpDestFile = destFile;
		// Retry mode stays on for this instance after this call.
		super.setRetryMode(true);
		if (isCacheMode()) {
			tmpDestFile = BaseApplication.getDownloadPath()
					+ getCacheFileName(url, destFile);
			File cacheFile = new File(tmpDestFile);
			if (cacheFile.exists()) {
				boolean exist = false;
				if (isCheckMd5()) {
					final String temp_md5 = Md5Utils.md5sum(tmpDestFile);
					if (temp_md5.equalsIgnoreCase(md5)) {
						exist = true;
					} else {
						FileUtils.deleteFile(new File(tmpDestFile));
					}
				} else {
					exist = true;
				}
				if (exist) {
					resultInfo.setCode(SysConstant.DOWNLOAD_SUCCESS);
					resultInfo.setMessage("缓存目录中存在该文件，不用下载.");
					resultInfo.setBody(tmpDestFile);
					postComplete(resultInfo);
					return resultInfo;
				}
			}
		}
		// Attempts are numbered 0 to 2; retries 1 and 2 are announced through postRetryInfo before
		// they run.
		for (int i = 0; i < RETRY_TIMES; i++) {
			if (i > 0) {
				// After the first attempt resultInfo is the base's shared ReturnInfo, so an
				// abort() between attempts shows up here.
				if (SysConstant.DOWNLOAD_USERABORT == resultInfo.getCode()) {// 重试间隙用户取消
					break;
				}
				postRetryInfo(i);
			}
			resultInfo = super.downloadFile(url, tmpDestFile, md5);
			// 成功或用户取消时不再重试
			if (SysConstant.DOWNLOAD_SUCCESS == resultInfo.getCode()
					|| SysConstant.DOWNLOAD_USERABORT == resultInfo.getCode()) {
				break;
			}
			Log.i("TAG", "重试下载");
			SystemClock.sleep(100);
			// Closing the shared client makes the next attempt build fresh connections.
			shutdown();
		}		
		postComplete(resultInfo); // 此方法必须放于super.downloadFile()返回后面，这样才可以把所有资源释放了再发送下载完成消息。
		return resultInfo;
	}
}
