/*
 * Downloads one URL into a file and reports through both a ProgressDialog and DownloadCallback
 * codes: 0 with a message on failure, and 2 with a percent string after each chunk. Before
 * writing, it checks the content length against free space. It returns false after a failure
 * callback, or true once the stream ends.
 */
package com.sellania.paysdk.install;

import android.app.ProgressDialog;

import com.sellania.paysdk.config.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

class HttpDownloader {

	private DownloadCallback mDownloadCallback;

	public HttpDownloader(DownloadCallback dlc) {
		this.mDownloadCallback = dlc;
	}

	protected boolean down_file(String urlStr, String path, String fileName,
			ProgressDialog progressDialog) throws MalformedURLException,
			IOException, SocketTimeoutException, Exception {

		URL myURL = new URL(urlStr);// 声明URL
		URLConnection conn = myURL.openConnection(); // 获得连接
		conn.connect();

		/** 得到输入流 */
		InputStream is = new BufferedInputStream(conn.getInputStream());
		long fileSize = conn.getContentLength();

		// An unknown length (-1) counts as failure, since the space check and the percent both
		// need a positive total.
		if (fileSize <= 0) {
			mDownloadCallback.callback(0,
					StringUtils.getFileSizeFail());
			return false;
		}

		if (is == null) {
			mDownloadCallback.callback(0,
					"stream error");
			return false;
		}

		/** 内存空间不足 */
		if (FileUtils.isReadWrite()
				&& (FileUtils.SDFreeSize() > 10 * 1024 * 1024)
				&& fileSize >= FileUtils.SDFreeSize()) {
			// External storage is writable with over 10 MB free but too small, e.g. a 50 MB file
			// against 20 MB free; with only 5 MB free there, internal data space decides instead.
			mDownloadCallback.callback(0,
					StringUtils.getSpaceNotEnough());
			return false;
		} else if (fileSize < FileUtils.DataFreeSize()) {
		} else {
			mDownloadCallback.callback(0,
					StringUtils.getSpaceNotEnough());
			return false;
		}

		progressDialog.setMax((int) fileSize);
		File file = new File(path, fileName);
		FileOutputStream fos = new FileOutputStream(file);

		byte[] buf = new byte[1024];
		long downLoadFileSize = 0;
		int numread = 0;

		try {
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;

				// The count is multiplied by 100 before the integer division, so 512 of 2048 bytes
				// reports 25%.
				long percent = downLoadFileSize * 100 / fileSize;
				mDownloadCallback.callback(2,
						percent + "%");
				progressDialog.setProgress((int) downLoadFileSize);
			}
			System.out.println("downLoadFileSize " + downLoadFileSize);
		} finally {
			fos.close();
			is.close();
		}

		return true;
	}
}
