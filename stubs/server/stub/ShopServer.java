/*
 * Stand-in for the servers the app talks to and that can't be had here: the maintenance server
 * (Constant.URL.OSS_HOST), each shop site and each site's file host. It serves them all from
 * stubs/server: the sites from sites.properties (<siteId>.<field>=value), every other path as the
 * file www/<host><path>. The app reaches it as its HTTP proxy (http.proxyHost, http.proxyPort), so
 * every host name the app asks for lands here and is told apart by the Host header.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ShopServer {
	private static ShopServer proxy;

	private final File root;
	private final Properties sites = new Properties();
	private final Map<String, Integer> installs = new HashMap<String, Integer>();
	private final HttpServer server;

	public ShopServer(File root) throws IOException {
		this.root = root;
		try (InputStreamReader in = new InputStreamReader(
				new FileInputStream(new File(root, "sites.properties")), StandardCharsets.UTF_8)) {
			sites.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the stand-in from stubs/server once per JVM and makes it the JVM's HTTP proxy.
	 */
	public static synchronized ShopServer startAsProxy() throws IOException {
		if (proxy == null) {
			proxy = new ShopServer(new File("stubs/server"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(proxy.server.getAddress().getPort()));
		}
		return proxy;
	}

	/**
	 * How many installs the site has reported.
	 */
	public synchronized int installs(String siteId) {
		Integer count = installs.get(siteId);
		return count == null ? 0 : count;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		URI uri = exchange.getRequestURI();
		String method = param(uri.getRawQuery(), "method");
		String site = siteOf(host);
		boolean api = uri.getPath().endsWith("/mobileClient.do");
		int status = 200;
		byte[] body;
		if (api && "siteInfo".equals(method)) {
			String id = param(uri.getRawQuery(), "siteId");
			body = sites.containsKey(id + ".mSiteUrl") ? json(id, "mSiteUrl", "pcSiteUrl", "loadUrl") : new byte[0];
		} else if (api && site != null && "siteData".equals(method)) {
			body = json(site, "hotline", "siteName", "logo");
		} else if (api && site != null && "installed".equals(method)) {
			synchronized (this) {
				installs.put(site, installs(site) + 1);
			}
			body = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(root, "www/" + host + uri.getPath());
			if (file.isFile()) {
				// files go out untyped, so that the reader gets their bytes as they are
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = new byte[0];
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String siteOf(String host) {
		for (String key : sites.stringPropertyNames()) {
			if (key.endsWith(".mSiteUrl") && sites.getProperty(key).equals(host))
				return key.substring(0, key.indexOf('.'));
		}
		return null;
	}

	private byte[] json(String site, String... fields) {
		StringBuilder json = new StringBuilder("{");
		for (String field : fields) {
			String value = sites.getProperty(site + "." + field, "");
			json.append(json.length() > 1 ? "," : "").append('"').append(field).append("\":\"")
					.append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
			}
		}
		return null;
	}
}
