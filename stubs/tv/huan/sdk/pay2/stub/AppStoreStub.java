// Stand-in for the app store (appDetailInterface and its APK downloads, read by update.Download)
// and for the payment plug-in's version file (read by PaymentManager.sendRequest).
package tv.huan.sdk.pay2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP on 127.0.0.1. Only packages published by a run or a test are known:
 * GET /appDetailInterface?packagename=P answers state 0000 with the app's details, or state 0404
 * when P was not published; GET /apk/P.apk serves the published bytes; GET or POST
 * /Android-Version.xml describes the published plug-in com.torsazo.android (404 until published).
 */
public class AppStoreStub {

	public static final String PLUGIN_PACKAGE = "com.torsazo.android";

	private static HttpServer server;
	private static String baseUrl;
	private static final List<String> packages = new ArrayList<String>();
	private static final Map<String, String[]> versions = new HashMap<String, String[]>();
	private static final Map<String, byte[]> apks = new HashMap<String, byte[]>();

	/**
	 * Starts the server once and points huanpay.appstore.url and torsazo.version.url at it.
	 * Returns the base URL, e.g. http://127.0.0.1:40123
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						answer(exchange);
					} finally {
						exchange.close();
					}
				}
			});
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("huanpay.appstore.url", baseUrl + "/appDetailInterface");
		System.setProperty("torsazo.version.url", baseUrl + "/Android-Version.xml");
		return baseUrl;
	}

	/** Publishes (or replaces) a package version and its APK bytes, as an upgrade users may skip. */
	public static synchronized void publish(String pkg, int versionCode, String versionName, byte[] apk) {
		publish(pkg, versionCode, versionName, apk, "100");
	}

	/** upgradeType "100": users may skip this version; "200": older versions no longer work. */
	public static synchronized void publish(String pkg, int versionCode, String versionName, byte[] apk, String upgradeType) {
		if (!packages.contains(pkg)) {
			packages.add(pkg);
		}
		versions.put(pkg, new String[] { String.valueOf(versionCode), versionName, upgradeType });
		apks.put(pkg, apk);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		synchronized (AppStoreStub.class) {
			if (path.equals("/appDetailInterface")) {
				String pkg = parameter(query, "packagename");
				String[] v = versions.get(pkg);
				if (v == null) {
					send(exchange, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
							+ "<response><state>0404</state><note>应用不存在</note></response>").getBytes("UTF-8"));
				} else {
					send(exchange, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
							+ "<response><state>0000</state><note>成功</note><app>"
							+ "<appid>" + (packages.indexOf(pkg) + 1) + "</appid>"
							+ "<title>" + pkg + "</title>"
							+ "<apkvername>" + v[1] + "</apkvername>"
							+ "<apkvercode>" + v[0] + "</apkvercode>"
							+ "<upgradetype>" + v[2] + "</upgradetype>"
							+ "<fileurl>" + baseUrl + "/apk/" + pkg + ".apk</fileurl>"
							+ "<versionlog>新版本 " + v[1] + "</versionlog>"
							+ "</app></response>").getBytes("UTF-8"));
				}
			} else if (path.startsWith("/apk/") && path.endsWith(".apk")
					&& apks.containsKey(path.substring(5, path.length() - 4))) {
				send(exchange, 200, "application/vnd.android.package-archive", apks.get(path.substring(5, path.length() - 4)));
			} else if (path.equals("/Android-Version.xml") && versions.containsKey(PLUGIN_PACKAGE)) {
				send(exchange, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<update><Version>" + versions.get(PLUGIN_PACKAGE)[1] + "</Version>"
						+ "<Url>" + baseUrl + "/apk/" + PLUGIN_PACKAGE + ".apk</Url>"
						+ "<ForcedVersion>0</ForcedVersion></update>").getBytes("UTF-8"));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		}
	}

	private static String parameter(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
