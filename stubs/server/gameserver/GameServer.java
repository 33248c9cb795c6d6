// A stand-in for the game server, for local runs only; it is not the real server.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class GameServer {
	public static void main(String[] args) throws IOException {
		System.out.println(start(new File(args[0]), Integer.parseInt(args[1])).getAddress().getPort());
	}

	// Files are read on every request, so the tester may edit them between refreshes.
	public static HttpServer start(File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> handle(x, dir));
		server.start();
		return server;
	}

	static void handle(HttpExchange x, File dir) throws IOException {
		// Proxy-style requests carry an absolute URI: only its path and query are used.
		URI uri = x.getRequestURI();
		String path = uri.getPath(), query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		File f;
		if (x.getRequestMethod().equals("POST") || query.contains("phrase_type=")) {
			// Phrase submission (GET) or stats report (POST form): keep what arrived.
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Files.writeString(new File(dir, "received.txt").toPath(),
					x.getRequestMethod() + " " + path + "?" + query + " " + body + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			f = new File(dir, "answer.txt");
			if (!f.isFile()) {
				send(x, 200, "Ok".getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else if (query.startsWith("ver="))
			f = new File(dir, "check.txt");
		else if (path.startsWith("/gods/api/"))
			f = new File(dir, "gods/" + path.substring(10).split("/")[0] + ".json");
		else if (path.equals("/news"))
			f = new File(dir, "news.html");
		else
			f = new File(dir, path);
		if (f.isFile())
			send(x, 200, Files.readAllBytes(f.toPath()));
		else
			send(x, 404, "Not found".getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange x, int code, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		x.sendResponseHeaders(code, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}
}
