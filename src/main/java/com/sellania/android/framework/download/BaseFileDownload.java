/*
 * Downloads a URL over HTTP(S) into a hashed temporary file beside the destination path and, once
 * the file is complete and optionally MD5-verified, renames it to the destination. downloadFile
 * drives the flow: it resets the per-instance ReturnInfo, requests the file, optionally resumes
 * from an existing temp file with a Range request, and streams the body through
 * inputStreamToOutputStream into handleComplete. A single static HttpClient is shared by all
 * instances; abort() and shutdown() close it, and getHttpClient rebuilds it on the next call.
 * Results reach the caller as the returned ReturnInfo and, unless retry mode is on, through the
 * listener's onDownloaded.
 */
package com.sellania.android.framework.download;

import android.content.Context;
import android.net.Uri;

import com.sellania.android.framework.SysConstant;
import com.sellania.android.framework.remote.ReturnInfo;
import com.sellania.android.framework.util.FileUtils;
import com.sellania.android.framework.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BaseFileDownload {
	static final boolean DEBUG = false;
	private static final String CHARSET = "UTF-8";

	private static DefaultHttpClient httpClient = null;

	private OnDownloadListener mDownloadListener = null;

	private HttpGet httpGet = null;
	private boolean appendMode = false, cacheMode = false, checkMd5 = false,
			retryMode = false;
	private String mFileMd5 = "";
	private String mDestFile = "";

	private File mCacheBase;// 在外部确定

	private String mCachePrefix = "", mCacheSuffix = ""; // 缓存文件路径前缀和后缀名。

	private String mSourceKey="";
	private ReturnInfo mResultInfo=new ReturnInfo();
	private MessageDigest hash;



	/**
	 * Picks SHA-1, falling back to MD5, for the digest that hash() uses to build temp and cache
	 * file names; if neither exists, construction fails with a RuntimeException.
	 */
	public BaseFileDownload(Context context  ) {
		try {
			hash = MessageDigest.getInstance("SHA-1");
		} catch (final NoSuchAlgorithmException e) {
			try {
				hash = MessageDigest.getInstance("MD5");
			} catch (final NoSuchAlgorithmException e2) {
				final RuntimeException re = new RuntimeException(
						"No available hashing algorithm");
				re.initCause(e2);// 表示异常对应的原因
				throw re;
			}
		} 
	}

	/**
	 * 
	 * @param url
	 *            下载的文件URL
	 * @param destFile
	 *            存到本地的绝对路径。防止用户没有SDCARD，所以在上面调用此方法时最好 检索到SDCARD可写
	 */
	public ReturnInfo downloadFile(final String url, final String destFile,
			final String md5) {
		Uri uri = Uri.parse(url);
		
		this.mFileMd5 = md5;
		this.mSourceKey = getKey(Uri.parse(url)); // new可优化
		setCachePrefix("");
		setCacheSuffix(FileUtils.getExtName(destFile));
		this.mDestFile = destFile;		
		mCacheBase = new File(FileUtils.getPathName(destFile));
		
		// mResultInfo is reused by every call on this instance, so it is reset to success before
		// each attempt; any failure below overwrites it.
		mResultInfo.setCode(SysConstant.DOWNLOAD_SUCCESS);
		mResultInfo.setMessage("成功");
		
		try {
			final DefaultHttpClient client = BaseFileDownload.getHttpClient();
			if (client == null) {
				throw new IOException("init http client failure");
			}

			// Per-request params give a 5 second connect timeout and a 5 second read timeout.
			final HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			httpGet = new HttpGet(uri.toString());
			httpGet.setParams(httpParams);

			HttpResponse hr = client
					.execute(httpGet);
			final StatusLine hs = hr.getStatusLine();
			if (hs.getStatusCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpResponseException(hs.getStatusCode(),
						hs.getReasonPhrase());
			}
			
			// An unknown length (-1) or an empty body counts as failure, because the resume checks
			// and the final byte-count check need a known total.
			final long totalSize = hr.getEntity().getContentLength();
			if (0 >= totalSize) {
				throw new IOException("get file size failure.");
			}

			long downloadedSize = 0;
			if (isAppendMode()) { // 是否返点续传
				File file = new File(getAbsTempPath());
				if (file.exists()) {
					downloadedSize = file.length();
					// With a temp file of 400 bytes and a total of 1000, this goes to the Range
					// branch below; at exactly 1000 it only verifies and renames; above 1000 the
					// file is discarded.
					if (downloadedSize > totalSize) { // 缓存文件的大小大于下载文件
																	// 的大小，说明同名但文件不是同一个，所以重新下载
						FileUtils.deleteFile(file);
						downloadedSize = 0;
					} else if (downloadedSize == totalSize) {// 缓存文件和下载文件相等，说明可能已经下载完，只是没有重命名。所以做一次重命名就可以了
						try {
							if (handleComplete(file)) {
								mResultInfo.setMessage("本地临时文件下载完成，不需要重新下载。");
								return mResultInfo;
							}
						} catch (IOException e) {
						}
						downloadedSize = 0;
					} else if (0 < downloadedSize) { // 用正常的续传功能实现
						// The first response is consumed before this second request on the same
						// HttpGet; the server must answer 206, otherwise the body would be written
						// at the wrong offset.
						if (null != hr.getEntity()) hr.getEntity().consumeContent();// 释放连接
						final Header header_size = new BasicHeader("Range",
								"bytes=" + downloadedSize + "-" + totalSize);
						httpGet.addHeader(header_size);
						hr = client.execute(httpGet);
						final StatusLine hs1 = hr.getStatusLine();
						if (hs1.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
							throw new HttpResponseException(hs1.getStatusCode(),
									hs1.getReasonPhrase());
						}
					}
				}
			} else {
				// RandomAccessFile in "rw" mode does not truncate, so without this delete a longer
				// stale temp file would keep its trailing bytes after a fresh download.
				FileUtils.deleteFile(new File(getAbsTempPath()));
			}
			final HttpEntity ent = hr.getEntity();
			try {
				inputStreamToOutputStream(ent.getContent(), downloadedSize,
						totalSize);
			} finally {
				ent.consumeContent();
			}
		}  catch (IOException e) {
			if (SysConstant.DOWNLOAD_USERABORT != mResultInfo.getCode()) { // 不是user
																				// abort.
				mResultInfo.setCode(SysConstant.DOWNLOAD_FAIL);
				mResultInfo.setMessage(e.getMessage());
			}
		} finally {
			if (httpGet != null) {
				// Aborting the request releases its connection whether the download succeeded or
				// failed.
				httpGet.abort();
			}
			// The body is always the requested destination path, even on failure.
			mResultInfo.setBody(destFile);
			if (!isRetryMode()) {
				postComplete(mResultInfo);
			}
		}

		return mResultInfo;
	}

	
	public void abort() {
		mResultInfo.setCode(SysConstant.DOWNLOAD_USERABORT);
		mResultInfo.setMessage("用户取消下载");
		shutdown();
	}

	protected void shutdown() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	/**
	 * Writes the stream into the temp file starting at byte offset downloaded, calling
	 * onDownloading after each chunk of up to 8192 bytes with the running total. For example,
	 * resuming at 400 of 1000 bytes, the first callback reports 400 plus the first chunk size.
	 * Both streams are closed before the count is checked; a short body throws, otherwise
	 * handleComplete either returns true or throws.
	 */
	private boolean inputStreamToOutputStream(final InputStream is,
			long downloaded, final long totalSize) throws IOException {
		final File saveHere = getTempFile();
		RandomAccessFile fos = new RandomAccessFile(saveHere, "rw");
		fos.seek(downloaded);

		final byte[] cbuf = new byte[8192];
		int readBytes = 0;
		try {
			readBytes = is.read(cbuf, 0, cbuf.length);
			while (readBytes > 0) {
				fos.write(cbuf, 0, readBytes);
				downloaded += readBytes;
				if (null != mDownloadListener) {
					mDownloadListener.onDownloading(downloaded, totalSize);
				}
				readBytes = is.read(cbuf, 0, cbuf.length);
			}
		} finally {
			if (null != fos) {
				fos.close();
			}
			if (null != is) {
				is.close();
			}
		}
		if (downloaded != totalSize) {
			throw new IOException("未下载完成，socket报错。");
		}
		return  handleComplete(saveHere);			

	}

	/**
	 * A checksum mismatch deletes the temp file so the next attempt starts from zero rather than
	 * resuming corrupt data; a failed rename leaves the temp file in place and throws.
	 */
	private boolean handleComplete(final File tmpFile) throws IOException {
		if (isCheckMd5()) {
			final String md5 = Md5Utils.md5sum(getAbsTempPath());

			if (!mFileMd5.equalsIgnoreCase(md5)) {
				FileUtils.deleteFile(tmpFile);
				throw new IOException("文件的MD5值不对, md5=" + md5);
			}
		}
		if (!tmpFile.renameTo(new File(mDestFile))) {
			throw new IOException("下载完成，文件重命名失败。");
		}
		return true;
	}

	public static interface OnDownloadListener {
		/**
		 * 下载完成时调用此方法
		 */
		public void onDownloaded(final ReturnInfo resultInfo);

		/**
		 * 文件正在下载中
		 * 
		 * @param downloaded
		 *            当前已经完成的文件量
		 * @param total
		 *            文件的总量
		 */
		public void onDownloading(long downloaded, final long total);

		/**
		 * 文件正在进行重新下载
		 * 
		 * @param number重计次数
		 */
		public void onRetryDownload(int number);
	}

	public void setListener(final OnDownloadListener listener) {
		mDownloadListener = listener;
	}

	public boolean isAppendMode() {
		return appendMode;
	}

	/**
	 * 是否为续传模式
	 * 
	 * @param appendMode
	 */
	public void setAppendMode(final boolean appendMode) {
		this.appendMode = appendMode;
	}

	public boolean isCacheMode() {
		return cacheMode;
	}

	/**
	 * 是否为缓存模式，所谓缓存模式：是指下载后同名的文件会缓存在下载目录中
	 * 
	 * @param cacheMode
	 */
	public void setCacheMode(final boolean cacheMode) {
		this.cacheMode = cacheMode;
	}

	public boolean isCheckMd5() {
		return checkMd5;
	}

	/**
	 * 是否检查文件的MD5值
	 * 
	 * @param checkMd5
	 */
	public void setCheckMd5(final boolean checkMd5) {
		this.checkMd5 = checkMd5;
	}

	protected boolean isRetryMode() {
		return retryMode;
	}

	/**
	 * 是否为重试模式。如果此模式开启，则不会自动调用onDownloaded().
	 */
	protected void setRetryMode(final boolean mode) {
		this.retryMode = mode;
	}
	
	private void setCacheSuffix(final String suffix) {
		this.mCacheSuffix = suffix;
	}
	
	private String getCacheSuffix() {
		return this.mCacheSuffix;
	}

	private void setCachePrefix(final String prefix) {
		this.mCachePrefix = prefix;
	}
	private String getCachePrefix() {
		return this.mCachePrefix;
	}
	
	/**
	 * Builds the same name as getCacheFileName() from its arguments alone, so it works before
	 * downloadFile has set the instance fields.
	 */
	protected String getCacheFileName(final String url, final String destFile) {
		final String key = getKey(Uri.parse(url));
		final String prefix = "";
		final String suffix = FileUtils.getExtName(destFile);
		return prefix + hash(key) + suffix;
	}
	protected String getCacheFileName() {
		return (getCachePrefix() != null ? getCachePrefix() : "")
				+ hash(mSourceKey)
				+ (getCacheSuffix() != null ? getCacheSuffix() : "");
	}

	protected File getCacheFile() {
		return new File(mCacheBase, getCacheFileName());
	}
	protected String getAbsCachePath() {
		return mCacheBase.getAbsolutePath() + "/" + getCacheFileName();
	}

	protected String getAbsTempPath() {
		return mCacheBase.getAbsolutePath() + "/" + getTempFileName();
	}
	protected File getTempFile() {
		return new File(mCacheBase, getTempFileName());
	}
	
	/**
	 * The "temp_" prefix keeps the partial file apart from the finished cache name built from the
	 * same hash and suffix.
	 */
	protected String getTempFileName() {
		return "temp_" + (getCachePrefix() != null ? getCachePrefix() : "")
				+ hash(mSourceKey)
				+ (getCacheSuffix() != null ? getCacheSuffix() : "");
	}

	/**
	 * The digest is shared by this instance, so update and digest run under its lock; digest()
	 * also resets it for the next call. BigInteger drops leading zero nibbles, and an odd-length
	 * result gets one "0": a SHA-1 digest whose first nibble is zero gives 39 hex characters,
	 * padded to 40.
	 */
	protected String hash(final String key) {
		byte[] ba;
		synchronized (hash) {
			hash.update(key.getBytes());
			ba = hash.digest();
		}
		String result = new BigInteger(1, ba).toString(16);
		if (result.length() % 2 != 0) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * 把请求的URL转换为一个字符串。此字符串由此类索引，逻辑上，此字符串是URL的唯一标识
	 * 
	 * @param uri
	 * @return
	 */
	protected String getKey(final Uri uri) {
		return uri.toString();
	}

	/**
	 * Lazily builds the shared client with HTTP/1.1, a fixed user agent, 5 second pool, connect
	 * and read timeouts, and plain and TLS schemes on ports 80 and 443; synchronized so concurrent
	 * first calls create only one.
	 */
	private synchronized static DefaultHttpClient getHttpClient() {
		if (null == httpClient) {
			final HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, BaseFileDownload.CHARSET);
			HttpProtocolParams.setUseExpectContinue(params, true);

			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
									+ "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

			ConnManagerParams.setTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			final SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
		}
		return httpClient;
	}
	
	protected void postComplete(final ReturnInfo resultInfo) {
		if (null != mDownloadListener) {
			mDownloadListener.onDownloaded(resultInfo);
		}
	}
	protected void postRetryInfo(final int times) {
		if (null != mDownloadListener) {
			mDownloadListener.onRetryDownload(times);
		}
	}
}
