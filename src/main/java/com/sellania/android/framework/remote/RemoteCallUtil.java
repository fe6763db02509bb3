/*
 * Runs XML-over-HTTP POST calls on a background thread and hands each outcome back on the main
 * thread as a ReturnInfo. asyncCall builds a RemoteCallTask. Its execute runs onPreExecute on the
 * calling thread, which fires the listener's start callback and may show a loading dialog, and
 * then starts a new Thread for run. run posts the body through one lazily built, shared
 * HttpClient, parses a single error element into the result's code and note, and hands the result
 * to onPostExecute, which delivers it through the main looper. Cancelling the dialog or calling
 * abort sets a flag that run checks between steps, and also aborts the request in flight.
 */
package com.sellania.android.framework.remote;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.sellania.android.framework.R;
import com.sellania.android.framework.security.ISecurityService;
import com.sellania.android.framework.security.SecurityFactory;
import com.sellania.android.framework.util.XmlUtils;
import com.sellania.android.framework.widget.LoadingDialog;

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

public final class RemoteCallUtil {

    private static final String CHARSET = "UTF-8";

    private static ISecurityService apiSecurityService = null;
    private static ISecurityService rsaService = SecurityFactory.getSecurityService("TXT");

    static {
        rsaService
                .init("RSA_MODULUS_PLACEHOLDER,RSA_EXPONENT_PLACEHOLDER");
    }

    /**
     * Built on first use by getHttpClient, then shared by every task thread for the life of the
     * process.
     */
    private static DefaultHttpClient httpClient = null;

    /**
     * synchronized so that concurrent first calls build only one client; the thread-safe
     * connection manager lets several tasks run requests on it at once.
     */
    public static synchronized DefaultHttpClient getHttpClient() {
        if (null == httpClient) {
            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // With expect-continue on, the client sends an Expect: 100-continue header and waits
            // for the server's go-ahead before sending the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            // All three limits are 30000 ms: waiting for a pooled connection, opening a
            // connection, and waiting between reads. A timeout reaches run as an IOException and
            // ends with code -1.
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
     * Shows the loading dialog by default, since showProgress starts true; returns the task so the
     * caller can abort it.
     */
    public static RemoteCallTask asyncCall(Context context, String url, String postData,
                                           ITaskListener taskListener) {
        RemoteCallTask task = new RemoteCallTask(taskListener, context);
        task.execute(url, postData);
        return task;
    }

    /**
     * showProgress is set before execute because onPreExecute decides on the dialog synchronously
     * inside execute.
     */
    public static RemoteCallTask asyncCall(Context context, String url, String postData,
                                           boolean showProgress, ITaskListener taskListener) {
        RemoteCallTask task = new RemoteCallTask(taskListener, context);
        task.setShowProgress(showProgress);
        task.execute(url, postData);
        return task;
    }

    /**
     * One task per call: its fields are written on the caller's thread before the worker starts,
     * and abort may be called from another thread while run is in progress.
     */
    public static class RemoteCallTask implements Runnable {

        /**
         * Volatile because run creates the request on the worker thread while abort reads it from
         * the dialog's cancel callback on the UI thread.
         */
        private volatile HttpPost postClient = null;
        ITaskListener taskListener = null;
        LoadingDialog progressDialog = null;
        private Context context = null;
        private String apiUrl = null;
        private String postData = null;
        private boolean showProgress = true;
        /**
         * Set only by abort. run checks it before sending, after a 200 status, and once more at
         * the end, where it forces code -3.
         */
        private volatile boolean canceled = false;

        private RemoteCallTask(ITaskListener taskListener, Context context) {
            this.taskListener = taskListener;
            this.context = context;
            this.canceled = false;
        }

        /**
         * onPreExecute runs on the calling thread before the worker starts, so the start callback
         * and the dialog always come before any network work.
         */
        public void execute(String url, String postData) {
            this.apiUrl = url;
            this.postData = postData;

            onPreExecute();

            new Thread(this).start();
        }

        /**
         * Stores the request in postClient before returning it, so an abort after this point
         * cancels the live request and does not only set the flag.
         */
        private HttpPost getHttpPost(String url) {
            postClient = new HttpPost(url);
            postClient.addHeader("Content-Type", "text/xml");

            return postClient;
        }

        /**
         * taskListener is called here with no null check, so a listener is required even though
         * onPostExecute tolerates null. A dialog is shown only when showProgress is true and the
         * context is neither a Service nor an Application.
         */
        private void onPreExecute() {
            taskListener.onTaskStarted(context);

            if (!(context instanceof Service) && !(context instanceof Application)
                    && isShowProgress()) {
                progressDialog = new LoadingDialog(context);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        abort();
                    }
                });
                progressDialog.show();
            }
        }

