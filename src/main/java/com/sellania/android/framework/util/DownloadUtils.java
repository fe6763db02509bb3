package com.sellania.android.framework.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络下载工具类.
 *
 */
public class DownloadUtils {

    /**
     * 连接超时设定.
     */
    private static final int    CONNECT_TIMEOUT = 10000;

    /**
     * 获得数据超时设定.
     */
    private static final int    DATA_TIMEOUT = 40000;

    /**
     * 数据缓冲.
     */
    private static final int    DATA_BUFFER = 8192;

    /**
     * 下载队列.
     */
    public static Map<String, Long> urlQueue = new HashMap<String, Long>();

    /**
     * Download listener.
     */
    public interface DownloadListener {

        /**
         * Download in progress.
         * @param percent download percent
         */
        void downloading(int percent);

        /**
         * Download finish callback.
         */
        void downloaded();
    }

    /**
     * 从网络下载文件（支持断点续传）.
     *
     * @param  url        URL
     * @param  file       Local file
     * @param  append     If append or not
     * @param  listener   Download Listener
     * @return File size
     * @throws Exception  Download exception
     */
    public static long download(final String url, final File file, final boolean append, final DownloadListener listener)
        throws Exception {

        // Byte offset to resume from. It is only nonzero when appending to an existing file.
        int fileStart = 0;
        // Starts at -1 so a failed request can be told apart. After a 200 or 206 response it counts
        // the bytes received.
        long fileSize = -1;

        // 如果是新下载文件，删除原文件，从零开始下载
        if (!append) {
            if ((file.exists()) && (file.isFile())) {
                file.delete();
            }
        }

        if ((append) && (file.exists()) && (file.exists())) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() is used as the existing file length and is taken as the resume
                // offset.
                fileStart = fis.available();

            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }

        HttpGet get = null;
        final long now = System.currentTimeMillis();
        // A timestamp query parameter is appended to defeat caching, after any query of the URL's own.
        get = new HttpGet(url + (url.contains("?") ? "&" : "?") + "time=" + now);

        // 下载起始位置
        if (fileStart > 0) {
            // Asks the server to continue from the existing length, e.g. "bytes=1024-"; the server
            // answers 206 with the rest.
            get.addHeader("RANGE", "bytes=" + fileStart + "-");
        }

        final HttpParams httpParameters = new BasicHttpParams();

        // Set the CONNECT timeout
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);

        // Set the data timeout
        HttpConnectionParams.setSoTimeout(httpParameters, DATA_TIMEOUT);

        final HttpClient httpClient = new DefaultHttpClient(httpParameters);
        InputStream inStream = null;
        FileOutputStream outFileStream = null;
        try {
            final HttpResponse httpResponse = httpClient.execute(get);
            // Any other status leaves fileSize at -1, which leads to the exception thrown below.
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200 || statusCode == 206) {
                fileSize = 0;

                // 获取内容
                inStream = httpResponse.getEntity().getContent();

                // 获取文件大小
                final long fileLength = httpResponse.getEntity().getContentLength();

                // 获取头部域的编码
                final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null) {
                    if (contentEncoding.getValue().equalsIgnoreCase("gzip")){
                        // Only gzip bodies are decompressed. Other encodings are written as
                        // received.
                        inStream = new GZIPInputStream(inStream);
                    }
                }
                outFileStream = new FileOutputStream(file, append);

                // 保存文件
                byte[] data = new byte[DATA_BUFFER];
                int byteread = 0;
                int current = 0;
                while ((byteread = inStream.read(data)) > 0) {
                    outFileStream.write(data, 0, byteread);
                    outFileStream.flush();
                    fileSize += byteread;

                    if (null != listener && fileLength > 0) {
                        // Percent of the content length; not reported when the length is unknown.
                        current = (int) ((fileSize * 100) / fileLength);
                        listener.downloading(current);
                    }
                }

            }

        } finally {
            if (outFileStream != null) {
                outFileStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
        }

        // -1 means no 200 or 206 response was received. The url stays in urlQueue in that case,
        // because the throw comes before the removal.
        if (fileSize < 0) {
            throw new Exception("Download file fail: " + url);
        } else {
            if (null != listener) {
                listener.downloaded();
            }
        }

        // The url is removed from the queue only after a successful download.
        urlQueue.remove(url);

        return fileSize;
    }

    /**
     * 实现文件下载的方法:.
     *
     * @param urlPath   url地址字符串
     * @param storePath 存储文件地址字符串
     * @param pd        进度条
     * @return 下载的文件
     * @throws Exception exception
     */
    public static File getFile(final String urlPath, final String storePath, final ProgressDialog pd) throws Exception {
        final URL url = new URL(urlPath + (urlPath.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis());
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        // The content length must be positive, otherwise the download fails before any data is
        // read.
        final int total = conn.getContentLength();

        // 如果未获取到文件大小
        if (total <= 0) {
            throw new Exception("下载失败");
        }

        // Progress is counted in bytes, with the maximum set to the content length.
        pd.setMax(total);

        int process = 0;
        final int code = conn.getResponseCode();
        InputStream inputStream = null;
        // 然后利用输入输出流，从网络上读字节到本地上进行存储
        OutputStream outputStream = null;
        // A non-200 response returns null without throwing. An exception inside the copy loop
        // leaves both streams open.
        if (code == 200) {
            inputStream = conn.getInputStream();
            final File file = new File(storePath);
            outputStream = new FileOutputStream(file);

            final byte[] buf = new byte[1024];
            while (true) {
                final int len = inputStream.read(buf);

                // 如果结束了则跳出循环
                if (len == -1) {
                    break;
                }
                // 否则写入文件
                outputStream.write(buf, 0, len);
                process += len;
                pd.setProgress(process);
            }
            outputStream.flush();

            // 最后记得关闭流
            inputStream.close();
            outputStream.close();
            return file;
        } else {
            return null;
        }
    }
}
