/*
 * Sends HTTP requests through Apache HttpClient and turns the results into strings, status codes
 * or error objects. GET and POST share one static client built at class load, while the status
 * probe builds its own client on each call. Each method reports failure differently: getHttpJSON
 * returns a canned JSON error body, call rethrows, and getHttpStatus returns -100. getErrorInfo
 * reads returnCode and returnMessage from a response, so it can also decode the canned body.
 */
package com.sellania.android.framework.http;

import android.util.Log;

import com.sellania.android.framework.util.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MiniOPHttpClient {
	private static final String TAG = "MiniOPHttpClient";
	public static final int NETWORK_ERROR_CODE = -100;
	
	public static final int EXCEPTION_CODE = -101;
	
	/**
	 * Uses EXCEPTION_CODE, not NETWORK_ERROR_CODE, so passing this body to getErrorInfo yields
	 * code -101 with this same message.
	 */
	public static final String NETWORK_ERROR_JSON_STRING = "{\"returnCode\":"+EXCEPTION_CODE+", \"returnMessage\":\"网络或服务器异常\"}";
	private static String charset = "UTF-8";
	
	/**
	 * Milliseconds; these timeouts are read only once, by the static block that builds the shared
	 * client.
	 */
	private static int connTimeout = 10000;
	
	private static int soTimeout = 100*1000;
	
	private static HttpClient httpclient = null;
	static {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		httpclient = new DefaultHttpClient(params);
	}
	
	public static class ErrorInfo {
		public ErrorInfo(int code, String message) {
			super();
			this.code = code;
			this.message = message;
		}

		public int code;

		public String message;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}
	
	/**
	 * Returns the UTF-8 body only for status 200. Any other status gives null, and an exception
	 * gives NETWORK_ERROR_JSON_STRING, so callers face three kinds of outcome.
	 */
	public static String getHttpJSON(String url){
		String jsonStr=null;

		HttpGet httpRequest=new HttpGet(url);
		
		try {
			HttpResponse httpResponse =httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==200)
	    	{
				jsonStr=EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.i("api", "[getHttpJSON]throw an exception: ", e);
			jsonStr=NETWORK_ERROR_JSON_STRING;
		}
		
		return jsonStr;
	}
	
	/**
	 * Rejects a null or empty url or requestJson before any network work. It then POSTs the JSON
	 * text encoded with charset. Failures are logged and rethrown.
	 */
	public static String call(String url, String requestJson) throws Exception  {
		if(StringUtils.isEmpty(requestJson)||  StringUtils.isEmpty(url) ){
			throw new Exception("requestJson或url参数为空！");
		}
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(url);
			httpPost.setEntity(new StringEntity(requestJson, charset));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode()==200) 
			{

			}
			// The body is returned whatever the status code is, so a server error page reaches the
			// caller like a normal response.
			return EntityUtils.toString(httpResponse.getEntity() ,charset); 
		} catch (Exception e) {
			Log.e(TAG, "http远程调用失败！", e); 
			throw e; 
		}
	}
	/**
	 * Builds its own client with 5 s timeouts, so probes fail fast; any failure returns
	 * NETWORK_ERROR_CODE (-100).
	 */
	public static int getHttpStatus(String url) {
		int status;
		HttpGet httpRequest=new HttpGet(url);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			HttpClient httpclient=new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse =httpclient.execute(httpRequest);
			status =httpResponse.getStatusLine().getStatusCode();
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.i("api", "[getHttpStatus]throw an exception: ", e);
			status=NETWORK_ERROR_CODE;
		}
		return status;
	}
	
	/**
	 * Null or empty input gives EXCEPTION_CODE with an empty message. Non-JSON input, a missing
	 * key or a non-integer returnCode gives EXCEPTION_CODE with the fixed error message. For
	 * example, {"returnCode":0,"returnMessage":"ok"} yields code 0 and message "ok".
	 */
	public static ErrorInfo getErrorInfo(String responseJson) {
		ErrorInfo errorInfo = null;
		if (responseJson != null && !"".equals(responseJson)) {
			JSONObject responseJsonObj;
			try {
				responseJsonObj = new JSONObject(responseJson);
				String code = responseJsonObj.getString("returnCode");
				String message = responseJsonObj.getString("returnMessage");
				errorInfo = new ErrorInfo(Integer.parseInt(code), message);
			} catch (Exception e) {
				Log.i("", "------------", e);
				errorInfo = new ErrorInfo(EXCEPTION_CODE, "网络或服务器异常");
			}		
		} else {
			errorInfo = new ErrorInfo(EXCEPTION_CODE, "");
		}
		return errorInfo;
	}
	
	/**
	 * 测试
	 */
	public static void main(String[] args) {
		try {
			String res = "aaa";
			System.out.println(res);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
