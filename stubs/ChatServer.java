// Stand-in for the app's chat server, which can't be had here: a small HTTP server on the JDK alone.
// It answers the login (POST /login with userName and password) and serves the users' photos (GET /photo/<uid>/<file>).
// Data folder: users.txt, one "uid password" a line; each user's photo files in the folder named by its uid.
// Run: java stubs/ChatServer.java 8765 stubs/data
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServer {

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/login", exchange -> login(exchange, data));
		server.createContext("/photo/", exchange -> {
			File file = new File(data, exchange.getRequestURI().getPath().substring("/photo/".length()));
			if (file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("chat server stand-in on 127.0.0.1:" + args[0]);
	}

	// 应答 {"ret":0,"data":{"uid":..,"imagelist":[..]}}, 用户名或密码错误时 {"ret":1}
	static void login(HttpExchange exchange, File data) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
		}
		String uid = form.get("userName");
		String json = "{\"ret\":1}";
		for (String line : Files.readAllLines(new File(data, "users.txt").toPath())) {
			String[] user = line.trim().split("\\s+");
			if (user.length == 2 && user[0].equals(uid) && user[1].equals(form.get("password"))) {
				String[] photos = new File(data, uid).list();
				photos = photos == null ? new String[0] : photos;
				Arrays.sort(photos);
				StringBuilder images = new StringBuilder();
				for (int i = 0; i < photos.length; i++) {
					String url = "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/photo/" + uid + "/" + photos[i] + "\"";
					images.append(i == 0 ? "" : ",").append("{\"imageid\":").append(i + 1)
							.append(",\"compress_image_url\":").append(url).append(",\"original_image_url\":").append(url).append("}");
				}
				json = "{\"ret\":0,\"data\":{\"uid\":" + uid + ",\"imagelist\":[" + images + "]}}";
			}
		}
		send(exchange, 200, json.getBytes(UTF_8));
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
