/*
 * Performs the same XML-over-HTTP POST as the asynchronous task, but blocks on the caller's thread
 * and returns the ReturnInfo directly. call sends the request through its own lazily created
 * static HttpClient, separate from the async one. It checks the status and a cancel flag, then
 * parses a single error element into the result's code and note. abort, called from another thread
 * during call, sets the flag and aborts the current request. Result codes match the async version:
 * -1 for failure, 0 or -2 from the error element, -3 when cancelled.
 */
package com.sellania.android.framework.remote;

import android.content.Context;

import com.sellania.android.framework.R;

import com.sellania.android.framework.util.XmlUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SyncCallUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * Shared by every instance and built once, on first use.
     */
    private static DefaultHttpClient httpClient = null;

    /**
     * Static, so it holds the request most recently built by any instance; abort on any instance
     * aborts that request.
     */
    private static HttpPost postClient = null;

    /**
     * Used only to look up the cancel message.
     */
    private Context context = null;
    private String apiUrl = null;
    private String postData = null;

    private boolean mCanceled = false;

    public SyncCallUtil(Context context) {
        this.context = context;
    }

    public static synchronized DefaultHttpClient getHttpClient() {
        if (null == httpClient) {
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            ConnManagerParams.setTimeout(params, 30000);
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            httpClient = new DefaultHttpClient(conMgr, params);
        }
        return httpClient;
    }

    /**
     * Stores the request in the static field before returning it, so abort can reach it while
     * execute blocks.
     */
    private HttpPost getHttpPost(String url) {
        postClient = new HttpPost(url);
        postClient.addHeader("Content-Type", "text/xml");

        return postClient;
    }

    /**
     * As in the async version, a missing type, note or servertime attribute reads as null.
     */
    private void parseResponseXml(String responseXml, ReturnInfo returnInfo)
            throws IOException, ParserConfigurationException, SAXException {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations to block external entities where supported
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder domBuilder = factory.newDocumentBuilder();
        Document doc = domBuilder.parse(new InputSource(new StringReader(responseXml)));

        NodeList errorList = doc.getElementsByTagName("error");

        // With zero or several error elements the code stays -1, although the body is still stored
        // below.
        if (null != errorList && 1 == errorList.getLength()) {
            Node errorNode = errorList.item(0);

            String type = XmlUtils.getAttribute(errorNode, "type");
            String note = XmlUtils.getAttribute(errorNode, "note");
            String servertime = XmlUtils.getAttribute(errorNode, "servertime");

            // type="false" in any letter case yields 0; any other value, or none, yields -2.
            if ("false".equalsIgnoreCase(type)) {
                returnInfo.setCode((long) 0);
            } else {
                returnInfo.setCode((long) -2);
            }

            returnInfo.setNote(note);
            returnInfo.setMessage(note);
            returnInfo.setServertime(servertime);
        }

        returnInfo.setBody(responseXml);
    }

    /**
     * params[0] is the URL and params[1] the body. Fewer than two elements throws
     * ArrayIndexOutOfBoundsException, which is not caught. Blocks until a response arrives or a
     * 30000 ms timeout expires.
     */
    public ReturnInfo call(String... params) {
        ReturnInfo result = new ReturnInfo();
        result.setCode((long) -1);
        result.setBody("");

        try {
            // Cleared on entry, so an abort made before call starts is forgotten; only an abort
            // during the call takes effect.
            mCanceled = false;

            apiUrl = params[0];
            postData = params[1];

            if (null == apiUrl || apiUrl.isEmpty()) {
                throw new IOException("init http client failure");
            }

            DefaultHttpClient client = getHttpClient();
            if (null == client) {
                throw new IOException("init http client failure");
            }

            if (this.isCancelled()) {
                throw new IOException(context
                        .getString(R.string.remote_call_cancel_msg));
            }

            HttpPost httpPost = getHttpPost(apiUrl);
            StringEntity postEntity = new StringEntity(postData, CHARSET);
            httpPost.setEntity(postEntity);

            HttpResponse hr = client.execute(httpPost);
            StatusLine hs = hr.getStatusLine();

            // HttpResponseException extends IOException, so a non-200 status is reported through
            // the handler below with code -1.
            if (200 != hs.getStatusCode()) {
                if (null != hr.getEntity()) hr.getEntity().consumeContent();// 释放连接
                throw new HttpResponseException(hs.getStatusCode(), hs.getReasonPhrase());
            }

            // Catches an abort that came during the request without breaking it, before the body
            // is read.
            if (this.isCancelled()) {
                if (null != hr.getEntity()) hr.getEntity().consumeContent();// 释放连接
                throw new IOException(context
                        .getString(R.string.remote_call_cancel_msg));
            }

            HttpEntity entity = hr.getEntity();
            String resultStr = EntityUtils.toString(entity, CHARSET);
            entity.consumeContent();

            parseResponseXml(resultStr, result);
        } catch (IOException err) {
            result.setMessage(err.getMessage());
        } catch (ParserConfigurationException e) {
            result.setMessage(e.getMessage());
        } catch (SAXException e) {
            result.setMessage(e.getMessage());
        }

        // Checked after every path, so a cancelled call always returns -3.
        if (isCancelled()) {
            result.setCode((long) -3);
        }

        return result;
    }

    /**
     * Takes effect only from another thread while call runs, since call clears the flag on entry.
     * HttpPost.abort makes the blocked execute throw an IOException.
     */
    public void abort() {
        mCanceled = true;
        if (null != postClient) {
            postClient.abort();
        }
    }

    public boolean isCancelled() {
        return mCanceled;
    }
}
