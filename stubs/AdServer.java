/*
 * Stand-in for the ad server, which is not ours: a small server on this machine that the
 * ad banner client (net.daum.mobilead) can be pointed at.
 *
 *   java stubs/AdServer.java PORT FOLDER
 *
 * GET /ad answers <ads><ad type="B" img="URL"/></ads>, one banner ad whose img is the next
 * image file of FOLDER in turn, as a URL on this server; with no image in FOLDER it answers <ads/>.
 * GET /NAME answers that file with its Content-Type and Content-Length.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
	static final Map<String, String> TYPES = Map.of(".png", "image/png", ".gif", "image/gif", ".jpg", "image/jpeg", ".jpeg", "image/jpeg");

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		AtomicInteger next = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			File[] images = folder.listFiles((File file) -> type(file.getName()) != null);
			if (images == null) {
				images = new File[0];
			}
			Arrays.sort(images);
			if (path.equals("/ad")) {
				String ads = "<ads/>";
				if (images.length > 0) {
					File image = images[Math.floorMod(next.getAndIncrement(), images.length)];
					String host = exchange.getRequestHeaders().getFirst("Host");
					ads = "<ads><ad type=\"B\" img=\"http://" + host + "/" + image.getName() + "\"/></ads>";
				}
				send(exchange, 200, "text/xml; charset=utf-8", ads.getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (File image : images) {
				if (path.equals("/" + image.getName())) {
					send(exchange, 200, type(image.getName()), Files.readAllBytes(image.toPath()));
					return;
				}
			}
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("ad server on port " + server.getAddress().getPort() + ", images from " + folder);
	}

	static String type(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : TYPES.get(name.substring(dot).toLowerCase());
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
