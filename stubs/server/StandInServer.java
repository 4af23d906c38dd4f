/*
 * Stand-in for the game server and the ad server, which are not rebuilt here.
 * A small HTTP server on port 80 of this machine; stubs/hosts points game-api.example and
 * ads-api.example at it. It answers what the app reads:
 *   GET /start/?version=N   the start-up check: {"state":"ok","maintenamce":..,"version":..}
 *   GET /point/?score=N     keeps the score and answers {"state":"ok","rank":"N"}
 *   GET /ad/json/?...&aid=  the next of its own ads that is not in the aid list
 * Options: --maintenance (answers maintenance "ng"), --min-version N (version "ng" below N).
 * Kept out of the app's classes: it is compiled with the tests and run in its own JVM.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	static boolean maintenance;
	static int minVersion;
	static final List<Long> scores = new ArrayList<>();
	// aid, title, href, src
	static final String[][] ADS = {
		{"101", "Tap 1 to 16 faster than your friends", "http://ads-api.example/click/101", "http://ads-api.example/img/101.png"},
		{"102", "New puzzle every day", "http://ads-api.example/click/102", "http://ads-api.example/img/102.png"},
		{"103", "Train your eyes & your fingers", "http://ads-api.example/click/103", "http://ads-api.example/img/103.png"},
	};

	public static void main(String[] args) throws IOException {
		List<String> options = Arrays.asList(args);
		maintenance = options.contains("--maintenance");
		int i = options.indexOf("--min-version");
		minVersion = i >= 0 ? Integer.parseInt(options.get(i + 1)) : 0;

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/start/", ex -> reply(ex, 200, String.format(
				"{\"state\":\"ok\",\"maintenamce\":\"%s\",\"version\":\"%s\"}", maintenance ? "ng" : "ok",
				number(query(ex).get("version")) >= minVersion ? "ok" : "ng")));
		server.createContext("/point/", StandInServer::point);
		server.createContext("/ad/json/", StandInServer::ad);
		server.start();
		System.out.println("stand-in up on port 80" + (maintenance ? ", in maintenance" : "")
				+ (minVersion > 0 ? ", minimum version " + minVersion : ""));
	}

	static synchronized void point(HttpExchange ex) throws IOException {
		long score = number(query(ex).get("score"));
		if (score < 0) {
			reply(ex, 400, "{\"state\":\"ng\"}");
			return;
		}
		scores.add(score);
		long rank = 1 + scores.stream().filter(s -> s > score).count();
		reply(ex, 200, "{\"state\":\"ok\",\"rank\":\"" + rank + "\"}");
	}

	static void ad(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		List<String> seen = Arrays.asList(q.getOrDefault("aid", "").split("\\|"));
		String[] ad = ADS[0];
		for (String[] a : ADS) {
			if (!seen.contains(a[0])) {
				ad = a;
				break;
			}
		}
		long fq = Math.max(number(q.get("fq")), 0) + 1;
		reply(ex, 200, String.format("{\"ads\":[{\"title\":\"%s\",\"href\":\"%s\",\"src\":\"%s\"}],"
				+ "\"rotation\":\"10\",\"color\":\"#ffffff-#cccccc-#8f7a66\",\"aid\":\"%s\",\"fq\":\"%d\"}",
				URLEncoder.encode(ad[1], StandardCharsets.UTF_8), ad[2], ad[3], ad[0], fq));
	}

	/** a whole number of zero or more, or -1 */
	static long number(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
