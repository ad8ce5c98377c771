package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the publishing SDK's configuration server: HTTPS on 127.0.0.1, with the key pair
 * that the build makes (the test JVM's trust store). It answers /configuration/ with the stored
 * configuration of the asked bundle id: its plain values and the objects of the asked types.
 */
public class ConfigServer implements HttpHandler {

	private final HttpsServer server;
	private final Map<String, String> configurations = new HashMap<String, String>();
	private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

	public ConfigServer() throws Exception {
		String keyStorePath = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(keyStorePath);
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/configuration/", this);
		server.start();
	}

	/** The serverDomain to give the SDK, e.g. "127.0.0.1:40123". */
	public String getDomain() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void configure(String bundleId, String configurationJson) {
		configurations.put(bundleId, configurationJson);
	}

	/** The query strings received, oldest first. */
	public List<String> queries() {
		return new ArrayList<String>(queries);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		queries.add(query);
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			parameters.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		String stored = configurations.get(parameters.get("bundleId"));
		if (stored == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		List<String> types = Arrays.asList(parameters.get("type").split(","));
		byte[] body;
		try {
			JSONObject configuration = new JSONObject(stored);
			for (Iterator<String> keys = configuration.keys(); keys.hasNext();) {
				String key = keys.next();
				if (configuration.get(key) instanceof JSONObject && !types.contains(key)) {
					keys.remove();
				}
			}
			body = configuration.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