        /**
         * The body is parsed as XML. Only a single error element is read; with
         * zero or several, the code set by the caller stays in place.
         */
        private void parseResponseXml(String responseXml, ReturnInfo returnInfo, ISecurityService securityService)
                throws IOException, ParserConfigurationException, SAXException {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations to block external entities where supported
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder domBuilder = factory.newDocumentBuilder();
            // Malformed XML throws SAXException here, before setBody, so run records its message
            // and the result keeps code -1 and an empty body.
            Document doc = domBuilder.parse(new InputSource(new StringReader(responseXml)));

            // getElementsByTagName searches the whole document, so an error element nested at any
            // depth counts.
            NodeList errorList = doc.getElementsByTagName("error");

            if (null != errorList && 1 == errorList.getLength()) {
                Node errorNode = errorList.item(0);

                String type = XmlUtils.getAttribute(errorNode, "type");
                String note = XmlUtils.getAttribute(errorNode, "note");
                String servertime = XmlUtils.getAttribute(errorNode, "servertime");

                // Example: <error type="FALSE" note="bad"/> matches case-insensitively and gives
                // code 0 with note and message "bad"; type="true" or a missing type gives -2.
                if ("false".equalsIgnoreCase(type)) {
                    returnInfo.setCode((long) 0);
                } else {
                    returnInfo.setCode((long) -2);
                }

                returnInfo.setNote(note);
                returnInfo.setMessage(note);
                returnInfo.setServertime(servertime);
            }

            // The raw body is kept whatever the error element said, so listeners can read further
            // data from it.
            returnInfo.setBody(responseXml);
        }

        /**
         * On the main thread the listener runs first and the dialog is dismissed after it,
         * whichever thread calls this.
         */
        private void onPostExecute(final ReturnInfo returnInfo) {
            // Posted to the main looper, so any context (Activity, Service, Application) works.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                public void run() {
                    if (null != taskListener)
                        taskListener.onTaskComplete(returnInfo);

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        /**
         * May be called before the request exists, in which case the flag alone stops run at its
         * next check. HttpPost.abort makes a blocked client.execute throw an IOException on the
         * worker thread.
         */
        public void abort() {
            canceled = true;
            if (null != postClient) {
                postClient.abort();
            }
        }

        public boolean isCancelled() {
            return canceled;
        }

        public boolean isShowProgress() {
            return showProgress;
        }

        public void setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Code stays -1 on any transport or parsing failure, with the exception's message. A
         * parsed body sets 0 or -2 from a single error element, or keeps -1 if there is none. -3
         * overrides all of these when the task was cancelled.
         */
        public void run() {
            ReturnInfo result = new ReturnInfo();
            result.setCode((long) -1);
            result.setBody("");

            try {
                // A null or empty URL is reported like a client setup failure: code -1 with this
                // message.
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
                // postData must not be null, because StringEntity rejects null with an unchecked
                // exception that run does not catch, and then no result is delivered.
                StringEntity postEntity = new StringEntity(postData, CHARSET);
                httpPost.setEntity(postEntity);

                HttpResponse hr = client.execute(httpPost);
                StatusLine hs = hr.getStatusLine();

                // HttpResponseException is an IOException, so a non-200 status lands in the
                // IOException handler with the reason phrase as its message and code -1.
                if (200 != hs.getStatusCode()) {
                    if (null != hr.getEntity()) hr.getEntity().consumeContent();// 释放连接
                    throw new HttpResponseException(hs.getStatusCode(), hs.getReasonPhrase());
                }

                // Catches a cancel that arrived while the request was in flight without breaking
                // it, before the body is read.
                if (this.isCancelled()) {
                    if (null != hr.getEntity()) hr.getEntity().consumeContent();// 释放连接
                    throw new IOException(context
                            .getString(R.string.remote_call_cancel_msg));
                }

                HttpEntity entity = hr.getEntity();
                // UTF-8 is used only when the response declares no charset of its own.
                String resultStr = EntityUtils.toString(entity, CHARSET);
                entity.consumeContent();

                parseResponseXml(resultStr, result, apiSecurityService);
            } catch (IOException err) {
                result.setMessage(err.getMessage());
            } catch (ParserConfigurationException e) {
                result.setMessage(e.getMessage());
            } catch (SAXException e) {
                result.setMessage(e.getMessage());
            }

            // Runs after every exit path, so a cancelled call reports -3 even if the handler or a
            // parsed error element set another code.
            if (isCancelled()) {
                result.setCode((long) -3);
            }

            onPostExecute(result);
        }
    }
}
